package com.zalralix.xcelerate.publish;

import COM.FutureTense.Export.Reference;
import COM.FutureTense.Export.ReferenceException;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IExportSet;
import COM.FutureTense.Interfaces.IReference;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.ExportKeyFactory;
import com.zalralix.xcelerate.interfaces.ExportSetFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IBlobRef;
import com.zalralix.xcelerate.interfaces.IExportKey;
import com.zalralix.xcelerate.interfaces.IPageRef;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
  This class defines an export service.
*/
public class XcelExportService extends BaseExportService
{
  /** application specific pageref class name */
  private String pageref;
  
  /** application specific blobref class name */
  private String blobref;
  
  /** target publishing id */
  private Long targetId;
  
  /** file suffix added to exported filenames, defaults to html */
  private String fileSuffix;
  
  /** true if we should use OLDTEMPLATE in pagedescriptor pagename*/
  private boolean useOldTemplate;
  
  /** 
   *  true if we should only use the filename, excluding other descriptors
   * when generating the relative export path
   */
  private boolean simpleName;
  
  /**
   *  true if the SIMPLEDIR publishing factor is set
   */
  private boolean simpleDir;
  
  /** current publishing session */
  private IPubSession pubsess;
  
  /** true if relative URLs need to be computed */
  private boolean relativeURL;
  
  /** current base path for relative URLs */
  private ExportPath basePath;

  /**
   * Passed to processSet by export() as its params, root folder first, then virtual folder.
   */
  private String rootFolder;
  private String virtualFolder;
  
  /** export set */
  private IExportSet exportset;
  
  /** publishing session factors */
  private FTValList pubfacts;
  
  
  private String pubsessionId;//for MessageTable
  
  /** prefix for session variable */
  private static final String SESSION_="SESSION_";
  
  /** publishing session factor name for old template usage */
  private static final String OLDTEMPLATE="OLDTEMPLATE";
  
  /** default file suffix */
  private static final String HTML="html";
  
  /** publishing session factor name for file suffix */
  private static final String SUFFIX="SUFFIX";
  
  /**
    Creates a new export service.
    @param ics a reference to the ics context
  */
  public XcelExportService(ICS ics)
  {
    super(ics);
  }
  
  /**
    Initializes the export service.
    @param ics         a reference to the ics context
    @param target      the publishing target id
    @param pubsess     the current publishing session
    @param rootDir     the export root folder
    @param virtualDir  the virtual folder
  */
  @Override
  public void init(ICS ics, Long target, IPubSession pubsess, String rootDir, String virtualDir)
  {
    this.targetId=target;
    this.pubsess = pubsess;
    this.rootFolder = rootDir;
    this.virtualFolder = virtualDir;
    
    // Same fallback as URLService.getPageRef, but read again on each init rather than cached.
    pageref=XcelProperties.getProperty(ics, "xcelerate.pageref");
    if (null == pageref || 0 == pageref.length())
      pageref="com.zalralix.xcelerate.publish.PageRef";
    
    blobref=XcelProperties.getProperty(ics, "xcelerate.blobref");
    if (null == blobref || 0 == blobref.length())
      blobref="com.zalralix.xcelerate.publish.BlobRef";
    
    pubfacts=null;
    if (null != pubsess)
    {
      pubfacts=pubsess.loadFactors(ics);
      pubsessionId = pubsess.getID(); //for MessageTable
    }

    // Flags are reset before the factors are read, so a re-init without a session starts from
    // defaults.
    useOldTemplate=false;
    simpleName=false;
    simpleDir=false;
    fileSuffix= XcelExportService.HTML;
    relativeURL=false;
    
    if (null != pubfacts)
    {
      // old template?
      String oldTemplate=pubfacts.getValString(XcelExportService.OLDTEMPLATE);
      // Only a case-insensitive "true" turns the flag on; any other value leaves it false.
      if (null != oldTemplate)
      {
        if (oldTemplate.equalsIgnoreCase("true"))
          useOldTemplate=true;
      }
      
      // simple name?
      String sSimpleName=pubfacts.getValString("SIMPLENAME");
      if (null != sSimpleName)
      {
        if (sSimpleName.equalsIgnoreCase("true"))
          simpleName=true;
      }

      // simple dir?
      String sSimpleDir=pubfacts.getValString("SIMPLEDIR");
      if (null != sSimpleDir)
      {
        if (sSimpleDir.equalsIgnoreCase("true"))
          simpleDir=true;
      }
      
      // file suffix
      String suffix=pubfacts.getValString(XcelExportService.SUFFIX);
      // An empty SUFFIX keeps the default "html".
      if (null != suffix && 0 < suffix.length())
        fileSuffix=suffix;
      
      // relative URL ?
      String urlPrefix=pubfacts.getValString("URLPREFIX");
      // Relative URLs apply only when a session exists and URLPREFIX is missing or empty. Without
      // a session, relativeURL stays false.
      if (null == urlPrefix || 0 == urlPrefix.length())
        relativeURL=true;
    }
    
    // set render session variables
    setExportSSVar(ics);
    
    try
    {
      // On failure, error code -12008 is set and init still returns normally, leaving exportset
      // unset.
      exportset=ExportSetFactory.createExportSet(ics);
    }
    catch (AssetException e)
    {
      String errMsg="XcelExportService: create: "+e.getMessage();
      ics.LogMsg(errMsg);
      ErrorCode.Set(ics, XcelErrorCode.CREATE_FAILED, errMsg);
    }
  }
  
  /**
   * Adds a page reference to the export service.
   * @param ics         a reference to the ics context
   * @param reference   the reference string
   */
  @Override
  public void addReference(ICS ics, String reference)
  {
    try
    {
      FTValList valList=new FTValList();
      valList.parse(reference, true);
      // The render mode carries the target id, so target 123 gives "export123". init must have set
      // targetId first.
      valList.setValString("rendermode", "export"+targetId.toString());
      IReference ref=Reference.createReference(pageref, ics, valList);
      // Only page references that report exportable are added; any other reference type is dropped
      // silently.
      if (ref instanceof IPageRef)
      {
        IPageRef pageRef = (IPageRef) ref;
        // check if it's exportable
        if (pageRef.init(ics))
          exportset.add(ics, ref);
      }
    }
    catch (ReferenceException ex)
    {
      String errMsg="XcelExportService: addReference: "+ex.getMessage();
      ics.LogMsg(errMsg);
            ErrorCode.Set(ics, XcelErrorCode.CREATEREFERENCE_FAILED, errMsg);
    }
  }
  
  /**
   * Adds a page reference to the export service.
   * @param ics         a reference to the ics context
   * @param args        the argument list
   */
  @Override
  public void addReference(ICS ics, FTValList args)
  {
    try
    {
      // This overload writes rendermode into the caller's own list.
      args.setValString("rendermode", "export"+targetId.toString());
      IReference ref=Reference.createReference(pageref, ics, args);
      if (ref instanceof IPageRef)
      {
        IPageRef pageRef = (IPageRef) ref;
        // check if it's exportable
        if (pageRef.init(ics))
          exportset.add(ics, ref);
      }
    }
    catch (ReferenceException ex)
    {
      String errMsg="XcelExportService: addReference: "+ex.getMessage();
      ics.LogMsg(errMsg);
            ErrorCode.Set(ics, XcelErrorCode.CREATEREFERENCE_FAILED, errMsg);
    }
  }
  
  /**
   * Exports the export set
   * @param ics a reference to the ics context
   */
  @Override
  public void export(ICS ics)
  {
    try
    {
      String[] params = {rootFolder, virtualFolder};
      processSet(exportset, params);
      ics.StreamText("\n");

      IApprovedAssets aa=ApprovedAssetsFactory.make(ics);
      IPublishedAssets assets=PublishedAssetsFactory.make(ics);
      // The published list is fetched before the clear, so the assets gathered by
      // updatePageRefStatus during processSet are the ones noted and counted here.
      PublishedAssetsFactory.clear(ics);

      MessageTable messageTable = new MessageTable(ics);
      aa.noteAssetPublish(targetId, assets);
      
      messageTable.addMessage(pubsessionId,
                            String.valueOf(assets.getAssetCount()),
                            0,"","__ASSTS_PUBLISHD__");
      // The error number is cleared only on success; a failure leaves -12033 set.
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      String errMsg ="XcelExportService: export: "+ e.getMessage();
      ics.LogMsg(errMsg);
            ErrorCode.Set(ics, XcelErrorCode.EXPORT_FAILED, errMsg);
    }
    // Runs whether or not export failed, since every Exception is caught above.
    exportset.clear();
    removeExportSSVar(ics);
  }
  
  /**
  * Adds the reference to the export set and returns its URL.
  * @param ics  a reference to the ics context
  * @param args  the element's argument list
  * @return URL of the page reference
  */
  @Override
  public String getPageURL(ICS ics, FTValList args)
  {
    IReference ref;
    try
    {
      ref = Reference.createReference(pageref, ics, args);

    }
    catch (ReferenceException e)
    {
      String errMsg="XcelExportService: getPageURL: "+e.getMessage();
      ics.LogMsg(errMsg);
      return null;
    }
    
    // Assumes the configured pageref class yields an IPageRef; any other type throws
    // ClassCastException here.
    IPageRef pageRef=(IPageRef)ref;
    
    // check if it's exportable
    if (!pageRef.init(ics))
      return null;
    
    String reference=(String)pageRef.getKey(ics);
    StringBuilder url=null;
    try
    {
      // Asset-backed pages are added only if the approved list accepts their key; pages without an
      // asset id are always added. The URL is computed either way.
      Long assetId=pageRef.getAssetId();
      if (null != assetId)
      {
        IPublishKey key=ExportKeyFactory.make(reference, assetId);

        // query approve list
        IApprovedAssets aa=ApprovedAssetsFactory.make(ics);
        if (aa.checkUnknownKey(targetId, key))
          ref = exportset.add(ics, ref);
      }
      else
        ref = exportset.add(ics, ref);
      
      if (relativeURL)
        url=new StringBuilder(getRelativeURL(ics, ref));
      else
        url=new StringBuilder(getWebReference(ics, ref));
    }
    catch (AssetException ex)
    {
      String errMsg="XcelExportService: getPageURL: "+ex.getMessage();
      ics.LogMsg(errMsg);
      return null;
    }
    
    // URL-encode the filename and the fragment
    if (null != url)
    {
      // Only the part after the last slash is encoded, so "a/b c.html" becomes "a/b+c.html". With
      // no slash the index is 0 and the whole URL is encoded.
      int lastSlashIndex = url.lastIndexOf("/")+1;
      String encodedFilename = URLEncoder.encode(url.substring(lastSlashIndex));
      url.replace(lastSlashIndex, url.length(), encodedFilename);
      
      String fragment = ref.getFragment();
      if (null != fragment)
      {
        url.append("#");
        // The fragment is appended after the filename is encoded, so the '#' itself stays literal.
        url.append(URLEncoder.encode(fragment));
      }
    }
   
    return url.toString();
  }
  
  /**
  * Adds the reference to the export set and returns its URL.
  * @param ics  a reference to the ics context
  * @param args  the element's argument list
  * @return URL to the exported asset
  */
  @Override
  public String getBlobURL(ICS ics, FTValList args)
  {
    IReference ref;
    try
    {
      ref = Reference.createReference(blobref, ics, args);
      // A blobref class that does not yield IBlobRef throws ClassCastException, which the catch
      // below does not handle.
      IBlobRef blobRef=(IBlobRef)ref;
    
      // check if it's exportable
      if (!blobRef.init(ics))
        return null;
    
      ref = exportset.add(ics, ref);
      if (relativeURL)
        return getRelativeURL(ics, ref);
      else
        return getWebReference(ics, ref);
    }
    catch (ReferenceException e)
    {
      String errMsg="XcelExportService: getBlobURL: "+e.getMessage();
      ics.LogMsg(errMsg);
      return null;
    }
  }
  
  /**
   * Creates the tag for an exported blob
   * @param ics a reference to the ics context
   */
  @Override
  public String satelliteBlob(ICS ics, FTValList args)
  {
    StringBuffer bf=new StringBuffer();
    bf.append("<");
    String service=args.getValString("service");
    if (null == service)
      service="img src";
    // The URL is computed before the blob keys are removed below, because getBlobURL still needs
    // them.
    String blobURL=getBlobURL(ics, args);
    bf.append(service);
    bf.append("=\"");
    if (null != blobURL)
      bf.append(blobURL);
    bf.append("\" ");
    // These keys only locate the blob and are kept out of the emitted attributes.
    args.removeVal("service");
    args.removeVal("blobtable");
    args.removeVal("blobcol");
    args.removeVal("blobkey");
    args.removeVal("blobwhere");
    args.removeVal("blobheader");
    // Each remaining arg becomes key="value" unescaped, e.g. <img src="u" alt="x" >. A missing URL
    // leaves src empty.
    Enumeration e = args.keys();
    while(e.hasMoreElements())
    {
      String key=(String)e.nextElement();
      bf.append(key);
      bf.append("=\"");
      bf.append(args.getValString(key));
      bf.append("\" ");
    }
    bf.append('>');
    return ics.ResolveVariables(bf.toString());
  }
  
//  Overridden methods
  
  /**
   * @return false on error condition.
   */
  @Override
  public boolean processActiveRef(IReference ref)
  {
    // basePath is set before super.processActiveRef, so it holds this ref's folder for any
    // getRelativeURL call made meanwhile. "a/b/p.html" gives "a/b", depth 2. No slash, or only a
    // leading one, gives null.
    if (relativeURL)
    {
      String diskName=ref.getDiskName(mICS);
      if (null != diskName && 0 != diskName.length())
      {
        int lastSlash=diskName.lastIndexOf("/");
        if (-1 != lastSlash && 0 != lastSlash)
          basePath=new ExportPath(diskName.substring(0, lastSlash));
        else
          basePath=null;
      }
      else
        basePath=null;
    }
    
    if (super.processActiveRef(ref))
    {
      // Status is recorded only for page references that processed successfully.
      if (ref instanceof IPageRef)
        updatePageRefStatus(ref);
      return true;
    }
    return false;
  }
  
  /**
   * @return always true.
   */
  public boolean processObsoleteRef(IReference ref)
  {
    // Obsolete page refs are recorded in the published list as well.
    if (ref instanceof IPageRef)
      updatePageRefStatus(ref);
    return true;
  }
  
  private void updatePageRefStatus(IReference ref)
  {
    IPageRef pageRef=(IPageRef)ref;
    
    Long assetId=pageRef.getAssetId();
    if (null != assetId)
    {
      String reference=(String)ref.getKey(mICS);
      IExportKey exportKey=ExportKeyFactory.make(reference, assetId);
      
      // get subassets
      IPublishSubAssets subAssets=PublishSubAssetsFactory.make(mICS);
      // Sub-assets are fetched before the clear, so the ones gathered for this page go with this
      // asset.
      PublishSubAssetsFactory.clear(mICS);
      
      // create published asset
      IPublishedAsset asset=PublishedAssetFactory.make(exportKey, subAssets);
      
      // save to published list
      IPublishedAssets assets=PublishedAssetsFactory.make(mICS);
      assets.addAsset(asset);
    }
  }
  
//  Class methods
  
  /**
   *   This method is used to add the publishing session factors to the session variables
   *  with a prefix SESSION_.
   */
  private void setExportSSVar(ICS ics)
  {
    if (null != pubfacts)
    {
      Enumeration e=pubfacts.keys();
      while (e.hasMoreElements())
      {
        String key=(String)e.nextElement();
        
        // check for prefix
        if (key.length()>=XcelExportService.SESSION_.length())
        {
          if (key.substring(0, XcelExportService.SESSION_.length()).equals(XcelExportService.SESSION_))
          {
            String subkey=key.substring(XcelExportService.SESSION_.length());
            String value=pubfacts.getValString(key);
            ics.SetSSVar(subkey, value);
          }
        }
      }
    }
  }
  
  /**
   *   This method will remove the session variables set 
   *  by the <code>XcelExportService.setExportSSVar</code> method.
   */
  private void removeExportSSVar(ICS ics)
  {
    if (null != pubfacts)
    {
      Enumeration e=pubfacts.keys();
      while (e.hasMoreElements())
      {
        String key=(String)e.nextElement();
        
        // check for prefix
        if (key.length()>=XcelExportService.SESSION_.length())
        {
          // Uses the same prefix test as setExportSSVar, so exactly the variables it set are
          // removed.
          if (key.substring(0, XcelExportService.SESSION_.length()).equals(XcelExportService.SESSION_))
          {
            String subkey=key.substring(XcelExportService.SESSION_.length());
            ics.RemoveSSVar(subkey);
          }
        }
      }
    }
  }
  
  /**
   *   Returns the target id.
   *
   *  @return targetId
   */
  public Long getTargetId()
  {
    return targetId;
  }

  /**
   *   Returns the pub session 
   *
   *  @return pubsess
   */
  public IPubSession getPubSession()
  {
    return pubsess; 
  }

  /**
   *  Returns true if old style template names should be used.
   *  
   *  @return the old template flag
   */
  
  public boolean useOldTemplate()
  {
    return useOldTemplate;
  }
  
  /**
   *  Returns true if we should use only filenames for export paths.
   *  
   *  @return the simple name flag
   */
  
  public boolean useSimpleName()
  {
    return simpleName;
  }
  
  /**
   * @return the simpleDir
   */
  public boolean useSimpleDir()
  {
    return simpleDir;
  }
  
  /**
   *  Returns the file suffix added to exported filenames.
   *  
   *  @return the file suffix
   */
  public String getFileSuffix()
  {
    return fileSuffix;
  }
  
  /** 
   * Returns the current length of the root folder.
   * 
   * @return the root folder length
   */
  public int getRootFolderLength() 
  {
	  return rootFolder.length();
  }
  
  private String getRelativeURL(ICS ics, IReference ref)
  {
    String url="";
    String diskName=ref.getDiskName(ics);
    
    // With no base folder, the disk name is returned as is, possibly null or empty.
    if (null == basePath || 0 == basePath.getDepth())
      return diskName;
    
    if (null == diskName || 0 == diskName.length())
      return null;
    
    // handle export to root directory
    int lastSlash=diskName.lastIndexOf("/");
    // For a file at the root, one "../" is added per base level: base "a/b" and "x.html" give
    // "../../x.html".
    if (-1 == lastSlash || 0 == lastSlash)
    {
      // create the relative path
      for (int i=0; i<basePath.getDepth(); i++)
        url+="../";
      return url+diskName;
    }
    
    ExportPath path=new ExportPath(diskName.substring(0, lastSlash));
    String filename=diskName.substring(lastSlash+1);
    
    int depth=path.getDepth();
    String[] pathArr=path.getDirectoryArray();
    
    int baseDepth=basePath.getDepth();
    String[] basePathArr=basePath.getDirectoryArray();
    
    // find common path
    int index=0;
    // index ends as the length of the shared leading folders.
    while (index!=depth && index!=baseDepth && basePathArr[index].equals(pathArr[index]))
      index++;
    
    // add required number of ../
    if (index<baseDepth)
    {
      // Climbs out of the base folders past the shared part.
      for (int i=index; i<baseDepth; i++)
        url+="../";
    }
    
    // add the remaining path elements
    if (index<depth)
    {
      // Base "a/b/c" and "a/d/p.html" share one folder, so this yields "../../d/p.html".
      for (int i=index; i<depth; i++)
      {
        url+=pathArr[i];
        url+="/";
      }
    }
    
    return url+filename;
  }
  
  // Internal class ExportPath definition
  
  class ExportPath
  {
    private String path;
    private int depth;
    private String[] directoryArray;
    
    ExportPath(String path)
    {
      this.path=path;
      depth=0;
      directoryArray=null;
      
      if (null != path && 0 < path.length())
      {
        // StringTokenizer skips empty tokens, so "/a//b/" has depth 2. A null or empty path keeps
        // depth 0 and a null array.
        StringTokenizer token = new StringTokenizer(path, "/", false);
        depth=token.countTokens();
        
        directoryArray=new String[depth];
        
        int i=0;
        while (token.hasMoreTokens())
          directoryArray[i++]=token.nextToken();
      }
    }
    
    public int getDepth()
    {
      return depth;
    }
    
    public String getPath()
    {
      return path;
    }
    
    public String[] getDirectoryArray()
    {
      return directoryArray;
    }
  }
  
}

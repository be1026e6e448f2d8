/*
 * Builds URLs that serve binary column data through the content server and looks up content types.
 * The BlobObject overloads read the table, id column, row id and column from the blob address.
 * They derive a Content-Type from the file extension via the MimeType table and an attachment
 * Content-Disposition, and pack these into a map as numbered blobheadername/blobheadervalue pairs.
 * The string overload checks the four location values and collects header pairs up to the first
 * missing number. It then adds cache flags and passes everything to Satellite.blobEndTag, which
 * produces the URL. Failures give an empty URL or a null/unknown type rather than an exception.
 */
package com.ralbevex.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.satellite.Satellite;
import com.zalralix.basic.common.GeneralListCopy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlobUtil {

    /**
     * Suffixes of the numbered header parameters; the reading loop stops at the first missing
     * name, so pairs must be numbered 1, 2, 3 without gaps.
     */
    private static final String THREE = "3";
    private static final String TWO = "2";
    private static final String ONE = "1";
    private static final String INLINE_FILENAME = "inline; filename=" ;
    private static final String ATTACHMENT_FILENAME = "attachment; filename=" ;    
    private static final String ABINARY_CHARSET_UTF_8 = "abinary; charset=UTF-8";
    private static final String MDT_TYPE = "MDT-Type";
    private static final String CONTENT_DISPOSITION = "Content-Disposition";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_UNKNOWN = "application/unknown";
    private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs." + "xcelerate");
    /**
     * Same value as APPLICATION_UNKNOWN, exposed so callers can recognise the fallback returned by
     * getContentTypeFromName.
     */
    public static final String UNKNOWN = "application/unknown";

    /**
     * constructs a blob url for a blob object using the default container and satellite context
     */
    public static String getBlobUrl(BlobObject blobObj,AssetId assetId) 
    {
        ICS ics;
        try {
            // A fresh ICS is created when the caller has none; if that fails, the empty string is
            // returned instead of an exception.
            ics = Factory.newCS();
        } catch (Exception e)
        {
            log.error("cannot create ics in BlobUtil.getBlobUrl() returning empty url" + " for the blob :" + blobObj.getFilename());
            return "";
        }
        return getBlobUrl(ics,blobObj,assetId);
    }

    /**
     * constructs a blob url for a blob object using the default container and satellite context;
     * the attribute definition is not used
     */
    public static String getBlobUrl(ICS ics, BlobObject blobObj,AttributeDef def,AssetId assetId)
    {
        return getBlobUrl(ics,blobObj,assetId);
    }
    
    /**
     * constructs a blob url for a blob object using the default container and satellite context
     */
    public static String getBlobUrl(ICS ics,BlobObject blobObj,AssetId assetId)
    {
        String blobtable=null;
        String blobkey=null;
        String blobcol=null;
        String blobwhere=null;
        
        // Without an address no location can be built, so this gives the same empty result as the
        // other failure paths.
        if(null==blobObj.getBlobAddress())
        {
            return "";
        }
        
        
        blobtable=blobObj.getBlobAddress().getTableName();
        blobkey=blobObj.getBlobAddress().getIdentifierColumnName();
        // The local names don't match their contents: blobcol holds the row identifier value and
        // blobwhere holds the column name.
        blobcol=blobObj.getBlobAddress().getIdentifier().toString();
        
        blobwhere=blobObj.getBlobAddress().getColumnName();

        
        
        
        // Only the bare file name goes into the headers; on a platform whose separator is '/',
        // "docs/report.pdf" becomes "report.pdf".
        String filename = removeDir(blobObj.getFilename());
        String encodedFileName = Util.encodeUTF8(filename);
        // The encoded name appears twice, as the plain filename parameter and as the UTF-8
        // filename* parameter, so clients that read either form get the same name.
        String headContentDisposition = ATTACHMENT_FILENAME+"\""+encodedFileName+"\";filename*=UTF-8''"+encodedFileName;
                

        
        Map<String,String> pMap = new HashMap<String,String>();
        if (assetId != null)
        {
            // For id 123 and type Document this stores "asset-123:Document"; the string overload
            // splits parentid on commas into the parent list.
            pMap.put("parentid","asset-"+assetId.getId()+":"+assetId.getType());
        }        
                
        String contentType = getContentTypeFromName(ics,filename);
        
        pMap.put("blobheadername"+ONE, CONTENT_TYPE);
        pMap.put("blobheadervalue"+ONE, contentType==null?APPLICATION_UNKNOWN:contentType);
        pMap.put("blobheadername"+TWO, CONTENT_DISPOSITION);
        pMap.put("blobheadervalue"+TWO,headContentDisposition);
        pMap.put("blobheadername"+THREE, MDT_TYPE);
        pMap.put("blobheadervalue"+THREE,ABINARY_CHARSET_UTF_8);
       
        
        // the column name goes in as blobCol and the identifier value as blobWhere
        String url = getBlobUrl(ics, blobtable, blobkey,  blobwhere,blobcol,pMap);
        log.debug("URL : " + url);
        return url;
    }
    
    
    /*
     * used to generate urls for bin file data.
     * 
     * arguments:
     * ics : an object of ICS
     * blobtable : the table name that this blob component belongs to
     * blobkey : the name of the id column
     * blobcol : blob column
     * blobwhere : the id itself
     * 
     * parameterMap : A map containing param values
     *                      Optional values: parentid
                                csblobid
                                cachecontrol
                                classname
                                blobheader
                                blobnocache
                                blobheadername|Val
                                container
                                overridetype
                                satellite
                                scheme
                                authority
                                fragment
                                assembler
                                service
     *  
     */
    public static String getBlobUrl(ICS ics, String blobTable,
            String blobKey, String blobCol, String blobWhere,
            Map<String,String> paramMap)
    {

        // All four location values must be non-null and non-empty; if any is missing, all four are
        // logged and the empty string is returned.
        if ((blobTable == null) || (blobTable.length() == 0) || (blobKey == null) 
                || (blobKey.length() == 0) || (blobCol == null) || (blobCol.length() == 0) 
                || (blobWhere == null) || (blobWhere.length() == 0))
        {
            log.error("cannot find mandatory parameter");
            log.error("BlobTable: "+blobTable);
            log.error("BlobKey: "+blobKey);
            log.error("BlobCol: "+blobCol);
            log.error("BlobWhere: "+blobWhere);
            return "";
        }

        log.debug("BlobTable: "+blobTable);
        log.debug("BlobKey: "+blobKey);
        log.debug("BlobCol: "+blobCol);
        log.debug("BlobWhere: "+blobWhere);
        log.debug("Parameter Map: "+paramMap);
        
        // paramMap itself must not be null, since every optional value is read from it directly.
        String blobheader= paramMap.get("blobheader");
     
        // Container, satellite context and export flag are resolved by Satellite from the optional
        // strings; absent keys are passed in as null.
        String classname = getClassName(paramMap.get("classname"));
        Definition.ContainerType container = Satellite.getContainerType(paramMap.get("container"));
        Definition.SatelliteContext satctx = Satellite.getSatelliteContext(ics,paramMap.get("satellite"));
        boolean bDoExport = Satellite.getDoExport(ics,paramMap.get("overridetype"));

        String parentid = paramMap.get("parentid");
        String csblobid = paramMap.get("csblobid");
        String cachecontrol = paramMap.get("cachecontrol");
        String blobnocache = paramMap.get("blobnocache");
        String assembler = paramMap.get("assembler");
        String scheme = paramMap.get("scheme");
        String authority = paramMap.get("authority");

        String fragment= paramMap.get("fragment");
        String service= paramMap.get("service");
        
        // Starts as an empty list so blobEndTag always receives a list, even without parentid.
        List<String> parentList = new ArrayList<String>();
        if (parentid!=null)
        {
            parentList =  _getParentIds(parentid);
        }

        log.debug("ParentList: "+parentList);
        
        Map<String,String> attributeMap = new HashMap <String,String>();
        int i=1;
        // Reads pairs 1, 2, 3, … and stops at the first empty or missing name; a pair whose value
        // is empty is skipped, but the scan goes on. Example: names 1 to 3 with value 2 empty puts
        // pairs 1 and 3 in the map and stops at 4.
        while(true)
        {
            String blobHeaderName = paramMap.get("blobheadername"+i);
            if (blobHeaderName==null || blobHeaderName.length()==0)
            {
                break;
            }
            else
            {
                String blobHeaderValue = paramMap.get("blobheadervalue"+i);
                if (blobHeaderValue==null || blobHeaderValue.length()==0)
                {
                    i++;
                    log.debug("could not find value for "+"blobheadervalue"+i);
                    continue;
                }
                attributeMap.put("blobheadername"+i,blobHeaderName);
                attributeMap.put("blobheadervalue"+i,blobHeaderValue);
                i++;
            }
        }
        // Reached only when the loop stops, with i being the first number that has no header name.
        log.debug("could not find "+"blobheadername"+i);
        
       
            attributeMap.put("blobtable",blobTable);
            attributeMap.put("blobkey",blobKey);
            attributeMap.put("blobwhere",blobWhere);
            attributeMap.put("blobcol",blobCol);
       
        if (service!=null)
        {
            attributeMap.put("service",service);
        }
        if (blobheader!=null)
        {
            attributeMap.put("blobheader",blobheader);
        }
        // An explicit blobnocache wins; otherwise it is forced to "true" whenever
        // CacheManager.clientIsSS(ics) is false.
        if (blobnocache!=null)
        {
            attributeMap.put("blobnocache",blobnocache);
        }
        else if (!CacheManager.clientIsSS(ics))
        {
            attributeMap.put("blobnocache","true");
        }
        if (csblobid!=null)
        {
            attributeMap.put("csblobid",csblobid);
        }
        log.debug("Classname: "+classname);
        log.debug("bDoExport: "+bDoExport);
        log.debug("Cachecontrol: "+cachecontrol);


        log.debug("Scheme: "+scheme);
        log.debug("Authority: "+authority);
        log.debug("Container: "+container);
        log.debug("Satellite Context: "+satctx);
        log.debug("Fragment: "+fragment);
        log.debug("Assembler: "+assembler);
        
        // All collected values go to Satellite.blobEndTag, whose result is returned as the URL.
        return Satellite.blobEndTag(ics,classname,bDoExport,true,cachecontrol,scheme,authority,container,satctx,parentList,attributeMap,fragment,assembler);
    }
    
    
    /**
     * Splits on commas, trims each token and keeps those that Utilities.goodString accepts;
     * "asset-1:A, asset-2:B" yields two entries. Null input returns null, and a tokenizer
     * exception is logged and leaves the entries gathered so far.
     */
    private static List <String> _getParentIds(final String idsAsString)
    {
        List <String> ret=null;
        
        if (null!=idsAsString)
        {
            ret=new ArrayList<String>();
            try
            {
                final StringTokenizer tokenizer=new StringTokenizer(idsAsString,",",false);
                
                while(tokenizer.hasMoreTokens())
                {
                    final String s=tokenizer.nextToken().trim();
                    
                    if (Utilities.goodString(s))
                    {
                        ret.add(s);
                    }
                }
            }
            catch(NoSuchElementException exception)
            {
                log.error("NoSuchElementException creating a list from "+idsAsString,exception);
            }
            catch(StringIndexOutOfBoundsException exception)
            {
                log.error("StringIndexOutOfBoundsException creating a list from "+idsAsString,exception);
            }
        }

        return ret;
    }

    /**
     * A null or empty class name falls back to Satellite.IREFERENCE_BLOB.
     */
    private static String getClassName(String classname) 
    {
        if ( classname == null || classname.length() == 0)
            classname=Satellite.IREFERENCE_BLOB;
        return classname;
    }


    /*
     * this function returns the mimetype stored in the MimeType table for the file's extension
     */
    public static String getContentTypeFromName(ICS ics,String sFile)
    {
        // Returns UNKNOWN for a null name, a name without a dot, no matching row, a null mimetype
        // value or any query failure, so the result is never null. The extension is everything
        // after the last dot, so "archive.tar.GZ" is queried as 'gz'. Single quotes in it are
        // doubled before being placed in the SQL.
        String sMIMEType = null;
        
        // Get file extension
        if(sFile == null)
        {
            log.debug("filename is empty. Returning "+UNKNOWN);
            return UNKNOWN;
        }
        
        int index = sFile.lastIndexOf('.');
        if(index == -1){
            log.debug("filename is does not have extension. Returning "+UNKNOWN);
            return UNKNOWN;
        }
        
        String extension = sFile.substring(index + 1);
         
        // Get MIME type for this extension        
        String sql = "SELECT * FROM MimeType WHERE extension='" + extension.toLowerCase().replace("'", "''") + "'";
        
        
        // Search for matching MIME type in database
        FTValList ftMimeType = new FTValList();
        ftMimeType.setValString("SQL", sql);
        ftMimeType.setValString("LIST", "lMimeTypes");

        try
        {
            StringBuffer errStr = new StringBuffer();
            // Runs the query against the MimeType table with no row limit and reads the mimetype
            // column from the result.
            IList list = ics.SQL("MimeType", sql, null, -1, true, errStr);
            
            sMIMEType = list.hasData() ? list.getValue("mimetype") : null;
            if(sMIMEType == null)
            {
                sMIMEType=UNKNOWN;
            }
        }
        catch(Exception ex)
        {
            log.debug("could not find entry in MimeType table for extension  "+extension.toLowerCase() + ". Returning " + UNKNOWN );
            return UNKNOWN;
        }
        return sMIMEType;
    }   
    
    /*
     * This function returns the contentType for the attribute specified by attributeId from the table 
     * <attributetype>_extension
     */

    public static String getContentTypeFromAttribute(ICS ics,long attributeId,String assetType)
    {
        String tablename;
        try
        {
            // The attribute type of the asset type names the table; if it can't be found, null is
            // returned.
            tablename=AssetUtil.getAttributeType(ics,assetType);
        }
        catch(AssetAccessException e)
        {
            log.debug("Returning null .Exception getting attributetype for assettype "+assetType);
            return null;
        }
        
        // An id of zero is treated as no attribute and gives null.
        if (attributeId==0)
        {
            log.debug("attribute id is null returning null");
            return null;
        }
        
        String sContentType = null;
        // Get content type for this attribute
        String sql =  "SELECT contenttype,enginename FROM "+tablename.toLowerCase()+"_extension WHERE ownerid="+attributeId;
        
        // Search for matching content type in database
        FTValList ftMimeType = new FTValList();
        ftMimeType.setValString("SQL", sql);
        ftMimeType.setValString("LIST", "lMimeTypes");

        try
        {
            StringBuffer errStr = new StringBuffer();
            IList list = ics.SQL("MimeType", sql, null, -1, true, errStr);
            
            // Null when the query returns no row; any query failure also gives null.
            sContentType = list.hasData() ? list.getValue("contenttype") : null;
        }
        catch(Exception ex)
        {
            log.debug("cannot find content type in the table "+tablename+" for id : "+attributeId);
            return null;
        }
        return sContentType;
    }  
    
    /*
     * This function returns the filename removing the path info.
     */
    
    private static String removeDir(String sFileName)
    {
        // Cuts at the last platform separator only, and only when something follows it; with '/',
        // "a/b/c.txt" gives "c.txt" while "a/b/" is returned unchanged.
        if(sFileName == null) return null;
        int indexPos = sFileName.lastIndexOf(File.separatorChar);
           if (indexPos != -1 && indexPos !=  sFileName.length() - 1)
           {
               sFileName = sFileName.substring(indexPos + 1);
           }
           return sFileName;
    }
        
    /*
    *
    * this method takes a table, a column(which is urldata type) , the id of the row
    * It creates and returns a byte array from the column             
    * 
    */
   
      public static byte[] getURLColumnBytes(ICS ics, String tablename, String colname, String id) 
      {
           try 
           {
               // The column is aliased to urldata so it can be read back by a fixed name; the key
               // column is always "id", and all three values are concatenated into the SQL as
               // given.
               String sql = "SELECT " + colname + " AS urldata FROM " + tablename + " WHERE "+ "id" +"=" + id;
               StringBuffer errStr = new StringBuffer();
               IList list = ics.SQL(tablename, sql, null, -1, true, errStr);
           // The result is copied and moved to row 1 before the file data of urldata is read.
           GeneralListCopy newList = new GeneralListCopy(list, true);
       newList.moveTo(1);
       
       return newList.getFileData( "urldata" );
           } 
           catch (Exception e) 
       {
           e.printStackTrace();
           }
       // Any failure prints the stack trace and returns null.
       return null;
       }
     
       
      

}

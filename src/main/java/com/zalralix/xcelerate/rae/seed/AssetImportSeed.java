/*
 * Imports an uploaded Word document as a content asset and returns a status string. The worker
 * writes the upload to a working file, then copies the document's custom properties and bookmarks
 * into ICS variables under the defPrefix: prefix. It then uses the site's enabled-field and
 * preserve-format tables to reshape array, file and reference values, apply defaults and enforce
 * required and length rules. Next it loads the asset of the same type and name, or creates one
 * after a workflow check, and gathers, pre-updates and saves it. Afterwards it updates the search
 * index, runs post-update, optionally starts a workflow and deletes the working files. ICS
 * variables are the state shared between these steps, so the order of the SetVar calls matters;
 * the static helpers flatten or serialize parsed DOM nodes and escape text.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.transformer.common.WordDocument;
import com.ralbevex.transformer.common.WordDocumentManager;
import com.ralbevex.transformer.docx.WordDocumentManagerImpl;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every outcome is reported as the string form of the inherited raeCode; sDone is appended only
 * when the import reaches the end.
 */
public class AssetImportSeed extends RAEBaseSeed	  {
	//
	// Asset Import seed
	//
	// AssetImportSeed reads an uploaded Word document, gathers its custom
	// properties and bookmarks into an asset, saves it and returns a status string.
	//

	private String sDone = "<!--AssetImportSeed worker -->";
	/**
	 * Padded with spaces because it is concatenated directly between message fragments and is also
	 * used as the command name in each status.
	 */
	private static final String SEEDNAME= " AssetImportSeed ";
	/**
	 * Either slash counts as a folder terminator when the configured paths are checked; a folder
	 * without one gets a forward slash appended.
	 */
	private static final String FORWARD_SLASH = "/";
	private static final String BACK_SLASH = "\\";

	// argument tags.
	private static final String infiletype = "INFILETYPE";
	/**
	 * Name of the CGI variable whose blob holds the uploaded document bytes.
	 */
	private static final String inputfile = "INPUTFILE";
	private static final String outfiletype = "OUTFILETYPE";
	private static final String fieldlist = "FIELDLIST";
	private static final String keepcheckedout = "KEEPCHECKEDOUT";
	/**
	 * Read as a prefixed variable set from the document's properties, not from the seed arguments,
	 * to pick the start menu item.
	 */
	private static final String SMENUITEMID = "SMENUITEMID";

	// attribute Tags
	private static final String STATUS = "status";
	private static final String updateddate = "updateddate";
	private static final String createddate = "createddate";
	private static final String updatedby = "updatedby";
	private static final String createdby = "createdby";
	/**
	 * Used as the list column for the found asset's id, as the ICS variable for the search index
	 * call and as the result parameter name.
	 */
	private static final String id = "id";

	// used by asset schema
	private static final String PREFIX = "defPrefix:";
	/**
	 * Column and prefixed variable of the asset name; the document must supply it, or the import
	 * stops before any lookup.
	 */
	private static final String name = "name";
  	private static final String CONTENT = "content";   
	private static final String METADATA="MetaData";

	// input xml tags  
	private static final String ZONE = "Zone";   

	// asset schema
	public static final String lineSeparator = System.getProperty("line.separator", "\n");
	/**
	 * Name of the ICS list filled by each AssetDispatcher.List call; every lookup reuses it, so
	 * later reads see the most recent query.
	 */
	private static final String ASSETLIST = "assetList";
	private static final String ASSETTYPELIST = "assetTypeList";
	private static final String ASSETTYPE = "assettype";
	/**
	 * Compared with the token right after the readonly position in a tokenized field definition.
	 */
	private static final String REQUIRED= "required";
	private static final String READONLY= "readonly";
	/**
	 * Data type token that makes a value be stored as a blob, read from an image file or built
	 * from the value's text.
	 */
	private static final String FILE= "file";
	/**
	 * Introduces a maximum length in a field definition; the limit is the token right after it.
	 */
	private static final String LENGTH = "length";

	// inspect strings   
	private static final String INSPECT_ARRAY = "array";
	/**
	 * An array whose element type token is struct is treated as ordered and gets :data and
	 * :ordinal entries for each element.
	 */
	private static final String INSPECT_STRUCT = "struct";
	private static final String INSPECT_ORDINAL = "ordinal";
	private static final String INSPECT_ASSETREFRENCE = "assetreference";


	// client line asset table
	private static final String CL_ASSET_PROPERTY = "property";
	private static final String CL_ASSET_VALUE = "value";

	//asset enable and Preserve Format lists
	private static final String ENABLE = "enable";
	/**
	 * Second action name; getFilteredAssetFields returns one table per action in the same order,
	 * so index 1 holds the preserve-format fields.
	 */
	private static final String PRESERVE_FORMAT = "preserveformat";
	private static final String TRUE = "true";
	private static final String FIELD_COLON = "Field : ";

        // log message fragments
	private static final String NOT_ENABLED = " not enabled.";

	//Update PostUpdate stuff
	private static final String THECURRENTASSET = "theCurrentAsset";
	private static final String UPDATETYPE="updatetype";
	/**
	 * Element paths are built as prefix + asset type + suffix, e.g. type Article gives
	 * OpenMarket/Xcelerate/AssetType/Article/PreUpdate; the same prefix is used with
	 * POSTUPDATE_SUFFIX.
	 */
	private static final String PREUPDATE_PREFIX = "OpenMarket/Xcelerate/AssetType/";
	private static final String PREUPDATE_SUFFIX = "/PreUpdate";
	private static final String POSTUPDATE_SUFFIX = "/PostUpdate";

	//New MSE stuff
	private static final String MANAGESEINDEX="OpenMarket/Xcelerate/Actions/Search/ManageSeIndex";
	private static final String MSE_ASSETTYPE="AssetType";
	private static final String MSE_ASSETID="id";
	private static final String MSE_MSICOMMAND="msicommand";
	private static final String MSE_MSICOMMAND_REPLACE="Replace";
	private static final String MSE_MSICOMMAND_ADD="Add";
	/**
	 * Followed by clientName to form the workflow start comment, e.g. "Initiated Workflow: Asset
	 * created via CS Desktop".
	 */
	private static final String AUTOWORKFLOW="Initiated Workflow: Asset created via ";
	private static final String EXTERNALAPP="External Application";
	    
	//Client Related
	private static final String MSWORD="MSWord";
	/**
	 * Replaces the default External Application client name when the document's clientapp property
	 * is MSWord.
	 */
	private static final String CSDESKTOP="CS Desktop";

	//	Metadata stuff
        private static final String CHECKOUT_DATE="checkoutdate";
        private static final String CHECKOUT_USER="username";

	/**
	 * Always allowed into Gather; its value becomes the original upload bytes and its _file
	 * variable the working file name.
	 */
	private static final String URLEXTERNALDOC = "urlexternaldoc";
	private static final String URLEXTERNALDOCXML = "urlexternaldocxml";
	private static final String EXTERNALDOCTYPE = "externaldoctype";
	/**
	 * Any enabled field whose name contains this text also allows DIMENSION_PARENT into Gather.
	 */
	private static final String DIMENSION = "Dimension";
	private static final String DIMENSION_PARENT = "Dimension-parent";

	/**
	 * Delegates unchanged to the base seed.
	 */
	public String Execute(FTValList vIn, FTValList vOut)
	{
		return super.Execute(vIn, vOut);
	}


	/**
	 * Returns raeCode's string; on success it carries result success plus id and name parameters,
	 * followed by sDone and " : done! ". Each early failure sets error, reason, result and
	 * command, logs the message and returns at once.
	 */
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
		// Exceptions not caught inside, such as those from the lookup, save or cleanup, are
		// reported with ics.GetErrno as the error code.
		try
		{
			String clientName=EXTERNALAPP;
			// get argument values.
			String inFileType = getRequiredString(vIn, infiletype);
			String subtypegiven = getOptionalString(vIn, "SUBTYPE");
			// Passed to asset.Gather; false when EXCLUDEFLAG is absent.
			boolean excludeFlag = getOptionalBoolean(vIn, "EXCLUDEFLAG", false);
			boolean keepCheckedOut = false;
			FTValList attributes = new FTValList();
			IArgumentList allDefaultArguments=null;

			// The transform folder holds the working copy of the upload; a missing or empty
			// setting stops the import before anything is written.
			String xmlFolder=XcelProperties.getProperty(ics,"xcelerate.transformpath");
			if ((xmlFolder == null)||(xmlFolder.length() == 0))
			{ 
				ERRMESG = ERRMESG + SEEDNAME + "xcelerate.transformpath parameter not set properly";
				raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
				return(raeCode.getString()); 
			}
			// The value has at least one character here because the empty case returned above;
			// e.g. /tmp/xform becomes /tmp/xform/.
			String slashCheck = xmlFolder.substring(xmlFolder.length()-1);
			if (!slashCheck.equals(FORWARD_SLASH)&&!slashCheck.equals(BACK_SLASH)) xmlFolder = xmlFolder + FORWARD_SLASH;
			String imgFolder=XcelProperties.getProperty(ics,"transformer.imgdir");
			if ((imgFolder == null)||(imgFolder.length() == 0))
			{ 
				ERRMESG = ERRMESG + SEEDNAME + "xcelerate.imgdir parameter not set properly";
				raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
				return(raeCode.getString()); 
			}
			String imgURL=XcelProperties.getProperty(ics,"transformer.imgurl");

			// imgURL had no check before this point, so this is where a missing transformer.imgurl
			// stops the import.
			if(!Utilities.goodString(imgFolder) || !Utilities.goodString(imgURL))
			{
				ERRMESG = ERRMESG + SEEDNAME + "Missing properties : transformer.imgdir or transformer.imgurl does not exist";
				raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
				return(raeCode.getString());
			}

			slashCheck = imgFolder.substring(imgFolder.length()-1);
			if (!slashCheck.equals(FORWARD_SLASH)&&!slashCheck.equals(BACK_SLASH)) imgFolder = imgFolder + FORWARD_SLASH;
			// A slash is appended so the URL prefix can later be removed from image src values in
			// one piece.
			slashCheck = imgURL.substring(imgURL.length()-1);
			if (!slashCheck.equals(FORWARD_SLASH)&&!slashCheck.equals(BACK_SLASH))
			{
				imgURL = imgURL + FORWARD_SLASH;
				slashCheck = FORWARD_SLASH;
			}

			// One fresh ID names every working file of this import, so all of them can later be
			// found and deleted with the pattern xmlID*.
			String xmlID = ics.genID(true);

			// The upload arrives as a CGI blob; the same bytes are written to disk here and later
			// stored as the urlexternaldoc value.
			FTVAL incomingFile=ics.GetCgi(inputfile);
			byte[] inpFile=(byte[])incomingFile.getBlob();

			String outFileType = ".xml";
			String finalOutFSpec = null;
			// first, get the working file into the temp directory
			if ( 0 != Utilities.isFolder(xmlFolder))
			{ 
				ERRMESG = ERRMESG + SEEDNAME + "Transformation folder: " + xmlFolder + " does not exist";
				raeCode.setError(XcelErrorCode.NOFOLDER_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOFOLDER_ERROR);
				return(raeCode.getString()); 
			}
			// The file type is used directly as the suffix and must include its dot, e.g. ID 12345
			// and .docx give <xmlFolder>12345.docx; getMimeType later drops that first character.
			String inputFileName = xmlFolder + xmlID + inFileType;
			String outFileName = xmlFolder + xmlID + outFileType;
			// A file type with path parts such as /../ could resolve outside xmlFolder; the
			// canonical-path check stops the import before any write.
			if (!isWithinFolder(xmlFolder, inputFileName))
				return seedError("Input file type is not valid",XcelErrorCode.NOCOREFIELD_ERROR,getClass().getName());
			Utilities.writeFile(inputFileName, inpFile, inpFile.length);

			// now read the Word document
			
			Hashtable enableHash=null;
			Hashtable preserveHash=null;
			String assetType ,publistLocal,subTypeLocal,clientApp;
			try
			{
			    Properties      p = new Properties();
			    
			    // Backslashes become forward slashes before the transformer gets these settings;
			    // imgURL in this form is later removed from image src values.
			    imgURL = imgURL.replaceAll("\\\\", FORWARD_SLASH);
			    imgFolder = imgFolder.replaceAll("\\\\", FORWARD_SLASH);
			    
			    p.put( "transformer.imgurl", imgURL );
			    p.put( "transformer.imgdir", imgFolder );
			    // The manager writes extracted images under transformer.imgdir and refers to them
			    // through transformer.imgurl, which is why both paths were checked first.
			    WordDocumentManager mgr = new WordDocumentManagerImpl( p );
			    WordDocument docx = mgr.readDocument( inputFileName );
			    
			    // Each custom property becomes a prefixed ICS variable holding its trimmed value;
			    // a name ending in _Total is rewritten to the :Total form used for array counts,
			    // e.g. Body_Total becomes defPrefix:Body:Total.
			    Map<String, String> customProps = docx.readCustomProperties();
			    Iterator<String> it = customProps.keySet().iterator();
			    while (it.hasNext())
			    {
				String propName = it.next();
				String propValue = customProps.get(propName);
				String mData = propValue.trim();
				int nameLength=propName.length();
				// Requiring more than six characters keeps a property named just _Total from
				// producing a :Total variable with an empty field name.
				if((nameLength>6)&&(propName.substring(nameLength-6, nameLength).equals("_Total"))){
				    String alteredName=propName.substring(0, nameLength-6)+":Total";
				    ics.SetVar(PREFIX + alteredName,mData);
				}
				else {
				    ics.SetVar(PREFIX + propName,mData);
				}
			    }
			    
			    // assettype, Publist, subtype and clientapp must come with the document's custom properties
			    assetType = ics.GetVar(PREFIX+ASSETTYPE);
			    // The asset type, site, subtype and client app are read back from the variables
			    // just set, so they must come from the document's custom properties.
			    if (assetType == null)
			    {
				ERRMESG  = ERRMESG + SEEDNAME + "Need assettype - not found in incoming file ";
				raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
				return(raeCode.getString());  
			    }

			    // Publist names the site; the current user must hold privileges there before any
			    // asset is looked up or written.
			    publistLocal =ics.GetVar(PREFIX+"Publist");
			    if (publistLocal == null)
			    return seedError("Need Publist - not found in incoming file",XcelErrorCode.NOPUBLIST_ERROR,getClass().getName());
			    else
			    {
				// verify the current user has the privilege to this site.
				if (!checkSitePrivs(ics, publistLocal))
					return seedError("Current user has no privileges to specified site.",XcelErrorCode.USER_NOTAUTHORISED_FORSITE,getClass().getName());
			    }

			    subTypeLocal =ics.GetVar(PREFIX+"subtype");
			    if (subTypeLocal == null)
			    {
				ERRMESG  = ERRMESG + SEEDNAME + "Need subtype - not found in incoming file ";
				raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
				return(raeCode.getString());  
			    }
			    else
			    {
				// The adjusted subtype is written back, so later reads of the variable see it; it
				// is removed again before Gather.
				subTypeLocal = bashInNoSubtype(subTypeLocal);
				ics.SetVar(PREFIX+"subtype", subTypeLocal);
			    }

			    clientApp =ics.GetVar(PREFIX+"clientapp");
			    if (clientApp==null)
			    {
				ERRMESG = ERRMESG + SEEDNAME + "Need clientapp - not found in incoming file ";
				raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
				return(raeCode.getString()); 
			    }
			    
			    // Only the exact value MSWord changes the client name; any other value keeps
			    // External Application.
			    if (clientApp.equals(MSWORD)) clientName=CSDESKTOP;

                            String[] actions = new String[] {ENABLE,PRESERVE_FORMAT};
			    	
			    // A null return means the helper has already filled raeCode, so the current status
			    // is returned as is.
			    Hashtable[] adminHash= getFilteredAssetFields(ics,vIn,publistLocal,clientApp,subTypeLocal,assetType,actions);
			    			    
			    if (adminHash==null)  
			    {
				//errors already set
				return(raeCode.getString());
			    }
			    else
			    {
				enableHash=adminHash[0];  
				preserveHash=adminHash[1];  
			    }
			    
			    // Every enabled field is allowed into Gather under its own name; fields not in the
			    // enable table are never added here.
			    Enumeration gatherFields=enableHash.keys();
			    while(gatherFields.hasMoreElements()){
				String val=(String)gatherFields.nextElement();
				attributes.setValString(val,val);  
				if(val.indexOf(DIMENSION)>=0) attributes.setValString(DIMENSION_PARENT,DIMENSION_PARENT);
			    }
			     
			    	                                         
			    // These two are added whatever the enable table holds, because the original
			    // document is always stored with the asset.
			    attributes.setValString(URLEXTERNALDOC, URLEXTERNALDOC);
			    attributes.setValString(EXTERNALDOCTYPE, EXTERNALDOCTYPE);
			    
			    // Bookmarks carry the field values. A leading cs_ is removed, then the name is
			    // matched to an enabled field directly or, failing that, by cutting at its last
			    // underscore as an array element, e.g. cs_Body_2 gives Body_2, field Body, stored
			    // as Body:2.
			    Map<String, String> bookMarks = docx.readBookMarks();
			    it = bookMarks.keySet().iterator();
			    while (it.hasNext())
			    {
				String origNodeName = it.next();
				String nodeValue = bookMarks.get(origNodeName);
				if(origNodeName.startsWith("cs_")){
				    origNodeName=origNodeName.substring(3,origNodeName.length());
				}
				String nodeName=origNodeName;
				int underscoreIndex=-1;			            
				boolean arrayElement=false;	            
				boolean arrayTotal=false;
				
				// underscoreIndex must be above zero, so a name starting with its only underscore
				// is not split; arrayTotal marks count bookmarks such as Body_Total.
				if(enableHash.get(nodeName)==null){
				    underscoreIndex=origNodeName.lastIndexOf("_");
				    arrayElement=false;	            
				    arrayTotal=false;
				    if(underscoreIndex>0){
					nodeName=origNodeName.substring(0,underscoreIndex);
					arrayElement=true;
					if((origNodeName.lastIndexOf("_Total"))>0) arrayTotal=true;
					//the last underscore becomes a colon, e.g. Body_0 -> Body:0
					origNodeName=origNodeName.substring(0,underscoreIndex)+":"+origNodeName.substring(underscoreIndex+1,origNodeName.length());
				    }
				}
				 
				// Names still unknown after the split are logged and skipped, so a bookmark cannot
				// add a field that is not enabled.
				if(enableHash.get(nodeName)==null)
				{
				    ics.LogMsg(FIELD_COLON + nodeName + NOT_ENABLED);
				    continue;
				}

				// With a leading = token the next token is a display name, so the position base
				// moves by two; the data type is always two after the base, e.g. index 4 with =,
				// index 2 without.
				String[] zFTokens = InspectTokenizer.tokenizeString((String)enableHash.get(nodeName));
				int t1Num=0;
				if(zFTokens[t1Num].equals("=")) t1Num=2;
				  
                                String dataType = zFTokens[t1Num+2];
				// Preserve-format fields keep their markup; others keep only text.
				boolean preserve=(preserveHash.get(nodeName)!=null);
				// Element bookmarks of non-array fields are dropped, e.g. Title_1 for a plain
				// Title field is ignored.
				if(!dataType.equals("array")&&arrayElement) continue;
			            
			        // For arrays the element type two tokens further on decides the handling, e.g.
			        // an array of file is processed like a file field.
			        if(dataType.equals("array")) dataType=zFTokens[t1Num+4]; 
			            
				InputStream is=null;
				Document  document=null;
				NodeList zkids=null;
				int zkidsLength = 0;
				try {
					// Only values containing < are parsed; wrapping them in <p> gives mixed text
					// and tags one root. After a parse nodeValue is cleared and rebuilt from the
					// nodes; plain text keeps zkidsLength 0 and passes through the branches below
					// unchanged.
					if(null !=nodeValue && nodeValue.indexOf("<") >=0) {
					nodeValue="<p>"+nodeValue+"</p>";
					DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();
					// External general and parameter entities and external DTD loading are
					// switched off for this parser.
					b.setFeature("http://xml.org/sax/features/external-general-entities", false);
					b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					is = new ByteArrayInputStream(nodeValue.getBytes("UTF-8"));
					document = b.newDocumentBuilder().parse(is);
					// The document's only child is normally the <p> root, so the loops below
					// usually run once.
					zkids = document.getChildNodes();
					zkidsLength = zkids.getLength();
					nodeValue="";
					} 
				}catch( Exception ex ){
				}
				
				// File fields other than an array's _Total bookmark look for an embedded image;
				// the first <img> decides the blob.
				if(dataType.equals(FILE)&&!arrayTotal) {
				    boolean hasImage=false;
				    String imageRef=null;
				    String blobValue=null;
			        NodeList imgkids = (document != null) ? document.getElementsByTagName("img") : null;
					int imgkidsLength = (imgkids != null) ? imgkids.getLength() : 0;
					if ((null!=imgkids)&&(imgkidsLength > 0))
				    {
				        hasImage=true;
					Element imageNode = (Element) imgkids.item(0);
					imageRef =  imageNode.getAttribute("src");
					// imgURL is applied as a regular expression here, so its characters are
					// matched as regex syntax; the remainder is the path below imgFolder.
					blobValue = imageRef.replaceAll(imgURL, "");
					
				    }				
				    if(preserve)//Get the whole file
				    {
						String nodeContent="";
						for(int k=0;k < zkidsLength;k++){
							nodeContent += getNodeValue(zkids.item(k)).trim();
							zkids.item(k).getNodeType(); 
							getNodeValue(zkids.item(k)).getBytes();
						}
						// In preserve mode the image is used only when it is the single img and
						// the text is empty; text plus an image keeps the markup instead.
						if((imgkidsLength==1)&&(nodeContent.equals(""))){
						    // The file name is the part of src after its last slash, e.g.
						    // .../images/pic.png gives pic.png.
						    String fileName=imageRef.substring(imageRef.lastIndexOf("/")+1);	
						    ics.SetVar(PREFIX+origNodeName+"_file",fileName);
						    ics.SetVar(PREFIX+origNodeName+"_folder",Utilities.getBLOBDir(fileName));
						    // The value becomes a local path under imgFolder; later it must
						    // resolve inside that folder before its bytes are read.
						    nodeValue=imgFolder+blobValue;
						}
						else{
							for(int k=0;k < zkidsLength;k++){
								
								// Once nodeValue holds serialized markup with a whole anchor, each
								// <a> in the parsed document is rebuilt as <a href="..."> from its
								// normalized xlink:href plus its text, and spliced in place of the
								// next <a ... </a> left to right.
								if (nodeValue.contains("<a") && (nodeValue.contains("</a>"))) {
										NodeList nodelst = document.getElementsByTagName("a");
										int   imgLength = nodelst.getLength();
									   if ((null!=nodelst)&&(imgLength > 0))
									   {
									   	int startembedlinkindex=0;
									   	int endembedlinkindex=0;
									   	String finalnode="";
									   	String tempNodeVal = nodeValue;
										 for(int n=0;n< imgLength;n++){
										    Element lnkNode = (Element) nodelst.item(n);
											String linkRef = lnkNode.getAttribute("xlink:href");
											linkRef = normalize(linkRef);
											String linktxt = lnkNode.getTextContent();
											String embedLink = "<a href=\"" + linkRef + "\">" + linktxt;
											
											 // firstPart is the text before the next anchor and
											 // tempNodeVal keeps what follows its four-character
											 // closing tag.
											 startembedlinkindex=tempNodeVal.indexOf("<a");
									   	     endembedlinkindex=tempNodeVal.indexOf("</a>");
									   	    String firstPart=tempNodeVal.substring(0,startembedlinkindex).trim();
										    tempNodeVal = tempNodeVal.substring(endembedlinkindex+4).trim();
										    finalnode=finalnode + firstPart + " " + embedLink.trim()+" </a> " ;									
										}
										nodeValue = finalnode+tempNodeVal ;
										}		
									  }

									// Each top node is appended as serialized markup, so attribute
									// values and text pass through normalize.
									nodeValue += nodeToString(zkids.item(k));	
								}   
							}
						
						}							
					else //we want or got the embedded image ref
					{	
						// Without preserve, any embedded image wins and the field refers to the
						// image file.
						if(hasImage) 
						{
						String fileName=imageRef.substring(imageRef.lastIndexOf("/")+1);
						ics.SetVar(PREFIX+origNodeName+"_file",fileName);
						ics.SetVar(PREFIX+origNodeName+"_folder",Utilities.getBLOBDir(fileName));
						nodeValue=imgFolder+blobValue;
						}
						else
						{
							// Without an image only the plain text of the parsed nodes is kept and
							// all tags are dropped.
							for(int l=0;l < zkidsLength;l++){
								nodeValue += getNodeValue(zkids.item(l));	
							}
						}
				    }
				}				
				else {		    
				    // Non-file fields append each top node as markup when preserved, else as text;
				    // before each append, anchors already in nodeValue are rebuilt as in the
				    // preserve branch.
				    for(int j=0;j < zkidsLength;j++){  
				    	if (nodeValue.contains("<a") && (nodeValue.contains("</a>"))) {
					    NodeList nodelst = document.getElementsByTagName("a");
					    int numberOfHyperlinkTags = nodelst.getLength();
					    if ((null!=nodelst)&&(numberOfHyperlinkTags > 0))
					    {	
						     int startembedlinkindex=0;
						     int endembedlinkindex=0;
						     String finalnode="";
						     String tempNodeVal = nodeValue;
						     for(int n=0;n< numberOfHyperlinkTags;n++){
							String embedLink = "";
							String linkRef ="";
							String linktxt ="";
							Element lnkNode = (Element) nodelst.item(n);
							linkRef = lnkNode.getAttribute("xlink:href");
							linkRef = normalize(linkRef);
							linktxt=lnkNode.getTextContent();
							// swtch between hyperlink and span
							if (linkRef.contains("<SPAN"))
							{
								// normalize turns ( and ) into < and >, so a reference written as
								// (SPAN%20...) arrives as <SPAN%20...>; the %20 is turned back
								// into a space and the span is written followed by the link text
								// instead of an anchor.
								linkRef=linkRef.replaceAll("<SPAN%20", "<SPAN ");
								embedLink=linkRef + " " +linktxt;
							}
							else 
							{
								embedLink = "<a href=\"" + linkRef + "\">" + linktxt;
							}	
							startembedlinkindex=tempNodeVal.indexOf("<a");
							endembedlinkindex=tempNodeVal.indexOf("</a>");
							// The splice happens only when both markers are found; otherwise this
							// link is skipped and the remaining text is kept.
							if((startembedlinkindex>= 0)&&(endembedlinkindex>1))
							{
								String firstPart=tempNodeVal.substring(0,startembedlinkindex).trim();
								if (linkRef.contains("<SPAN"))
								{
									tempNodeVal = tempNodeVal.substring(endembedlinkindex+6).trim();
									finalnode=finalnode + firstPart + " " + embedLink.trim();
								}
								else 
								{
									tempNodeVal = tempNodeVal.substring(endembedlinkindex+4).trim();
									finalnode=finalnode + firstPart + " " + embedLink.trim()+" </a> " ;
								}											
							}
							linkRef ="";
							linktxt ="";
							}
							nodeValue = finalnode+tempNodeVal ;
							
						} 
					} 				    
					// preserve picks serialized markup, otherwise only the text of the node.
					nodeValue=nodeValue + (preserve?nodeToString(zkids.item(j)): getNodeValue(zkids.item(j))) ;	
				    }
				    // int and float values are parsed with the default locale's number format,
				    // e.g. "1,234" gives 1234 in an English locale and "12.50" gives 12.5; parsing
				    // stops at the first unusable character, and no number at all raises
				    // ParseException, handled by the generic catch below.
				    if (dataType.compareTo("int")==0 || dataType.compareTo("float")==0)
				    {
					nodeValue=NumberFormat.getNumberInstance().parse(nodeValue.trim()).toString();
				    }
				}
			 
				// The value is stored under the colon form for array elements, e.g.
				// defPrefix:Body:2.
				ics.SetVar(PREFIX + origNodeName,nodeValue);
				document=null;
				if(null!=is) is.close();			            
							
			}
		    }
		    catch (FactoryConfigurationError e)
		    {
			// Each catch records the message on EXCPMESG, reports XMLPARSER_ERROR and returns
			// before any asset is touched.
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(XcelErrorCode.XMLPARSER_ERROR);
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + XcelErrorCode.XMLPARSER_ERROR );
			e.printStackTrace(); 
			return(raeCode.getString()); 
		    }
		    catch (ParserConfigurationException e)
		    {
			// a DocumentBuilder cannot be created which satisfies the configuration requested; invoked DocumentBuilderFactory.newDocumentBuilder().
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(XcelErrorCode.XMLPARSER_ERROR);
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + XcelErrorCode.XMLPARSER_ERROR );
			e.printStackTrace(); 
			return(raeCode.getString()); 
		    }
		    catch (SAXException e)
		    {
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(XcelErrorCode.XMLPARSER_ERROR);
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + XcelErrorCode.XMLPARSER_ERROR );
			e.printStackTrace(); 
			return(raeCode.getString()); 
		    }
		    catch (IOException e)
		    {
			// Also covers failures reading the Word document or closing the value stream.
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(XcelErrorCode.XMLPARSER_ERROR);
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + XcelErrorCode.XMLPARSER_ERROR );
			e.printStackTrace(); 
			return(raeCode.getString()); 
		    }
		    catch (Exception e)
		    {
			// Uses the pending ICS error number when there is one, else XMLPARSER_ERROR.
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			int exceptionError =ics.GetErrno();
			if(exceptionError==0) exceptionError=XcelErrorCode.XMLPARSER_ERROR;
			raeCode.setError(exceptionError);
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + exceptionError );
			e.printStackTrace(); 
			return(raeCode.getString()); 
		    }
		    // The name may come from a custom property or a bookmark; both write the same prefixed
		    // variable.
		    String assetName = ics.GetVar(PREFIX + name);
		    if (assetName == null)
		    {
			ERRMESG  = ERRMESG + SEEDNAME + "Need assetname - not found in incoming file ";
			raeCode.setError(XcelErrorCode.NOCOREFIELD_ERROR);
			raeCode.setReason(ERRMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NOCOREFIELD_ERROR);
			return(raeCode.getString()); 
		    }
		    // look up an existing asset of this type with the same name
		    String assetID = null;
		    // The query parameters are written into vIn, which is passed again after save to rerun
		    // the same name-and-type lookup.
		    vIn.setValString("NAME","theAsset");
		    vIn.setValString("TYPE",assetType);
		    vIn.setValString("FIELD1", "name");
		    vIn.setValString("VALUE1", assetName);
		    vIn.setValString("LIST", ASSETLIST);
		    AssetDispatcher.List(ics,vIn);
		    // Now we find out how many rows came back tagged "id"
		    IList aList  = ics.GetList(ASSETLIST,true);
		    // No rows means a new asset; more than one row means the name is not unique for the
		    // type and the import stops.
		    if (aList==null || !aList.hasData())
		    {
			// no asset found to match that name within the given type!
			assetID=null;
		    }
		    else 
		    {
			if (aList.numRows()!=1)
			{
			    ERRMESG  = ERRMESG + SEEDNAME + "Asset Name uniqueness not enforced ";
			    raeCode.setError(XcelErrorCode.NAMESNONUNIQUE_ERROR);
			    raeCode.setReason(ERRMESG);
			    raeCode.setResult("failure");
			    raeCode.setCommand(SEEDNAME);
			    ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.NAMESNONUNIQUE_ERROR);
			    return(raeCode.getString());  
			}
			assetID = aList.getValue(id);
		    }
		    // Ok, we know whether this is a new asset or not.

		    // OK, at this point, we either have an assetID that matches the name and type, or it is null
		    IStartMenuItem smI=null;
		    IWorkflowEngine we = null;
		    String smID = null;
		    String wProc = null;
		    IParticipants partis = null;
		    boolean allowed = false;
		    boolean isAssetNew = false;
             	    // The start menu item is resolved from the document's SMENUITEMID property for
             	    // new and existing assets; its default arguments later fill fields that have
             	    // no value.
             	    IStartMenu sm = StartMenuFactory.make(ics);
                    smID = ics.GetVar(PREFIX + SMENUITEMID);
                    smI = sm.getMenuItem(smID);
                    allDefaultArguments=smI.getArguments();
             	    IArgument[] allArguments=null;

             	    // allArguments stays null when the item has no arguments, which turns off the
             	    // defaulting below.
             	    if (allDefaultArguments != null) allArguments=allDefaultArguments.getAll();
		    IAsset asset = null;
		    // An existing asset is loaded editable by its id, so its workflow is not checked
		    // again.
		    if (assetID!=null)
		    {
			isAssetNew = false;
			// then load this one.
			asset =  Asset.callLoad(ics, new Long(assetID), null, assetType, false, IAsset.LOAD_EDITABLE);
		    } else {
			// we need to create a new one
			// we are going to create an asset, but we'll check for workflow first anyways
			isAssetNew = true;
			// allowed starts true, so without a PROCESSID a new asset is created with no workflow
			// check.
			allowed = true;
			if (smI == null)
			{ 
			    ERRMESG = ERRMESG + SEEDNAME + " No Data returned for StartMenuItem " + smID;
			    raeCode.setError(ics.GetErrno());;
			    raeCode.setReason(ERRMESG);
			    raeCode.setResult("failure");
			    raeCode.setCommand(SEEDNAME);
			    ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
			    return(raeCode.getString());  
			}

			// A process id asks for a workflow; the required participants are read before the
			// permission check so they match the item's participant definitions.
			wProc = getOptionalString(vIn, "PROCESSID");
			if (wProc != null)
			{
			    IParticipantList partilist = smI.getParticipantChoices();
			    if (partilist == null)
			    { 
				ERRMESG  = ERRMESG + SEEDNAME + " Unable to retrieve participants in workflow for StartMenuItem " + smID;
				raeCode.setError(ics.GetErrno());;
				raeCode.setReason(" NO matching participant LIST for: " + smID);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME + ": participantlist");
				ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
				return(raeCode.getString());  
			    }
			    // must do this first to match up IParticipantDefinitions, otherwise will get inadequate participant list error
			    partis = partilist.getRequired();
			    // first have to decide if this user can start the requested workflow process on this object.
			    we = WorkflowEngineFactory.make(ics);
			    // canStartWorkflow decides for the document's site and the requested process;
			    // false stops the import before any asset is created.
			    allowed = we.canStartWorkflow(publistLocal, wProc);
			}
			if (!allowed )
			{ 
			    ERRMESG =  ERRMESG + SEEDNAME + " User does not have Role to create this asset and start workflow. ";
			    raeCode.setError(ics.GetErrno());
			    raeCode.setReason(ERRMESG);
			    raeCode.setResult("failure");
			    raeCode.setCommand(SEEDNAME);
			    ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
			    return(raeCode.getString());  
			}
			// ok, we go ahead.
			asset = Asset.CreateIAsset(ics, assetType);
		    }
		    // verify valid at this point.
		    if (asset != null)
		    {


			ics.RemoveVar(PREFIX+"subtype"); //we have already set it
			// Publist is set as a one-element array, e.g. Publist:0 holds the site and
			// Publist:Total is 1.
			ics.SetVar(PREFIX+"Publist:0",publistLocal);
			ics.SetVar(PREFIX+"Publist:Total",1);

	                // Second pass over every enabled field. The code reads base as readonly,
	                // base+1 as required, base+2 as type; arrays use base+3 as a minimum count,
	                // base+4 as element type and base+5/base+6 for length, while scalars use
	                // base+3/base+4 for length.
	                Enumeration keys=enableHash.keys();
	                  while(keys.hasMoreElements()){
	                      String field=(String)keys.nextElement();
	                      String fieldValue = ics.GetVar(PREFIX+field);
						  String[] fTokens = InspectTokenizer.tokenizeString((String)enableHash.get(field));
	                    
			  int tNum=0;
			  String userReadableFieldName="";
			  // Without a leading = the display name stays empty, so error messages then name no
			  // field.
			  if(fTokens[tNum].equals("=")) {
				  userReadableFieldName=fTokens[tNum+1];
				  tNum=2;
			  }
			   String fieldType=fTokens[tNum+2]; //Data types as in Data Type File 
			    String field0Value = null;
			  if(fieldType.equals(INSPECT_ARRAY))
			  {
				  boolean ordered = false;
				  // An array is ordered when the token after its minimum count is struct.
				  if(fTokens.length> tNum + 4) 
					{
					  String struct = fTokens[tNum + 4];
					  if(struct != null && INSPECT_STRUCT.equalsIgnoreCase(struct)) ordered = true;
			      }
				  // From here fieldValue holds the array's element count from :Total, or null when
				  // the document sent none.
				  fieldValue = ics.GetVar(PREFIX+field + ":Total");
				  
				  // Struct arrays whose token at base+15 is assetreference copy each Field_i into
				  // Field:i:ref and allow it, its _type and Association-named into Gather, e.g. a
				  // count of 2 gives Related:0:ref and Related:1:ref.
				  if(fTokens.length> tNum + 15) 
				  		{
				      String struct = fTokens[tNum + 4];
				      if(struct != null && INSPECT_STRUCT.equalsIgnoreCase(struct)) 
				      {
				    	  if (fieldValue != null)
				    	  {
				    	  String tokenval = fTokens[tNum + 15];
				    	  if(tokenval.equals("assetreference"))
				    	  {
				    		  for(int i=0;i < Integer.parseInt(fieldValue) ;i++){
				          	    ics.SetVar(PREFIX+field +":"+i+":ref",ics.GetVar(PREFIX+field +"_"+i));
				  	    	    attributes.setValString("Association-named","Association-named");
				  	          	attributes.setValString(field+":"+i+":ref" +"_type",field+":"+i+":ref" +"_type");
				  	          	attributes.setValString(field+":"+i+":ref" ,field+":"+i+":ref" );
		
				          	}
				    	  }
				    	  }
				      }
				  		}

				  // Elements from custom properties arrive as Field_i and from bookmarks as
				  // Field:i; when Field_0 exists all Field_i below the count are copied, e.g.
				  // Tags_0 and Tags_1 with Tags:Total 2 become Tags:0 and Tags:1.
				  if((ics.GetVar(PREFIX+field+"_0")!=null)&&fieldValue!=null){//So the array
				      for(int ai=0;ai < Integer.parseInt(fieldValue);ai++){
				          ics.SetVar(PREFIX+field+":"+ai,ics.GetVar(PREFIX+field+"_"+ai));
				      }
				  }
				  // Element 0 is kept to test whether a required array got any value.
				  field0Value=ics.GetVar(PREFIX+field+":0");
				  // Ordered arrays get :data holding the trimmed element and :ordinal holding its
				  // index; with no count the Total is set to 0.
				  if(ordered)
				  {
				      if(fieldValue!=null)
				      {
						  for(int ai=0;ai < Integer.parseInt(fieldValue);ai++)
						  {
							  ics.SetVar(PREFIX+field+":"+ai+":data",(ics.GetVar(PREFIX+field+":"+ai)).trim());
							  ics.SetVar(PREFIX+field+":" + ai + ":ordinal", ai);
						  }
				      }
				      else {
				    	  ics.SetVar(PREFIX+field+":Total","0");
				      }
				  }
				  else
				  {
					  // With no count, a start menu argument named Dimension supplies one element
					  // with type Dimension and Total 1; other arrays without a count get Total 0,
					  // and Dimension with no matching argument gets no Total.
					  if(fieldValue==null && field.equalsIgnoreCase(DIMENSION)){
						  if(allArguments!=null && fieldValue==null){
		                  	 for(int i=0;i < allArguments.length;i++){
		                  		 if(field.equalsIgnoreCase(allArguments[i].getName())) {
		                  			 if(allArguments[i].getName().equalsIgnoreCase(DIMENSION)){
		                  		 }
		                  			 ics.SetVar(PREFIX+"Dimension:0",allArguments[i].getValue());
		                  			 ics.SetVar(PREFIX+"Dimension:0"+"_type","Dimension");
		                  			 ics.SetVar(PREFIX+"Dimension:"+"Total","1");
		 
		                  		 }
		                  	 }
		                    }
					  }
					  else{
						  if(fieldValue==null){
							  						  
							  ics.SetVar(PREFIX+field+":Total","0");
							  
						  }
					  }
					
					  
				  }
			  }
			  
			  // A single asset reference is allowed into Gather only when its field name starts
			  // with Association-named, together with its _type.
			  if(fieldType.equals(INSPECT_ASSETREFRENCE)&&fieldValue!=null)
			  {
			  	if(field.startsWith("Association-named"))
			  	{
			  		ics.SetVar(PREFIX+field, fieldValue);
					attributes.setValString("Association-named","Association-named");
					attributes.setValString(field+"_type",field+"_type");
			  	}
			  }

			  // Scalars marked neither required nor readonly take the start menu default when the
			  // document had no value; the argument name matches case-insensitively and the
			  // variable uses the argument's own spelling.
			  if(!fTokens[tNum+1].equals(REQUIRED) && !fTokens[tNum].equals(READONLY)&&!fieldType.equals(INSPECT_ARRAY))
			  {
			  	if(allArguments!=null && fieldValue==null){
			  		for(int i=0;i < allArguments.length;i++){
			  			if(field.equalsIgnoreCase(allArguments[i].getName())) ics.SetVar(PREFIX+allArguments[i].getName(),allArguments[i].getValue().trim());
			  		}
			  	}
			  	else
			  	{
					  ics.SetVar(PREFIX+field,fieldValue);
				}
			  }
			  // A required, non-readonly scalar with no value stops the import.
			  if(fTokens[tNum+1].equals(REQUIRED) )
			  {
			  	if (!fTokens[tNum].equals(READONLY) && fieldValue==null && !fieldType.equals(INSPECT_ARRAY))
				  {
					  ERRMESG  = ERRMESG + SEEDNAME + "Required Field : " + userReadableFieldName + " - not found after xml parse";
					  raeCode.setError(XcelErrorCode.FIELDNOTFOUND_ERROR);
					  raeCode.setReason(ERRMESG);
					  raeCode.setResult("failure");
					  raeCode.setCommand(SEEDNAME);
					  ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.FIELDNOTFOUND_ERROR);
					  return(raeCode.getString()); 
				  }
				  else
			  	  {  
			  		  // A required, non-readonly array whose minimum count is above zero must have
			  		  // element 0, e.g. minimum 1 and no Field:0 fails.
			  		  if(fieldType.equals(INSPECT_ARRAY)&&!fTokens[tNum].equals(READONLY)) if((Integer.parseInt(fTokens[tNum+3]))>0 ) { 
			  			  
			  		  if(field0Value==null) {
						  ERRMESG  = ERRMESG + SEEDNAME + "Required Field : " + userReadableFieldName + " - not found after xml parse";
						  raeCode.setError(XcelErrorCode.FIELDNOTFOUND_ERROR);
						  raeCode.setReason(ERRMESG);
						  raeCode.setResult("failure");
						  raeCode.setCommand(SEEDNAME);
						  ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.FIELDNOTFOUND_ERROR);
						  return(raeCode.getString());  
					  }
			  		  }
				  }
			  }			
			  
			  
			  // Array file elements with an _file variable came from an embedded image, so their
			  // path must lie inside imgFolder and the file bytes become the value; others get a
			  // generated .txt name and their text bytes.
			  if(fieldType.equals(INSPECT_ARRAY)) {
				  if(fTokens[tNum+4].equals(FILE))
				  {
					if(fieldValue!=null) 
					{
						for(int kk=0;kk< Integer.parseInt(fieldValue);kk++)
						{
							String arrayFieldName=field+":"+kk;
							String arrayFieldValue = ics.GetVar(PREFIX+arrayFieldName);
							if(ics.GetVar(PREFIX+arrayFieldName+"_file")!=null) 
							{
						       if (!isWithinFolder(imgFolder, arrayFieldValue))
						    	   return seedError("File reference for field " + arrayFieldName + " is outside the image folder",XcelErrorCode.NOCOREFIELD_ERROR,getClass().getName());
						       FTValList list = new FTValList();  
						       list.setVal(PREFIX+arrayFieldName,65,Utilities.readByteFile(arrayFieldValue));
						       ics.SetVar(PREFIX+arrayFieldName, list.getVal(PREFIX+arrayFieldName));
							}
							else 
							{ 
							   // A fresh ID gives each text-only element its own file name.
							   ics.SetVar(PREFIX+arrayFieldName+"_file",ics.genID(true)+".txt");
							   FTValList list = new FTValList();   			
							   // getBytes uses the platform default charset.
							   list.setVal(PREFIX+arrayFieldName,65 , arrayFieldValue.getBytes());
							   ics.SetVar(PREFIX+arrayFieldName, list.getVal(PREFIX+arrayFieldName));
							}
						}
					}	
				  }
				  else
				  {
					  // At least base+7 tokens must exist so the limit at base+6 can be read; each
					  // element's length, including any kept markup, is compared, e.g. limit 50
					  // and a 60-character element fail.
					  if(((fTokens.length)>=tNum+7)&&(fTokens[tNum+5].equals(LENGTH))&&(fieldValue!=null))
					  {
							for(int kk=0;kk< Integer.parseInt(fieldValue);kk++)
							{
								String arrayFieldName=field+":"+kk;
								String arrayFieldValue = ics.GetVar(PREFIX+arrayFieldName);
							
							  	if(arrayFieldValue.length()> Integer.parseInt(fTokens[tNum+6])) 
							  	{
									ERRMESG  = ERRMESG + SEEDNAME + FIELD_COLON + userReadableFieldName + " - too long, probably due to formatting tags";
									raeCode.setError(XcelErrorCode.FIELDTOOLONG_ERROR);
									raeCode.setReason(ERRMESG);
									raeCode.setResult("failure");
									raeCode.setCommand(SEEDNAME);
						    			ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.FIELDTOOLONG_ERROR);
						    			 return(raeCode.getString());
					  			}
							}	
					  	
					  }
				  }
					  					  
			  }  
			  else
			  {
			  // Scalar file fields follow the same two cases as array elements: an image path
			  // under imgFolder read as bytes, or text stored under a generated .txt name.
			  if(fTokens[tNum+2].equals(FILE))
			  {	
				  if(fieldValue!=null){
					  if(ics.GetVar(PREFIX+field+"_file")!=null) 
					  {
				       if (!isWithinFolder(imgFolder, fieldValue))
				    	   return seedError("File reference for field " + field + " is outside the image folder",XcelErrorCode.NOCOREFIELD_ERROR,getClass().getName());
				       FTValList list = new FTValList();  
				       list.setVal(PREFIX+field,65,Utilities.readByteFile(fieldValue));
				       ics.SetVar(PREFIX+field, list.getVal(PREFIX+field));
					  }
					  else 
					  { 
					   ics.SetVar(PREFIX+field+"_file",ics.genID(true)+".txt");
					   FTValList list = new FTValList();   			
					   list.setVal(PREFIX+field,65 , fieldValue.getBytes());
					   ics.SetVar(PREFIX+field, list.getVal(PREFIX+field));
					  }
				  }	
			  }
			  else
			  {
			      // At least base+5 tokens must exist so the limit at base+4 can be read; the
			      // check counts markup kept by preserve, e.g. limit 50 and 60 characters fail.
			      if(((fTokens.length)>=tNum+5)&&(fTokens[tNum+3].equals(LENGTH))&&(fieldValue!=null))
			      {
				  	if(fieldValue.length()> Integer.parseInt(fTokens[tNum+4])) 
				  	{
						ERRMESG  = ERRMESG + SEEDNAME + FIELD_COLON + userReadableFieldName + " - too long, probably due to formatting tags";
						raeCode.setError(XcelErrorCode.FIELDTOOLONG_ERROR);
						raeCode.setReason(ERRMESG);
						raeCode.setResult("failure");
						raeCode.setCommand(SEEDNAME);
	                			ics.LogMsg(ERRMESG + ERRNO + XcelErrorCode.FIELDTOOLONG_ERROR);
	                			 return(raeCode.getString());
					}
				    }			    
			  }
			}
	    }
	                  
		       
		  
		    	// The original upload becomes the urlexternaldoc blob, its _file name the working
		    	// file name, e.g. 12345.docx.
		    	ics.SetVar(PREFIX+"urlexternaldoc_file",xmlID+inFileType);
		    	FTValList doclist = new FTValList();  
		    	doclist.setVal(URLEXTERNALDOC,65,inpFile);
	               	ics.SetVar(PREFIX+URLEXTERNALDOC, doclist.getVal(URLEXTERNALDOC));
	               	// The leading dot is dropped, e.g. .docx looks up docx.
	               	ics.SetVar(PREFIX+EXTERNALDOCTYPE, getMimeType(ics,inFileType.substring(1)));
	               	
				// Only a new asset gets the subtype; an existing one keeps its own.
				if (assetID == null)
				{
				    asset.SetSubtype(ics, subTypeLocal);
				}
				// Gather receives the prefix without its colon, the exclude flag and the attribute
				// names collected in both passes.
				asset.Gather(ics, "defPrefix", excludeFlag, attributes);
		
				// An existing asset is marked ED before save.
				if (assetID!=null) asset.Set("status","ED");

				//Pre Update and MSE
				
				    ics.SetObj(THECURRENTASSET,asset);
				    // The asset object, client app and asset type are published before the type's
				    // PreUpdate element runs; a nonzero errno afterwards aborts before save.
				    ics.SetVar(UPDATETYPE,clientApp);
				    ics.SetVar(MSE_ASSETTYPE,assetType);
				    ics.CallElement(PREUPDATE_PREFIX+assetType+PREUPDATE_SUFFIX,new FTValList()); 
				    int preupdateErr=ics.GetErrno();
				    if (preupdateErr!=0)
				    {
					ERRMESG  = ERRMESG + SEEDNAME + " Element PreUpdate failed before Asset Save";
					raeCode.setError(preupdateErr);
					raeCode.setReason(ERRMESG);
					raeCode.setResult("failure");
					raeCode.setCommand(SEEDNAME);
					ics.LogMsg(ERRMESG + ERRNO + preupdateErr);
					return(raeCode.getString());  
				    }
		


				// Save must return zero; a failure stops the import with that code, and
				// PostUpdate, indexing and cleanup do not run.
				int error = asset.Save(ics);
				if (0 != error)
				{  
				    ERRMESG  = ERRMESG + SEEDNAME + "Asset save failed ";
				    raeCode.setError(error);
				    raeCode.setReason( ERRMESG);
				    raeCode.setResult("failure");
				    raeCode.setCommand(SEEDNAME);
				    ics.LogMsg(ERRMESG + ERRNO + error);
				    return(raeCode.getString());  
				}

			    	// A new asset has no id yet, so the lookup still held in vIn is rerun to read
			    	// it back.
			    	if (assetID == null)
			    	{
			    		AssetDispatcher.List(ics,vIn);
			    		aList  = ics.GetList(ASSETLIST,true);
			    	}
			    	ics.SetVar(id, assetID != null ? assetID : aList.getValue(id));
			    	ics.SetVar(MSE_ASSETTYPE,assetType);
			    	// New assets are added to the search index, existing ones replaced.
			    	ics.SetVar(MSE_MSICOMMAND, isAssetNew?MSE_MSICOMMAND_ADD:MSE_MSICOMMAND_REPLACE);
				ics.CallElement(MANAGESEINDEX,new FTValList()); 
				// An index failure after save only adds parameters to the status.
				int mseindexErr=ics.GetErrno();
				if (mseindexErr!=0)
				{
				    ERRMESG  = ERRMESG + SEEDNAME + " NON FATAL: Element ManageSeIndex failed after Asset Save";
				    raeCode.addParam("SearchIndexErrno",String.valueOf(mseindexErr));
				    raeCode.addParam("SearchIndexError",ERRMESG);
				    ics.LogMsg(ERRMESG + ERRNO + mseindexErr);
				    //NB NON FATAL do NOT return
				}
				
				// PostUpdate runs after indexing; its failure is likewise only added as
				// parameters.
				ics.CallElement(PREUPDATE_PREFIX+assetType+POSTUPDATE_SUFFIX,new FTValList()); 
			    	int postupdateErr=ics.GetErrno();
				if (postupdateErr!=0)
				{
				    ERRMESG  = ERRMESG + SEEDNAME + " Element PostUpdate failed after Asset Save";
				    raeCode.addParam("PostUpdateErrno",String.valueOf(postupdateErr));
				    raeCode.addParam("PostUpdateError",ERRMESG);
				    ics.LogMsg(ERRMESG + ERRNO + postupdateErr);
				    //NB NON FATAL do NOT return
				}

					// get the asset again to find the id.
					AssetDispatcher.List(ics,vIn);
					// The requery supplies the id for the workflow and the id and name returned in
					// the status.
					aList  = ics.GetList(ASSETLIST,true);

					// A workflow starts only for a new asset created with a PROCESSID that passed
					// the check; errors are added as parameters while the save still counts as
					// success.
					if ((assetID==null)&&allowed&&wProc!=null)
					{
						try
						{
							// The workflow object is built from the id read back after save, since
							// a new asset's id is not known earlier.
							IWorkflowableObject iObject = WorkflowAssetFactory.make(ics,assetType,new Long(aList.getValue(id)));
							// must do this first to match up IParticipantDefinitions, otherwise
							// will get inadequate participant list error
							IParticipants askParticipants = we.getStartWorkflowCandidateAssignees(publistLocal, iObject, wProc);
							//check if full startmenudefinition solution (explicit matching) has been asked for
							String totalValue = getOptionalString(vIn, "ASSIGNEETOTAL");
							// An explicit assignee total replaces the candidates with
							// ASSIGNEEROLENAMEi and ASSIGNEEUSERIDi pairs, e.g. total 2 reads
							// indexes 0 and 1.
							if ((totalValue!=null)&&(askParticipants!=null))
							{
							    askParticipants.clear();
							    int assigneeCount = Integer.parseInt(totalValue);
							    for (int i = 0;i < assigneeCount;i++)
							    {
								String roleName = getRequiredString(vIn, "ASSIGNEEROLENAME" + Integer.toString(i));
								String userID = getRequiredString(vIn, "ASSIGNEEUSERID" + Integer.toString(i));
								askParticipants.addParticipant(roleName,userID);
							    }
							}
							// Zero step and process deadlines are passed to the workflow engine.
							long stepDeadline = 0;
							long processDeadline = 0;
							we.startObjectWorkflowProcess(publistLocal, iObject, wProc, AUTOWORKFLOW + clientName, stepDeadline, askParticipants, processDeadline, partis);
						} catch (Exception e)
						{
							EXCPMESG = EXCPMESG + SEEDNAME + " Asset saved successfully, error starting workflow: " + e.getMessage();
							raeCode.addParam("StartWorkflowErrno",String.valueOf(ics.GetErrno()));
							raeCode.addParam("StartWorkflowErr",EXCPMESG);
							ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
							e.printStackTrace(); 
						}
					}

				// remove the working files of this import
				String filterString = xmlID + "*";
				// Every file in xmlFolder matching xmlID* is deleted, which covers the uploaded
				// copy written at the start.
				Vector files= Utilities.directoryList(xmlFolder,filterString,true,200);
				Enumeration e = files.elements();
				while(e.hasMoreElements())
				{
				    Utilities.deleteFile((String)e.nextElement());
				}

			    //done with this asset 
			    raeCode.setResult("success");
			    // The id and name come from the latest list row, so new and existing assets report
			    // the same way.
			    raeCode.addParam(id,aList.getValue(id));
			    raeCode.addParam(name,aList.getValue(name));
			    raeCode.setCommand(SEEDNAME);
			    sDone = sDone + "Saved asset: ID = " + aList.getValue(id) + " name = " + aList.getValue(name);
		}
		} catch (Exception e) {
			// Reported with the current ICS error number, which may be zero if the failure set
			// none.
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
			e.printStackTrace(); 
			return(raeCode.getString());  
		}
		// sDone carries the saved asset's id and name after the status string.
		return raeCode.getString() + sDone + " : done! ";
	}

    /**
     * Looks up the transform element for an input and output file type pair in DocTransform; both
     * values are quoted with quoteSQLString before they are placed in the statement.
     */
    protected String getTransformElement(ICS ics, String inpfiletype, String outfiletype) throws NoSuchFieldException {
	StringBuffer errstr    = new StringBuffer();

	String intype = quoteSQLString(ics, inpfiletype);
        String outtype = quoteSQLString(ics, outfiletype);
        String sqlstmt = "SELECT transformelement FROM DocTransform WHERE inpfiletype=" + intype + " AND outfiletype=" + outtype;
        IList trList   = ics.SQL("DocTransform",sqlstmt,"dummy",1,true, errstr);
	return trList.getValue("transformelement");
    }

    /**
     * Returns the MIME type stored for an extension given without its dot, e.g. docx; the
     * extension is quoted before use in the statement.
     */
    protected String getMimeType(ICS ics, String inpfiletype) throws NoSuchFieldException {
	StringBuffer errstr    = new StringBuffer();

	String intype = quoteSQLString(ics, inpfiletype);
        String sqlstmt = "SELECT mimetype FROM MimeType WHERE extension=" + intype ;
        IList mmList   = ics.SQL("MimeType",sqlstmt,"dummy",1,true, errstr);
	return mmList.getValue("mimetype");
    }

    /**
     * Concatenates all descendant text nodes in document order, e.g. <p>a<b>b</b></p> gives "ab";
     * leaves that are not text, such as comments or CDATA, add nothing.
     */
    protected String getNodeValue(Node el){
	String nodeValue="";
	if (el.hasChildNodes()) {
		NodeList zkids = el.getChildNodes();
		int zkidsLength = zkids.getLength();
		for(int j=0;j < zkidsLength;j++){
		    nodeValue= nodeValue + getNodeValue(zkids.item(j));
		}
	} else if (el.getNodeType() == Node.TEXT_NODE) {
	    nodeValue= el.getNodeValue();
	}
	return nodeValue;
    }

    /**
     * Serializes a node and its subtree with print into a string.
     */
    public static String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        serializeAsXML(node, sw);
        return sw.toString();
        }



    public static void serializeAsXML(Node node, Writer writer) {
        print(node, new PrintWriter(writer));
    }


    /**
     * Writes XML markup recursively; attribute values and text pass through normalize, while CDATA
     * and comment content are written verbatim.
     */
    private static void print(Node node, PrintWriter out) {

        if (node == null) {
            return;
        }

        int type = node.getNodeType();
	boolean hasChildren = false;
        switch (type) {
        // print document
        case Node.DOCUMENT_NODE: {
            // A document node starts with an XML declaration on its own line before its children.
            out.println("<?xml version=\"1.0\"?>");
            NodeList children = node.getChildNodes();
            if (children != null) {
                int numChildren = children.getLength();
                for ( int i = 0; i < numChildren; i++) {
                    print(children.item(i), out);
                }
            }
            break;
        }

        // print element with attributes in start element
        case Node.ELEMENT_NODE: {
            out.print('<' + node.getNodeName());
            NamedNodeMap attrs = node.getAttributes();
            int len = (attrs != null) ? attrs.getLength() : 0;
            for (int i = 0; i < len; i++) {
                Attr attr = (Attr)attrs.item(i);
		// Each attribute is written as name="value", with the value escaped by normalize.
		out.print( ' ' + attr.getNodeName() 
			         + "=\"" + normalize(attr.getValue()) + '"');
            }
            NodeList children = node.getChildNodes();
	    // an element without children is written as an empty tag
            if (children != null) {
                int numChildren = children.getLength();
		// An element with no children is closed as an empty tag, e.g. <br/>; otherwise a closing
		// tag follows its children.
		hasChildren = (numChildren > 0);
		if (hasChildren) out.print('>');
                for (int i = 0; i < numChildren; i++) {
                    print(children.item(i), out);
                }
            } else {
		hasChildren = false;
	    }
	    if (!hasChildren) out.print("/>");
            break;
        }

        // handle entity reference nodes
        case Node.ENTITY_REFERENCE_NODE: {
            // Entity references are written back as &name; instead of being expanded.
            out.print('&');
            out.print(node.getNodeName());
            out.print(';');
            break;
        }

        // print cdata sections
        case Node.CDATA_SECTION_NODE: {
            out.print("<![CDATA[");
            out.print(node.getNodeValue());
            out.print("]]>");
            break;
        }

        // print text
        case Node.TEXT_NODE: {
            // Because normalize maps parentheses to angle brackets, text such as f(x) is written
            // as f<x>.
            out.print(normalize(node.getNodeValue()));
            break;
        }

        // print processing instruction
        case Node.PROCESSING_INSTRUCTION_NODE: {
            out.print("<?");
            out.print(node.getNodeName());
            String data = node.getNodeValue();
            if (data != null && data.length() > 0) {
                out.print(' ');
                out.print(data);
            }
            out.println("?>");
            break;
        }

        // print comments
        case Node.COMMENT_NODE: {
            out.print("<!--");
            out.print(node.getNodeValue());
            out.print("-->");
            break;
        }
	default: break;
        }
       
	if (type == Node.ELEMENT_NODE && hasChildren)
	{
		 out.print("</");
	    	 out.print(node.getNodeName());
	    	 out.print('>');
		hasChildren = false;
	 }
		
	

    }

    // private utility functions

    private static boolean isWithinFolder(String folder, String path) throws IOException {
        // A null path is never inside any folder.
        if (path == null) return false;
        // Both paths are canonicalized, so ../ segments and symbolic links are resolved before
        // comparing.
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The separator is appended so a sibling such as /img2 does not count as inside /img; the
        // folder itself is not inside itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Escapes <, >, &, and double quotes, and maps substitute characters: ( to <, ) to >, # to a
     * double quote, { to ( and } to ); e.g. (b)x(/b) becomes <b>x</b> and {a} becomes (a), so
     * parentheses yield real tags in the output.
     */
    private static String normalize(String s) {
        StringBuffer str = new StringBuffer();
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '<': {
                str.append("&lt;");
                break;
            }
            case '(': {
                str.append("<");
                break;
            }
            case '>': {
                str.append("&gt;");
                break;
            }
            case ')': {
                str.append(">");
                break;
            }
            case '&': {
                str.append("&amp;");
                break;
            }
            case '"': {
                str.append("&quot;");
                break;
            }
            case '#': {
                str.append("\"");
                break;
            }
            case '{': {
                str.append("(");
                break;
            }
            case '}': {
                str.append(")");
                break;
            }
            // A newline becomes the platform line separator unless it follows a carriage return,
            // where it stays a bare \n, so \r\n does not become \r\r\n with a \r\n separator.
            case '\n':
                    // For i above zero the buffer is never empty, since every earlier character
                    // appended at least one character.
                    if (i > 0 ) {
                        char lastChar = str.charAt(str.length()-1);
                    if (lastChar != '\r') {
                        str.append(lineSeparator); 
                    } else {
                    	str.append('\n');
                    }
                    } else {
                	    str.append(lineSeparator); 
                    }
                    break;

            default: {
                str.append(ch);
            }
            }
        }
        return str.toString();

    }

}

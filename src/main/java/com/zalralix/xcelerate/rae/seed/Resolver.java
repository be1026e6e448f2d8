package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver that looks up referenced files in the folder
 * named by the xcelerate.transformpath property.
 */
class Resolver implements EntityResolver {

	String FORWARD_SLASH = "/";
	ICS csHandle;

	public Resolver(ICS ics){
		csHandle = ics;
	}

	/**
	 * A null return tells the parser to resolve the entity its default way.
	 */
	public InputSource resolveEntity (String publicId, String systemId) throws IOException	{
		// Determine file name from SystemId
		int	fileNameIndex = systemId.lastIndexOf (FORWARD_SLASH);
		// A systemId with no slash is not redirected.
		if (fileNameIndex == -1)
		{
			// Name not found: did not come from Resolver
			return null;
		}
		// Only the last path segment is kept, e.g. "file:/a/b/x.dtd" gives "x.dtd".
		String	fileName = systemId.substring (fileNameIndex + 1);

		// Determine folder of XML files from xcelerate.transformpath
		String	xmlFolder = XcelProperties.getProperty(csHandle, "xcelerate.transformpath");
		// Appends a trailing slash, so "C:\xsl" becomes "C:\xsl/" before the file name is added.
		if (!xmlFolder.substring(xmlFolder.length() - 1).equals(FORWARD_SLASH))
		{
			xmlFolder += FORWARD_SLASH;
		}

		InputSource	inpSource;

		// Test if path was "file:/". If so, use file entity name method
		if (systemId.startsWith ("file:/"))
		{
			// Translate all backslashes in the folder to forward slashes
			String	folderPath = Utilities.replaceAll(xmlFolder, "\\",FORWARD_SLASH);
			inpSource = new InputSource ((folderPath.startsWith(FORWARD_SLASH) ? "file:" : "file:/") +
				folderPath+fileName);

		}
		else
		{
		 // Non-file ids are read fully into memory from the configured folder.
		 byte[] fileBytes = Utilities.readByteFile (xmlFolder + fileName);
		 if (fileBytes == null)
		 {
			// Could not create input source
			throw new IOException (
				"Expected file not found: '" + xmlFolder + fileName + "'") ;
    	 }
		 ByteArrayInputStream fIS = new ByteArrayInputStream(fileBytes);
    // Recreate input source with the folder as system-id
    		inpSource = new InputSource(fIS) ;
    		// Relative references inside the loaded file resolve against the folder.
    		inpSource.setSystemId(xmlFolder);
		}
		return inpSource;
	}
}

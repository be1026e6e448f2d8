// Stand-in for the maker's asset maker AMAsset: an asset whose type is described by an XML descriptor. The descriptor
// of a type is the file <type>.xml in the folder the property xcelerate.assetmaker.defdir (futuretense_xcel.ini)
// names; it is read once per type and kept until flushCache. GenAssetTags sets the variables
// assetmaker/assettags/<attribute> from the descriptor root's attributes (and assettype).
package com.zalralix.assetmaker.asset;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.util.BasicProperties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

public class AMAsset extends Asset
{
	private static final long serialVersionUID = 1L;

	private static final String DEFDIR = "xcelerate.assetmaker.defdir";
	private static final String TAGS = "assetmaker/assettags/";
	private static final Map<String, String> DESCRIPTORS = new ConcurrentHashMap<String, String>();

	public AMAsset(ICS ics, AssetType type, Long id)
	{
		super(ics, type, id);
	}

	/**
	 * The properties of an asset maker type: subtypes allowed; a descriptor that sets renderusingtemplate to "no"
	 * turns off template rendering, subtypes and preview.
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String assetType)
	{
		AssetTypeProperties props = new AssetTypeProperties();
		props.setIsAssetMakerAsset(true);
		props.setCanAddSubtypes(true);
		if (!assetType.equals(ics.GetVar(TAGS + "assettype")))
		{
			String descriptor = LoadDescriptorFile(ics, assetType);
			if (descriptor == null)
				return props;
			ics.RemoveVar(TAGS + "renderusingtemplate");
			GenAssetTags(ics, descriptor);
		}
		if ("no".equalsIgnoreCase(ics.GetVar(TAGS + "renderusingtemplate")))
		{
			props.setRenderUsingTemplate(false);
			props.setCanAddSubtypes(false);
			props.setCanPreview(false);
		}
		return props;
	}

	/** Forgets the kept descriptor of the type. */
	public static void flushCache(String assetType)
	{
		DESCRIPTORS.remove(assetType);
	}

	/** The type's descriptor text; null when there is none. */
	public static String LoadDescriptorFile(ICS ics, String assetType)
	{
		String d = DESCRIPTORS.get(assetType);
		if (d != null)
			return d;
		String dir = BasicProperties.getProperty(ics, DEFDIR, "futuretense_xcel.ini");
		if (dir == null)
			return null;
		File f = new File(dir, assetType + ".xml");
		try
		{
			d = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return null;
		}
		DESCRIPTORS.put(assetType, d);
		return d;
	}

	/** Sets assetmaker/assettags/<name> for each attribute of the descriptor's root element. */
	public static void GenAssetTags(ICS ics, String descriptor)
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(descriptor))).getDocumentElement();
			NamedNodeMap attrs = root.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				ics.SetVar(TAGS + attrs.item(i).getNodeName().toLowerCase(), attrs.item(i).getNodeValue());
		}
		catch (Exception e)
		{
			ics.SetErrno(-10003);
			ics.LogMsg("AMAsset: cannot read asset descriptor: " + e.getMessage());
		}
	}
}

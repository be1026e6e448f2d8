/*
 * Serializes an element catalog entry into two storables. The first holds the entry's URL file
 * body as raw bytes. The second is the entry itself, run through the inherited serialize after its
 * body has been set to empty. Both get a _storable_type path built from the element name and the
 * URL spec extension; the second adds a .main.xml suffix and a hash of the element's code looked
 * up by name.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ElementCatalogSerializer extends DefaultSerializerImpl {

	@SuppressWarnings("unchecked")
	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		List<Storable> storables = new ArrayList<Storable>();
		IElementCatalogEntry entry = (IElementCatalogEntry)res.getData();
		ICS ics = Util.getICS(getContext()); 
		String fileData = entry.getUrlFileData();
		// The body is captured first and then set to empty on the entry, so the entry passed to
		// serialize below carries an empty body; the body goes only into the first storable.
		entry.setUrlFileData("");
		try {
			StorableImpl element = new StorableImpl();
			OutputStream out = element.getOutputStream();
			IOUtils.write(fileData, out);
			IOUtils.closeQuietly(out);
			
			String storagePath = _getStoragePath(entry);
			// serialize is given a new ResourceData of type ELEMENTCATALOG wrapping the blanked
			// entry, and only its first storable is kept.
			Storable main = serialize(new ResourceDataImpl(entry.getElementname(),ResourceType.ELEMENTCATALOG,entry)).get(0);
			element.getProperties().put("_storable_type", storagePath);
			main.getProperties().put("_storable_type", storagePath+".main.xml");
			// The hash comes from the code looked up again by element name, not from this entry,
			// whose body was just blanked.
			main.getProperties().put("@hashval", getElementHashValue(ics,entry.getElementname()));
			element.setType(res.getType().toString());
			main.setType(res.getType().toString());
			storables.add(element);
			storables.add(main);
		} catch (IOException e) {
			throw new RuntimeException("Error serializing ElementCatalog entry "+res.getResourceId(),e);
		}
		return storables;
	}
	/**
	 * Example: element name Foo/Bar with URL spec Foo/Bar.jsp gives /ELEMENTS/JSP/Foo/Bar.jsp, and
	 * with Foo/Bar.xml gives /ELEMENTS/Foo/Bar.xml. The extension starts at the last dot, so a URL
	 * spec with no dot makes substring throw, and the jsp test is case-sensitive.
	 */
	private String _getStoragePath(IElementCatalogEntry entry) {
		String elementName = entry.getElementname();
		String extension = entry.getUrlSpec();
		String prefix = "/ELEMENTS/";
		extension = extension.substring(extension.lastIndexOf("."), extension.length());
		if(extension.endsWith("jsp")){
			prefix = "/ELEMENTS/JSP/";
		}
		return prefix+elementName+extension;
	}

	private String getElementHashValue(ICS ics, String rootelement) throws DataException{
		String hashval = "";
		try {
			ElementCatalogTable ec = new ElementCatalogTable(ics);
			IElementCatalogEntry entry = ec.getEntry(rootelement);
			String code = entry.getUrlFileData();
			// String.hashCode can be negative, so the value may start with a minus sign; any
			// failure, including an entry that is not found, is rethrown as DataException.
			hashval = String.valueOf(code.hashCode());
		} catch (Exception e) {
			throw new DataException(e);
		}
		return hashval;
	}
}

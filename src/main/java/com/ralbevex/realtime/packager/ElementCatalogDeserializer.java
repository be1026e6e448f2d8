/*
 * Rebuilds an element catalog entry from a key's storables. The storable whose _storable_type
 * contains .main.xml goes through the parent deserializer to become the entry. Any other
 * storable's content is read as text and attached as the entry's URL file data, and the result is
 * keyed by the element name.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.SimpleDeserializerImpl;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ElementCatalogDeserializer extends SimpleDeserializerImpl{
	
	

	@Override
	public ResourceData execute(List<?extends Storable> sts) throws DataException {
		
		IElementCatalogEntry entry=null;
		String fileData=null;
		for (Storable s:sts)
		{
			if (((String)s.getProperties().get("_storable_type")).indexOf(".main.xml")>-1)
		 	{
				entry = (IElementCatalogEntry) super.execute(Collections.singletonList(s)).getData();
 			}
			else
			{
				try {
					InputStream in=s.getInputStream();
					 // Decoded in the platform default charset; with several non-main storables,
					 // the last one read wins.
					 fileData=IOUtils.toString(in);
					 IOUtils.closeQuietly(in);
				} catch (IOException e) {
 					throw new RuntimeException("Error deserializing ElementCatalog entry " + entry,e);
				}

	 
			}
			
		}
		entry.setUrlFileData(fileData);
  		return new ResourceDataImpl<>(entry.getElementname(), ResourceType.ELEMENTCATALOG, entry);
	}

	/**
	 * Returns the same instance rather than a new one.
	 */
	@Override
	public Deserializer copy() {
		return this;
	}

}

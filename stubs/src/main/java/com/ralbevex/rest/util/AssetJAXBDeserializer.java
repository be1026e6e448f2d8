// Stand-in for the maker's REST library deserializer of asset data: reads back the XML AssetJAXBSerializer writes.
package com.ralbevex.rest.util;

import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * execute reads only the first storable whose _storable_type ends in .main.xml and throws
 * DataException when there is none. Attributes missing from the type definition are skipped. Each
 * value is restored by its class attribute: Date and Timestamp from epoch milliseconds, Long and
 * Integer parsed, anything else as text. copy carries the context over.
 */
public class AssetJAXBDeserializer implements Deserializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Reads the main storable's XML into asset data of the type's definition. */
	public ResourceData execute(List<? extends Storable> storables) throws DataException {
		for (Storable s : storables) {
			String st = (String) s.getProperties().get("_storable_type");
			if (st == null || !st.endsWith(".main.xml")) {
				continue;
			}
			try {
				InputStream in = s.getInputStream();
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				in.close();
				Element asset = doc.getDocumentElement();
				AssetIdImpl aid = new AssetIdImpl(asset.getAttribute("type"), Long.parseLong(asset.getAttribute("id")));
				AssetDataImpl data = new AssetDataImpl(aid);
				data = new AssetDataImpl(aid, data.getAssetTypeDef());
				NodeList attrs = asset.getElementsByTagName("attribute");
				for (int i = 0; i < attrs.getLength(); i++) {
					Element attr = (Element) attrs.item(i);
					AttributeData a = data.getAttributeData(attr.getAttribute("name"));
					if (a == null) {
						continue;
					}
					List<Object> values = new ArrayList<Object>();
					NodeList vs = attr.getElementsByTagName("value");
					for (int j = 0; j < vs.getLength(); j++) {
						Element v = (Element) vs.item(j);
						values.add(value(v.getAttribute("class"), v.getTextContent()));
					}
					a.setDataAsList(values);
				}
				return new ResourceDataImpl<Object, Object>(aid, ResourceType.ASSETDATA, data);
			} catch (Exception e) {
				throw new DataException(e);
			}
		}
		throw new DataException("no asset in the storables");
	}

	private static Object value(String cls, String text) {
		if (Date.class.getName().equals(cls) || java.sql.Timestamp.class.getName().equals(cls)) {
			return new Date(Long.parseLong(text));
		} else if (Long.class.getName().equals(cls)) {
			return Long.valueOf(text);
		} else if (Integer.class.getName().equals(cls)) {
			return Integer.valueOf(text);
		}
		return text;
	}

	public Deserializer copy() {
		Deserializer d = new AssetJAXBDeserializer();
		d.setContext(context);
		return d;
	}
}

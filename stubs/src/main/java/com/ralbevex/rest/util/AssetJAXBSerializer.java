// Stand-in for the maker's REST library serializer of asset data: writes an asset's attributes as plain XML.
package com.ralbevex.rest.util;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.site.Publication;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * execute writes one storable: an asset root holding type and id, with a value element for each
 * non-null value, tagged with its class name and holding Dates as epoch milliseconds. Publist
 * values are mapped through the site id-to-name table from Publication.List and joined with
 * commas, keeping unknown ids as they are, so ids 5 and 7, with 5 named A, give "A,7". The
 * storable is named after the name attribute, else the id, plus .main.xml, and any failure becomes
 * a DataException.
 */
public class AssetJAXBSerializer implements Serializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The name of each site by its id; the storable names an asset's sites by name. */
	private Map<String, String> siteNames() throws DataException {
		Map<String, String> names = new HashMap<String, String>();
		IList pubs = Publication.List(Util.getICS(context), new FTValList(), null);
		for (int i = 1; pubs != null && i <= pubs.numRows(); i++) {
			pubs.moveTo(i);
			try {
				names.put(pubs.getValue("id"), pubs.getValue("name"));
			} catch (NoSuchFieldException e) {
				throw new DataException(e);
			}
		}
		return names;
	}

	/** One main storable: the asset as XML, with its site names and updated date as properties. */
	public List<Storable> execute(ResourceData res) throws DataException {
		AssetData data = (AssetData) res.getData();
		AssetId aid = data.getAssetId();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element asset = doc.createElement("asset");
			asset.setAttribute("type", aid.getType());
			asset.setAttribute("id", String.valueOf(aid.getId()));
			doc.appendChild(asset);
			Map<String, String> siteNames = siteNames();
			StringBuilder sites = new StringBuilder();
			for (AttributeData a : data.getAttributeData()) {
				Element attr = doc.createElement("attribute");
				attr.setAttribute("name", a.getAttributeName());
				for (Object v : a.getDataAsList()) {
					if (v == null) {
						continue;
					}
					Element value = doc.createElement("value");
					value.setAttribute("class", v.getClass().getName());
					value.setTextContent(v instanceof Date ? String.valueOf(((Date) v).getTime()) : String.valueOf(v));
					attr.appendChild(value);
					if ("Publist".equalsIgnoreCase(a.getAttributeName())) {
						String site = siteNames.get(String.valueOf(v));
						sites.append(sites.length() > 0 ? "," : "").append(site == null ? v : site);
					}
				}
				asset.appendChild(attr);
			}
			Storable s = new StorableImpl();
			s.setType(res.getType().toString());
			s.setFormat("UTF-8");
			AttributeData name = data.getAttributeData("name");
			String base = name == null || name.getData() == null ? String.valueOf(aid.getId()) : String.valueOf(name.getData());
			s.getProperties().put("_storable_type", base + ".main.xml");
			s.getProperties().put("sites", sites.toString());
			AttributeData updated = data.getAttributeData("updateddate");
			if (updated != null && updated.getData() instanceof Date) {
				s.getProperties().put("_updateddate", updated.getData());
			}
			OutputStream out = s.getOutputStream();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
			out.close();
			return Collections.singletonList(s);
		} catch (Exception e) {
			throw new DataException(e);
		}
	}
}

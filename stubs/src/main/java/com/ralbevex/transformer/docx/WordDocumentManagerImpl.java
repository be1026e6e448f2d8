// Stand-in for the maker's .docx reader: reads a Word (.docx) file as the zip of XML parts it is, giving its custom
// properties (docProps/custom.xml) and the text inside each bookmark (word/document.xml). Embedded images are not
// extracted (the transformer.imgurl / transformer.imgdir settings are kept but unused).
package com.ralbevex.transformer.docx;

import com.ralbevex.transformer.common.WordDocument;
import com.ralbevex.transformer.common.WordDocumentManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * readDocument only checks that the path is a regular file. Each map is read from the zip when it
 * is asked for, through part, which opens and closes the zip on each call and gives null for a
 * missing entry, so that map comes back empty. In walk, a text run inside overlapping bookmarks is
 * appended to each open one, and a later bookmarkStart with a name already seen starts that name's
 * text again.
 */
public class WordDocumentManagerImpl implements WordDocumentManager {

	private final Properties settings;

	public WordDocumentManagerImpl(Properties settings) {
		this.settings = settings;
	}

	public WordDocument readDocument(String fileName) throws Exception {
		final File file = new File(fileName);
		if (!file.isFile()) {
			throw new java.io.FileNotFoundException(fileName);
		}
		return new WordDocument() {
			public Map<String, String> readCustomProperties() throws Exception {
				Map<String, String> ret = new LinkedHashMap<String, String>();
				Document doc = part(file, "docProps/custom.xml");
				if (doc != null) {
					NodeList props = doc.getElementsByTagNameNS("*", "property");
					for (int i = 0; i < props.getLength(); i++) {
						Element p = (Element) props.item(i);
						ret.put(p.getAttribute("name"), p.getTextContent());
					}
				}
				return ret;
			}

			public Map<String, String> readBookMarks() throws Exception {
				Map<String, String> ret = new LinkedHashMap<String, String>();
				Document doc = part(file, "word/document.xml");
				if (doc != null) {
					Map<String, String> open = new HashMap<String, String>();
					Map<String, StringBuilder> text = new LinkedHashMap<String, StringBuilder>();
					walk(doc.getDocumentElement(), open, text);
					for (Map.Entry<String, StringBuilder> e : text.entrySet()) {
						ret.put(e.getKey(), e.getValue().toString());
					}
				}
				return ret;
			}
		};
	}

	/** Collects the text runs (w:t) met while each bookmark (w:bookmarkStart .. w:bookmarkEnd of one w:id) is open. */
	private static void walk(Node n, Map<String, String> open, Map<String, StringBuilder> text) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) c;
			String local = e.getLocalName();
			if ("bookmarkStart".equals(local)) {
				String name = e.getAttributeNS(e.getNamespaceURI(), "name");
				open.put(e.getAttributeNS(e.getNamespaceURI(), "id"), name);
				text.put(name, new StringBuilder());
			} else if ("bookmarkEnd".equals(local)) {
				open.remove(e.getAttributeNS(e.getNamespaceURI(), "id"));
			} else if ("t".equals(local)) {
				for (String name : open.values()) {
					text.get(name).append(e.getTextContent());
				}
			} else {
				walk(e, open, text);
			}
		}
	}

	/** All text runs of a .docx, a paragraph a line. */
	public static String readText(File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		Document doc = part(file, "word/document.xml");
		if (doc != null) {
			NodeList paras = doc.getElementsByTagNameNS("*", "p");
			for (int i = 0; i < paras.getLength(); i++) {
				NodeList runs = ((Element) paras.item(i)).getElementsByTagNameNS("*", "t");
				for (int j = 0; j < runs.getLength(); j++) {
					sb.append(runs.item(j).getTextContent());
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static Document part(File file, String name) throws Exception {
		ZipFile zip = new ZipFile(file);
		try {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				return null;
			}
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			InputStream in = zip.getInputStream(entry);
			try {
				return f.newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}

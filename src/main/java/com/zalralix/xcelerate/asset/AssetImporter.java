package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.framework.util.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This small class contains the logic to import an asset from the XML that AssetExporter.Export
 * writes: each attribute the asset type's inspect knows is set back into the variables
 * prefix:attribute as the export read them (arrays as :0, :1 ... and :Total, struct fields as
 * :field, asset references with _type, files with _file and _folder, lists registered under the
 * variable's name), and the asset then gathers them.
 */
final class AssetImporter {

    private final ICS ics;
    private final Asset asset;

    /**
     * To manage log messages
     */
    Log log = Asset.getLog();

    /**
     * @param ics The ICS Container from WE framework
     * @param asset The asset to fill.
     */
    AssetImporter(final ICS ics, final Asset asset) {
        this.ics = ics;
        this.asset = asset;
    }

    /**
     * Imports an asset from XML, read from a file or from a string.
     *
     * @param subType The subtype to give the asset; when null, the document's subtype, if any
     * @param prefix The prefix of the variables the attribute values are set in
     * @param xml The XML to import, when <code>filespec</code> is null
     * @param inspectResults The FTValList from an Inspect call. If null, Inspect is called here
     * @param pubid The publication the inspect is made for
     * @param filespec The file holding the XML, or null
     * @param readAttrValue Whether the contents of file and binary attributes are read
     * @return <code>true</code> if the asset was imported, <code>false</code> otherwise; if false,
     * an explanation is logged and the errno set.
     */
    boolean Import(String subType, final String prefix, final String xml,
            final FTValList inspectResults, final Long pubid, final String filespec,
            final boolean readAttrValue) {
        try {
            final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document doc = (filespec != null)
                    ? builder.parse(new File(Utilities.osSafeSpec(filespec)))
                    : builder.parse(new InputSource(new StringReader(xml)));

            final Element assetElement = _findAsset(doc.getDocumentElement());
            if (assetElement == null) {
                final String msg = "Asset.Import: no asset element in the document";
                log.error(msg);
                ErrorCode.Set(ics, -100, msg);
                return false;
            }
            if (subType == null) {
                subType = _attribute(assetElement, "subtype");
            }
            if (subType != null && subType.length() > 0) {
                asset.SetSubtype(ics, subType);
            }

            final FTValList fields = inspectResults != null ? inspectResults
                    : Asset.callInspect(ics, asset.getAssetType(ics).getStorageName(),
                    asset.getSubtype(ics), /* attributes */null, pubid);
            if (fields == null) {
                log.error("Asset.Import: no inspect for the asset, errno " + ics.GetErrno());
                return false;
            }

            // Only the attributes the type knows are set and gathered.
            final FTValList gathered = new FTValList();
            for (Element attr : _children(assetElement)) {
                final String name = attr.getAttribute("name");
                if (!"attribute".equalsIgnoreCase(attr.getTagName())
                        || fields.getValString(name) == null) {
                    continue;
                }
                final List<Element> value = _children(attr);
                if (!value.isEmpty()) {
                    _importValue(value.get(0), prefix + ":" + name, readAttrValue);
                }
                gathered.setValString(name, name);
            }
            asset.Gather(ics, prefix, false, gathered);
            return true;
        } catch (IOException e) {
            final String msg = "Asset.Import io exception " + e;
            log.error(msg, e);
            ErrorCode.Set(ics, -301, msg);
        } catch (Exception e) {
            final String msg = "Asset.Import exception " + e;
            log.error(msg, e);
            ErrorCode.Set(ics, -100, msg);
        }
        return false;
    }

    /**
     * Sets one value element into the variable varname, the way the export read it.
     */
    private void _importValue(final Element e, final String varname, final boolean readAttrValue) {
        final String tag = e.getTagName();
        if (tag.equals("string") || tag.equals("integer") || tag.equals("decimal")
                || tag.equals("date")) {
            ics.SetVar(varname, _value(e));
        } else if (tag.equals("assetreference")) {
            ics.SetVar(varname + "_type", e.getAttribute("type"));
            ics.SetVar(varname, _value(e));
        } else if (tag.equals("binary")) {
            if (readAttrValue) {
                ics.SetVar(varname, new FTVAL(FTVAL.BLOB, _decode(_value(e))));
            }
        } else if (tag.equals("file")) {
            // name is folder/file, as the export joins them; the folder may be absent.
            final String spec = e.getAttribute("name");
            final int slash = spec.lastIndexOf('/');
            ics.SetVar(varname + "_folder", slash < 0 ? "" : spec.substring(0, slash));
            ics.SetVar(varname + "_file", spec.substring(slash + 1));
            if (readAttrValue) {
                ics.SetVar(varname, new FTVAL(FTVAL.BLOB, _decode(e.getTextContent())));
            }
        } else if (tag.equals("array")) {
            final List<Element> members = _children(e);
            for (int i = 0; i < members.size(); i++) {
                _importValue(members.get(i), varname + ":" + i, readAttrValue);
            }
            ics.SetVar(varname + ":" + "Total", members.size());
        } else if (tag.equals("struct")) {
            for (Element field : _children(e)) {
                final List<Element> value = _children(field);
                if (!value.isEmpty()) {
                    _importValue(value.get(0), varname + ":" + field.getAttribute("name"),
                            readAttrValue);
                }
            }
        } else if (tag.equals("list")) {
            _importList(e, varname);
        } else {
            log.error("Asset.Import error: can not understand type " + tag + " of " + varname);
        }
    }

    /**
     * Registers a list under varname: one column per column name the rows carry, one row per
     * row element. An asset reference column holds the id, as the exported list did.
     */
    private void _importList(final Element e, final String varname) {
        final List<Element> rows = _children(e);
        final List<String> columns = new ArrayList<String>();
        for (Element row : rows) {
            for (Element column : _children(row)) {
                if (!columns.contains(column.getAttribute("name"))) {
                    columns.add(column.getAttribute("name"));
                }
            }
        }
        final StringBuilder names = new StringBuilder();
        for (String column : columns) {
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(column);
        }
        final IListObject list = ListObjectFactory.newListObject();
        list.setColumns(names.toString());
        for (Element row : rows) {
            list.startNewRow();
            for (Element column : _children(row)) {
                final List<Element> value = _children(column);
                list.setColumnValue(column.getAttribute("name"),
                        value.isEmpty() ? "" : _value(value.get(0)));
            }
        }
        ics.RegisterList(varname, list.getList());
    }

    /**
     * The asset element: the document element itself or its first child of that name, whatever
     * the case.
     */
    private static Element _findAsset(final Element root) {
        if ("asset".equalsIgnoreCase(root.getTagName())) {
            return root;
        }
        for (Element child : _children(root)) {
            if ("asset".equalsIgnoreCase(child.getTagName())) {
                return child;
            }
        }
        return null;
    }

    /** the attribute, found whatever the case of its name; null when absent */
    private static String _attribute(final Element e, final String name) {
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            final Node a = e.getAttributes().item(i);
            if (name.equalsIgnoreCase(a.getNodeName())) {
                return a.getNodeValue();
            }
        }
        return null;
    }

    /** a simple value: the value attribute when written that way, else the content */
    private static String _value(final Element e) {
        return e.hasAttribute("value") ? e.getAttribute("value") : e.getTextContent();
    }

    private static List<Element> _children(final Element e) {
        final List<Element> result = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /**
     * Decodes the export's Base64. The export encodes a file in 16 KB pieces, each padded on its
     * own, so the text is decoded piece by piece, a piece ending at its padding.
     */
    private static byte[] _decode(final String text) {
        final StringBuilder clean = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                clean.append(c);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = 0;
        for (int q = 0; q + 4 <= clean.length(); q += 4) {
            if (clean.charAt(q + 3) == '=' || q + 4 == clean.length()) {
                final byte[] piece = java.util.Base64.getDecoder().decode(clean.substring(start, q + 4));
                out.write(piece, 0, piece.length);
                start = q + 4;
            }
        }
        return out.toByteArray();
    }
}

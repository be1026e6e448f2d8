package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.basic.seed.Misc;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.util.Base64;
import com.zalralix.xcelerate.util.TextTo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import org.apache.commons.logging.Log;

/**
 * This small class contains the logic to export an asset, either as XML
 * (to a file or to a variable), as lists or in XSD schema form.
 * <p>The export methods accept the contents of an inspect; if none is given,
 * the inspect is called here.
 */
final class AssetExporter {

    private final Asset asset;
    private int inspectIndex = 0;

    /**
     * To manage log messages
     */
    Log log = Asset.getLog();

    /**
     * Default constructor
     *
     * @param asset The asset to export. This parameter is needed as there are
     * calls to the underlying asset to find out types, IDs, etc.
     */
    AssetExporter(final Asset asset) {
        this.asset = asset;
    }

    /**
     * Exports an asset as XML, either to a file or to a variable.
     *
     * @param ics The ICS Container from WE framework
     * @param prefix The prefix of the variables holding the attribute values
     * @param inpectResults The FTValList from an Inspect call. If null, then
     * will be called Inspect here
     * @param filespec The file to write the exported asset to or null for
     * memory
     * @param varname Variable name where to store exported data if
     * <code>filespec</code> is null.
     * @param writeAttrValue Whether simple values are written as a
     * <code>value</code> attribute instead of element content
     * @return <code>true</code> if the exportation was done,
     * <code>false</code> otherwise. If false, an explanation will be logged.
     */
    boolean Export(final ICS ics, final String prefix,
            FTValList inpectResults, String filespec, String varname,
            boolean writeAttrValue) {
        boolean bExported = false;
        boolean bUsingStringWriter = false;
        Writer output = null;

        try {
            if (filespec != null) {
                filespec = Utilities.osSafeSpec(filespec);

                String parentdir = new File(filespec).getParent();
                if (null != parentdir) {
                    Utilities.ensureFolder(parentdir);
                }
                output = new BufferedWriter(new FileWriter(filespec));
            } else {
                output = new StringWriter();
                bUsingStringWriter = true;
            }

            String subtype = ics.GetVar(prefix + ":" + "subtype");
            if (subtype == null || subtype.length() == 0) {
                subtype = asset.getSubtype(ics);
            }

            final FTValList fields = inpectResults != null ? inpectResults
                    : Asset.callInspect(ics, asset.getAssetType(ics).
                    getStorageName(), subtype, /* attributes */null, /* pubid */
                    null);
            if (fields != null) {
                // Write the header
                output.write("<?xml version=\"1.0\"?>\r\n");
                output.write("<document>\r\n");

                output.write("<asset id=\""
                        + this.asset.GetObjectId().toString() + "\"");
                output.write(" type=\"" + asset.getAssetType(ics).
                        getStorageName() + "\"");
                final String stype = this.asset.getSubtype(ics);
                if (stype != null && stype.length() > 0) {
                    output.write(" subtype=\"" + this.asset.getSubtype(ics) + "\"");
                }
                output.write(">\r\n");

                // Loop through the attributes processing them
                Enumeration theKeys = fields.keys();
                while (theKeys.hasMoreElements()) {
                    final String assetattr = (String) theKeys.nextElement();
                    final String fieldattributes = fields.getValString(assetattr);
                    this.inspectIndex = 0;

                    if (fieldattributes != null) {
                        final String[] tokens = 
                                InspectTokenizer.tokenizeString(fieldattributes);
                        // TODO: move to the inspect tokenizer
                        // TODO: don't assume position
                        if (tokens[this.inspectIndex++].equals("=")) {
                            // Skip name
                            this.inspectIndex++;
                            // Skip b_page
                            this.inspectIndex++;
                        }
                        // Skip the attribute type token
                        this.inspectIndex++;

                        final int saveinspectIndex = this.inspectIndex;
                        final boolean bHasAttribute = _hasDataForExport(ics,
                                tokens, prefix + ":" + assetattr);

                        if (bHasAttribute) {
                            output.write("<attribute name=\"" + assetattr + "\">");
                            this.inspectIndex = saveinspectIndex;
                            _exportAttributeForExport(ics, tokens, prefix + ":"
                                    + assetattr, output, writeAttrValue);

                            output.write("</attribute>\r\n");
                        }
                    }
                }
                output.write("</asset>\r\n");
                output.write("</document>");
            }
            output.close();
            if (bUsingStringWriter && varname != null) {
                ics.SetVar(varname, output.toString());
            }

            output = null;
            // Signal the calling function that the exportation was successful
            bExported = true;
        } catch (IOException e) {
            String msg = "Asset.Export io exception " + e;
            log.error(msg, e);
            ErrorCode.Set(ics, -301, msg);
        } catch (Exception e) {
            String msg = "Asset.Export exception " + e;
            log.error(msg, e);
            ErrorCode.Set(ics, -100, msg);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    log.error("Failure closing writer in asset.export", e);
                }
            }
        }
        return bExported;
    }

    private boolean _hasDataForExport(final ICS ics, final String[] tokens,
            final String varname) {
        boolean bHasAttribute = false;

        final String fieldtype = tokens[this.inspectIndex++];
        String value = null;

        if (fieldtype.equals("string")) {
            value = ics.GetVar(varname);
            bHasAttribute = (value == null || value.length() == 0) ? false : true;
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("int")) {
            value = ics.GetVar(varname);
            bHasAttribute = (value == null || value.length() == 0) ? false : true;
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("float")) {
            value = ics.GetVar(varname);
            bHasAttribute = (value == null || value.length() == 0) ? false : true;
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("date")) {
            value = ics.GetVar(varname);
            bHasAttribute = (value == null || value.length() == 0) ? false : true;
        } else if (fieldtype.equals("file")) {

            value = ics.GetVar(varname + "_file");
            bHasAttribute = (value == null || value.length() == 0) ? false : true;
        } else if (fieldtype.equals("binary")) {
            byte[] binaryvalue = ics.GetBin(varname);
            bHasAttribute = (binaryvalue == null) ? false : true;
        } else if (fieldtype.equals("assetreference")) {
            value = ics.GetVar(varname);
            bHasAttribute = (value == null || value.length() == 0) ? false : true;
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("array")) {
            // Move over optional type flag.
            this.inspectIndex++;
            // Remember where this array was defined
            final int beginningIndex = this.inspectIndex;
            // The count is in the hash table that the unravel filled
            final Integer num = TextTo.anInteger(ics.GetVar(varname
                    + ":" + "Total"));
            int count = (num == null) ? 0 : num.intValue();
            int member = 0;

            // Collect a element from the array
            for (; count > 0; count--, member++) {
                // Reset to start of array element in inspect
                this.inspectIndex = beginningIndex;
                final Integer counter = new Integer(member);
                bHasAttribute = bHasAttribute || _hasDataForExport(ics, tokens,
                        varname + ":" + counter.toString());
            }
        } else if (fieldtype.equals("struct")) {
            // Move over optional type flag.
            this.inspectIndex++;
            String fieldname = null;

            while (this.inspectIndex < tokens.length) {
                fieldname = tokens[this.inspectIndex++];

                this.inspectIndex += 2;
                bHasAttribute = bHasAttribute || _hasDataForExport(ics, tokens,
                        varname + ":" + fieldname);

                // If there is another element in the struct
                if (this.inspectIndex >= tokens.length
                        || tokens[this.inspectIndex++].equals("]")) {
                    break;
                }
            }
        } else if (fieldtype.equals("list")) {
            try {
                // Move over optional type flag.
                this.inspectIndex++;

                this.inspectIndex++;
                // Remember where the list definition begins
                final int beginningIndex = this.inspectIndex;
                final IList list = ics.GetList(varname);
                boolean bListHasData = false;

                if (list != null && list.hasData()) {
                    String listvalue = null;
                    String coltype = null;
                    String colname = null;
                    boolean bRowHasData = false;

                    // Loop though the rows
                    do {
                        // Reset at the beginning of the list description
                        this.inspectIndex = beginningIndex;

                        // Loop through the columns
                        while (this.inspectIndex < tokens.length) {
                            colname = tokens[this.inspectIndex++];
                            listvalue = list.getValue(colname);

                            this.inspectIndex++; // skip sort
                            this.inspectIndex++; // skip null
                            coltype = tokens[this.inspectIndex++];

                            // This way we have "hasData" in the list
                            if (listvalue != null && listvalue.length() > 0) {
                                bRowHasData = true;
                            }

                            _skipToNextType(coltype, tokens);

                            this.inspectIndex++; // skip null
                        }
                        // If have data at the moment, you don't need to check
                        // more.
                        if (bRowHasData) {
                            bListHasData = true;
                            break;
                        }

                    } while (list.moveToRow(1, 0));

                    bHasAttribute = bListHasData;
                }
            } catch (NoSuchFieldException e) {
                log.error(e, e);
            }
        } else if (fieldtype.equals("ruleset")) {
            _skipToNextType(fieldtype, tokens);
        }
        return bHasAttribute;
    }

    private String _exportAttributeForExport(final ICS ics,
            final String[] tokens, final String varname, final Writer output,
            final boolean writeAttrValue) throws IOException {
        String result = null;

        final String fieldtype = tokens[this.inspectIndex++];
        String value = null;

        if (fieldtype.equals("string")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                output.write(_exportSimpleTypeForExport(0, ics.GetVar(varname),
                        writeAttrValue));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("int")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                output.write(_exportSimpleTypeForExport(1, ics.GetVar(varname),
                        writeAttrValue));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("float")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                output.write(_exportSimpleTypeForExport(2, ics.GetVar(varname),
                        writeAttrValue));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("date")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                output.write(_exportSimpleTypeForExport(3, ics.GetVar(varname),
                        writeAttrValue));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
        } else if (fieldtype.equals("file")) {
            value = ics.GetVar(varname + "_file");
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                output.write("<file name=\"");
                String folder = ics.GetVar(varname + "_folder");
                if (folder != null && folder.length() > 0) {
                    output.write(folder + "/");
                }
                output.write(Utilities.fileFromSpec(ics.GetVar(varname + "_file"))
                        + "\">\r\n");
                InputStream input;
                try {
                    input = ics.GetCgi(varname).getStream();
                } catch (Exception e) {
                    final IOException ex = new IOException(
                            "Failure getting stream on cgi param " 
                            + varname + "':" + e.
                            toString());

                    ex.setStackTrace(e.getStackTrace());
                    throw ex;
                }
                if (input != null) {
                    output.write("<![CDATA[");
                    try {
                        final byte[] data = new byte[16384];
                        int amt;
                        while (true) {
                            amt = input.read(data);
                            if (amt == -1) {
                                output.write("]]>");
                                break;
                            }
                            output.write(Base64.encode(data, 0, amt));
                        }
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                } else if (ics.GetVar(varname) != null) {
                    output.write("<![CDATA[" + ics.GetVar(varname) + "]]>\r\n");
                }

                output.write("</file>\r\n");
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "," 
                    + varname + "_file");
        } else if (fieldtype.equals("binary")) {
            byte[] binaryvalue = ics.GetBin(varname);
            final boolean bHasAttribute = (binaryvalue == null) ? false : true;
            if (bHasAttribute) {

                output.write(_exportSimpleTypeForExport(5, Base64.encode(binaryvalue),
                        writeAttrValue));
            }
            log.debug("ASSET:EXPORT get binary variable, " + varname);
        } else if (fieldtype.equals("assetreference")) {
            final String assettypevar = varname + "_type";
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                final String assettype = ics.GetVar(assettypevar);
                output.write(_exportSimpleTypeForExport(4, assettype + ","
                        + value, writeAttrValue));
            }
            log.debug("ASSET:EXPORT get variable, " + assettypevar + ","
                    + varname + "(" + ics.GetVar(assettypevar) + ","
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("array")) {
            // Move over optional type flag.
            this.inspectIndex++;
            // Remember where this array was defined
            final int beginningIndex = this.inspectIndex;
            // The count is in the hash table that the unravel filled
            final Integer num = TextTo.anInteger(ics.GetVar(varname
                    + ":" + "Total"));
            int count = (num == null) ? 0 : num.intValue();

            if (count > 0) {
                output.write("<array>\r\n");
                for (int member = 0; count > 0; count--, member++) {
                    // Reset to start of array element in inspect
                    this.inspectIndex = beginningIndex;
                    final Integer counter = member;
                    _exportAttributeForExport(ics, tokens,
                            (varname + ":" + counter.toString()), output,
                            writeAttrValue);
                }
                output.write("</array>\r\n");
            }
        } else if (fieldtype.equals("struct")) {
            // Move over optional type flag.
            this.inspectIndex++;
            String fieldname = null;
            output.write("<struct>\r\n");

            while (this.inspectIndex < tokens.length) {
                fieldname = tokens[this.inspectIndex++];
                this.inspectIndex += 2;

                final int saveinspectIndex = this.inspectIndex;

                if (_hasDataForExport(ics, tokens, varname + ":" + fieldname)) {
                    output.write("<field name=\"" + fieldname + "\">");
                    this.inspectIndex = saveinspectIndex;
                    _exportAttributeForExport(ics, tokens,
                            varname + ":" + fieldname, output, writeAttrValue);
                    output.write("</field>\r\n");
                }
                // If there is another element in the struct
                if (this.inspectIndex >= tokens.length
                        || tokens[this.inspectIndex++].equals("]")) {
                    break;
                }
            }
            output.write("</struct>\r\n");
        } else if (fieldtype.equals("list")) {
            try {
                // Move over optional type flag.
                this.inspectIndex++;

                this.inspectIndex++;
                // Remember where the list definition begins
                final int beginningIndex = this.inspectIndex;
                final IList list = ics.GetList(varname);
                boolean bListHasData = false;

                final boolean bHasAttribute = (list != null && list.hasData())
                        ? true : false;
                if (bHasAttribute) {
                    final StringBuffer listBuffer = new StringBuffer();
                    listBuffer.append("<list>");
                    String listvalue = null;
                    String coltype = null;
                    String assettype = null;
                    String colname = null;
                    boolean bRowHasData = false;

                    // Loop though the rows
                    do {
                        // Reset at the beginning of the list description
                        this.inspectIndex = beginningIndex;
                        String rowresult = "<row>\r\n";

                        // Loop through the columns
                        while (this.inspectIndex < tokens.length) {
                            colname = tokens[this.inspectIndex++];
                            listvalue = list.getValue(colname);

                            this.inspectIndex++; // skip sort
                            this.inspectIndex++; // skip null
                            coltype = tokens[this.inspectIndex++];

                            // This way we have "hasData" in the list
                            if (listvalue != null && listvalue.length() > 0) {
                                bRowHasData = true;
                                rowresult = rowresult + "<column name=\""
                                        + colname + "\">";
                                if (coltype.equals("string")) {
                                    rowresult = rowresult
                                            + _exportSimpleTypeForExport(0,
                                            listvalue, writeAttrValue);
                                } else if (coltype.equals("int")) {
                                    rowresult = rowresult
                                            + _exportSimpleTypeForExport(1,
                                            listvalue, writeAttrValue);
                                } else if (coltype.equals("float")) {
                                    rowresult = rowresult
                                            + _exportSimpleTypeForExport(2,
                                            listvalue, writeAttrValue);
                                } else if (coltype.equals("date")) {
                                    rowresult = rowresult
                                            + _exportSimpleTypeForExport(3,
                                            listvalue, writeAttrValue);
                                } else if (coltype.equals("assetreference")) {
                                    assettype = null;
                                    final String qualifier = tokens[this.inspectIndex];
                                    if (qualifier.equals("types")) {
                                        assettype = tokens[this.inspectIndex
                                                + 2];
                                    } else if (qualifier.equals("type")) {
                                        assettype = tokens[this.inspectIndex];
                                    }
                                    listvalue = assettype + ","
                                            + list.getValue(colname);
                                    rowresult = rowresult
                                            + _exportSimpleTypeForExport(4,
                                            listvalue, writeAttrValue);
                                } else {
                                    log.warn("ASSET.EXPORT unsupported field type in list, "
                                            + varname
                                            + ", column "
                                            + colname
                                            + " type=" + coltype);
                                }
                                log.debug("ASSET:EXPORT get variable from list, "
                                        + varname + ", column "
                                        + colname + "(" + listvalue + ")");
                                rowresult = rowresult + "</column>\r\n";
                            }

                            _skipToNextType(coltype, tokens);

                            this.inspectIndex++; // skip null
                        }

                        // If have data at the moment write the row and keep
                        // checking for next.
                        if (bRowHasData) {
                            listBuffer.append(rowresult + "</row>\r\n");
                            bRowHasData = false;
                            bListHasData = true;
                        }

                    } while (list.moveToRow(1, 0));

                    if (bListHasData) {
                        output.write(listBuffer.toString() + "</list>\r\n");
                    }
                }
            } catch (NoSuchFieldException e) {
                log.error(e, e);
            }
            log.debug("ASSET:EXPORT get list, " + varname);
        } else if (fieldtype.equals("ruleset")) {
            _skipToNextType(fieldtype, tokens);
        } else {
            log.error("ASSET._exportAttributeForExportInXSDSchema error: can not understand type "
                    + fieldtype);
        }
        return result;
    }

    /**
     * Export a simple type value as an XML element.
     *
     * This method assumes that the value of the variable is set properly.<br>
     * Some checks should be first done, eg. : the variable has data,
     * assetreference's type exists...
     */
    private String _exportSimpleTypeForExport(final int simpletype,
            String data, final boolean writeAttrValue) {
        String result = null;

        switch (simpletype) {
            case 0:
                // Check for illegal XML chars and convert it to XML entity
                // references
                final String escapedData =
                        _convertIllegalCharsInStringToXmlEntityReferences(data);

                if (writeAttrValue) {
                    result = "<string value=\"" + escapedData + "\"/>";
                } else {
                    result = "<string>" + escapedData + "</string>";
                }
                break;
            case 1:
                if (writeAttrValue) {
                    result = "<integer value=\"" + data + "\"/>";
                } else {
                    result = "<integer>" + data + "</integer>";
                }
                break;
            case 2:
                if (writeAttrValue) {
                    result = "<decimal value=\"" + data + "\"/>";
                } else {
                    result = "<decimal>" + data + "</decimal>";
                }
                break;
            case 3:
                if (writeAttrValue) {
                    result = "<date value=\"" + data + "\"/>";
                } else {
                    result = "<date>" + data + "</date>";
                }
                break;
            case 4:
                final String assettype = data.substring(0, data.indexOf(","));
                final String id = data.substring(data.indexOf(",") + 1,
                        data.length());

                if (writeAttrValue) {
                    result = "<assetreference type=\"" + assettype
                            + "\" value=\"" + id + "\"/>";
                } else {
                    result = "<assetreference type=\"" + assettype + "\">" + id
                            + "</assetreference>";
                }
                break;
            case 5:
                if (writeAttrValue) {
                    result = "<binary value=\"" + data + "\"/>";
                } else {
                    result = "<binary>" + data + "</binary>";
                }
                break;
            default:
                // Unknown types produce no output
                break;
        }
        return result;
    }

    private String _convertIllegalCharsInStringToXmlEntityReferences(final String data) {
        final char[] src = data.toCharArray();
        // Buffer length is 2 times string length in case all characters 
        // from string must be converted
        final StringBuffer dest = new StringBuffer(src.length * 2);

        for (char aSrc : src) {
            if ((aSrc >= '\u0020' && aSrc <= '\u007F' && aSrc != '\u003C'
                    && aSrc != '\u003E' && aSrc != '\"' && aSrc != '\u0026')) {
                dest.append(aSrc);
            } else {
                final int code = aSrc;
                dest.append("&#").append(code).append(";");
            }
        }
        return dest.toString();
    }

    /**
     * Exports an asset to Lists.
     * <p>
     * The returned array holds
     *     <ol>
     * <li>List of string attributes and flattening of embedded objects<br>
     * <li>List of binaries<br>
     * <li>List of embedded lists, registered in ICS under generated ids<br>
     * </ol>
     *
     * @param ics The ICS Container from WE framework
     * @param subtype The name of the subtype used for the inspection. If null,
     * the subtype of the asset is used.
     * @param prefix The name of the prefix we will use to rewrite some keys.
     * @param inpectResults The FTValList from an Inspect call. If null, then
     * will be called Inspect here
     * @param pubid The PubId we will use for inspection
     * @param listPrefix A prefix for mapping the keys of the main list
     *
     * @return An array of Misc.Lists containing string attributes, binaries and
     * embedded lists respectively
     */
    IList[] ExportInLists(final ICS ics, final String subtype,
            final String prefix, FTValList inpectResults, final Long pubid,
            final String listPrefix) {
        final IList[] lists = new IList[3];
        final IListObject[] listObjArray = {ListObjectFactory.newListObject(),
            ListObjectFactory.newListObject(),
            ListObjectFactory.newListObject()};
        listObjArray[0].setColumns("name,value");
        listObjArray[1].setColumns("name,value");
        listObjArray[2].setColumns("name,uid");

        final FTValList fields = inpectResults != null ? inpectResults
                : Asset.callInspect(ics, asset.getAssetType(ics).getStorageName(),
                        subtype == null ? asset.getSubtype(ics) : subtype,
                        null, pubid);
        if (fields != null) {
            // Write the header: this is the asset you're processing
            listObjArray[0].startNewRow();
            listObjArray[0].setColumnValue(0, "id");
            listObjArray[0].setColumnValue(1,
                    _convertIllegalCharsInStringToXmlEntityReferences(
                    asset.GetObjectId().toString()));
            final String stype = asset.getSubtype(ics);
            if (stype != null && stype.length() > 0) {
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, "subtype");
                listObjArray[0].setColumnValue(
                        1, _convertIllegalCharsInStringToXmlEntityReferences(
                        asset.getSubtype(ics)));
            }

            // Loop through the attributes processing them
            for (final Enumeration theKeys = fields.keys(); theKeys.
                    hasMoreElements();) {
                final String assetattr = (String) theKeys.nextElement();
                final String fieldattributes = fields.getValString(assetattr);
                if (fieldattributes != null) {
                    this.inspectIndex = 0;
                    final String[] tokens =
                            InspectTokenizer.tokenizeString(fieldattributes);
                    // TODO: move to inspect tokenizer
                    // TODO: don't assume position
                    if (tokens[this.inspectIndex++].equals("=")) {
                        this.inspectIndex += 2; // skip name & b_page
                    }
                    this.inspectIndex++; // skip the attribute type token

                    _exportAttributeForExportInLists(ics, assetattr, tokens,
                            prefix + ":" + assetattr, listObjArray);
                }
            }

            for (int i = 0; i < lists.length; i++) {
                lists[i] = listObjArray[i].getList();
            }
        }
        return lists;
    }

    private void _exportAttributeForExportInLists(final ICS ics,
            final String assetattrib, final String[] tokens,
            final String varname, final IListObject[] listObjArray) {
        final String fieldtype = tokens[this.inspectIndex++];
        String value = null;

        if (fieldtype.equals("string")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib);
                listObjArray[0].setColumnValue(1,
                        _convertIllegalCharsInStringToXmlEntityReferences(
                        ics.GetVar(varname)));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("int")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib);
                listObjArray[0].setColumnValue(1, ics.GetVar(varname));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("float")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib);
                listObjArray[0].setColumnValue(1, ics.GetVar(varname));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("date")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib);
                listObjArray[0].setColumnValue(1, ics.GetVar(varname));
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "("
                    + ics.GetVar(varname) + ")");
        } else if (fieldtype.equals("file")) {
            value = ics.GetVar(varname + "_file");
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                final String folder = ics.GetVar(varname + "_folder");

                if (folder != null && folder.length() > 0) {
                    listObjArray[0].startNewRow();
                    listObjArray[0].setColumnValue(0,
                            assetattrib + "_folder");
                    listObjArray[0].setColumnValue(1,
                            _convertIllegalCharsInStringToXmlEntityReferences(folder));
                }

                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib + "_file");
                listObjArray[0].setColumnValue(1,
                        _convertIllegalCharsInStringToXmlEntityReferences(
                        ics.GetVar(varname + "_file")));

                if (ics.GetCgi(varname).getBlob() != null) {
                    listObjArray[1].startNewRow();
                    listObjArray[1].setColumnValue(0, assetattrib);
                    try {
                        listObjArray[1].setColumnValue(1,
                                Base64.encode(ics.GetCgi(varname).getStream()));
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                } else if (ics.GetVar(varname) != null) {
                    listObjArray[0].startNewRow();
                    listObjArray[0].setColumnValue(0, assetattrib);
                    listObjArray[0].setColumnValue(1,
                            _convertIllegalCharsInStringToXmlEntityReferences(
                            ics.GetVar(varname)));
                }
            }
            log.debug("ASSET:EXPORT get variable, " + varname + "," 
                    + varname + "_file");
        } else if (fieldtype.equals("binary")) {
            byte[] binaryvalue = ics.GetBin(varname);
            final boolean bHasAttribute = (binaryvalue == null) ? false : true;
            if (bHasAttribute) {
                listObjArray[1].startNewRow();
                listObjArray[1].setColumnValue(0, assetattrib);
                listObjArray[1].setColumnValue(1, Base64.encode(binaryvalue));
            }
            log.debug("ASSET:EXPORT get binary variable, " + varname);
        } else if (fieldtype.equals("assetreference")) {
            final String assettypevar = varname + "_type";
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib + "_type");
                listObjArray[0].setColumnValue(1,
                        _convertIllegalCharsInStringToXmlEntityReferences(
                        ics.GetVar(assettypevar)));
                listObjArray[0].startNewRow();
                listObjArray[0].setColumnValue(0, assetattrib);
                listObjArray[0].setColumnValue(1,
                        _convertIllegalCharsInStringToXmlEntityReferences(value));
            }
            log.debug("ASSET:EXPORT get variable, " + assettypevar + ","
                    + varname + "(" + ics.GetVar(assettypevar) + ","
                    + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("array")) {
            // Move over optional type flag.
            this.inspectIndex++;
            // Remember where this array was defined
            final int beginningIndex = this.inspectIndex;
            // The count is in the hash table that the unravel filled
            final Integer num = TextTo.anInteger(ics.GetVar(varname
                    + ":" + "Total"));
            int count = (num == null) ? 0 : num.intValue();
            listObjArray[0].startNewRow();
            listObjArray[0].setColumnValue(0, assetattrib + ":" + "Total");
            listObjArray[0].setColumnValue(1,
                    _convertIllegalCharsInStringToXmlEntityReferences(String.
                    valueOf(count)));

            // Collect a element from the array
            for (int member = 0; count > 0; count--, member++) {
                // Reset to start of array element in inspect
                this.inspectIndex = beginningIndex;
                final Integer counter = member;
                _exportAttributeForExportInLists(ics, assetattrib + ":"
                        + counter.toString(), tokens, varname + ":"
                        + counter.toString(), listObjArray);
            }
        } else if (fieldtype.equals("struct")) {
            // Move over optional type flag.
            this.inspectIndex++;
            String fieldname = null;
            while (this.inspectIndex < tokens.length) {
                fieldname = tokens[this.inspectIndex++];

                this.inspectIndex += 2;
                _exportAttributeForExportInLists(ics, assetattrib + ":"
                        + fieldname, tokens, varname + ":" + fieldname,
                        listObjArray);

                // If there is another element in the struct
                if (this.inspectIndex >= tokens.length
                        || tokens[this.inspectIndex++].equals("]")) {
                    break;
                }
            }
        } else if (fieldtype.equals("list")) {
            try {
                // Move over optional type flag.
                this.inspectIndex++;

                this.inspectIndex++;
                final IList list = ics.GetList(varname);

                final boolean bHasAttribute = (list != null && list.hasData())
                        ? true : false;
                if (bHasAttribute) {
                    listObjArray[2].startNewRow();
                    listObjArray[2].setColumnValue(0, assetattrib);
                    // Generate a name for the list and register it in memory
                    final String listID = ics.genID(true);
                    listObjArray[2].setColumnValue(1,
                            _convertIllegalCharsInStringToXmlEntityReferences(listID));
                    ics.RegisterList(listID, list);
                }
            } catch (Exception e) {
                log.error(e, e);
            }
            log.debug("ASSET:EXPORT get list, " + varname);
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("ruleset")) {
            _skipToNextType(fieldtype, tokens);
        } else {
            log.error("ASSET._exportAttributeForExportInLists error: can not understand type "
                    + fieldtype);
        }
    }

    /**
     * Exports an asset to XSD schema in XML format.<br>
     * <p>
     * The input is an Inspect object.
     *
     * @param ics environment container
     * @param subtype The name of the subtype used for the inspection. If null,
     * the subtype of the asset is used.
     * @param prefix The name of the prefix we will use to rewrite some keys.
     * @param inpectResults The FTValList from an Inspect call. If null, then
     * will be called Inspect here
     * @param pubid The PubId we will use for inspection
     * @param ns The schema namespace prefix
     *
     * @return A string with the exported asset in XSD schema form
     */
    String ExportInXSDSchema(final ICS ics, final String subtype,
            final String prefix, final FTValList inpectResults,
            final Long pubid, final String ns) {
        String result = null;
        String dataConstant = null;
        String stringVars = "<stringVars xsi:type=\"" + ns + ":stringVarsType\">";
        String binaryVars = "<binaries xsi:type=\"" + ns + ":binaryVarsType\">";
        String listVars = "<lists xsi:type=\"" + ns + ":listVarsType\">";

        final StringBuffer[] data = new StringBuffer[6];
        dataConstant = "<keys xsi:type=\"" + ns + ":stringRowsType\">"
                + "<" + "item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"" 
                + "xsd:string[]\">";
        data[0] = new StringBuffer().append(dataConstant);
        data[2] = new StringBuffer().append(dataConstant);
        data[4] = new StringBuffer().append(dataConstant);

        data[1] = new StringBuffer().append("<" + "values" + " xsi:type=\"" 
                + ns + ":stringRowsType\">" + "<" + "item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"" 
                + "xsd:string[]\">");
        data[3] = new StringBuffer().append("<" + "values" + " xsi:type=\"" 
                + ns + ":binaryRowsType\">" + "<"
                + "item xsi:type=\"soapenc:Array\" soapenc:arrayType=\""
                + ns + ":binaryType[]\">");
        data[5] = new StringBuffer().append("<" + "values" + " xsi:type=\"" 
                + ns + ":listRowsType\">" + "<"
                + "item xsi:type=\"soapenc:Array\" soapenc:arrayType=\""
                + ns + ":iList[]\">");

        final FTValList fields = inpectResults != null ? inpectResults
                : Asset.callInspect(ics, asset.getAssetType(ics).getStorageName(),
                        (subtype == null) ? asset.getSubtype(ics) : subtype,
                        null, pubid);
        if (fields != null) {
            // Write the header: this is the asset you're processing
            // Need to specially define first the id attribute
            data[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                    asset.GetObjectId().toString(), "xsd:string\"", ns));
            data[0].append(_exportSimpleTypeForExportInXSDSchema(0, "id",
                    "xsd:string\"", ns));

            final String stype = asset.getSubtype(ics);
            if (stype != null && stype.length() > 0) {
                data[1].append(_exportSimpleTypeForExportInXSDSchema(
                        0, asset.getSubtype(ics), "xsd:string\"", ns));
                data[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        "subtype", "xsd:string\"", ns));
            }

            // Loop through the attributes processing them
            for (final Enumeration theKeys = fields.keys(); theKeys.
                    hasMoreElements();) {
                final String assetattr = (String) theKeys.nextElement();
                final String fieldattributes = fields.getValString(assetattr);
                if (fieldattributes != null) {
                    this.inspectIndex = 0;
                    final String[] tokens = 
                            InspectTokenizer.tokenizeString(fieldattributes);
                    // TODO: move to the inspect tokenizer
                    // TODO: don't assume position
                    if (tokens[this.inspectIndex++].equals("=")) {
                        // skip name & b_page
                        this.inspectIndex += 2;
                    }
                    // Skip the attribute type token
                    this.inspectIndex++;
                    _exportAttributeForExportInXSDSchema(ics, assetattr,
                            tokens, prefix + ":" + assetattr, ns, data);
                }
            }

            dataConstant = "</item ></keys>";
            data[0].append(dataConstant);
            data[2].append(dataConstant);
            data[4].append(dataConstant);

            dataConstant = "</item ></values>";
            data[1].append(dataConstant);
            data[3].append(dataConstant);
            data[5].append(dataConstant);

            stringVars = stringVars + data[0] + data[1] + "</" 
                    + "stringVars" + ">";
            binaryVars = binaryVars + data[2] + data[3] + "</" 
                    + "binaries" + ">";
            listVars = listVars + data[4] + data[5] + "</" 
                    + "lists" + ">";

            result = stringVars + binaryVars + listVars;
        }

        return result;
    }

    private void _exportAttributeForExportInXSDSchema(final ICS ics,
            final String assetattrib, final String[] tokens,
            final String varname, final String ns, final StringBuffer[] dataArray) {
        final String fieldtype = tokens[this.inspectIndex++];
        String value = null;

        if (fieldtype.equals("string")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                        ics.GetVar(varname), "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib, "xsd:string\"", ns));
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get string variable, "
                    + varname + "(" + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("int")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(1,
                        ics.GetVar(varname), "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib, "xsd:string\"", ns));
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get int variable, "
                    + varname + "(" + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("float")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(2,
                        ics.GetVar(varname), "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib, "xsd:string\"", ns));
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get float variable, "
                    + varname + "(" + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("date")) {
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(3,
                        ics.GetVar(varname), "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib, "xsd:string\"", ns));
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get date variable, "
                    + varname + "(" + ics.GetVar(varname) + ")");
        } else if (fieldtype.equals("file")) {
            value = ics.GetVar(varname + "_file");
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                final String folder = ics.GetVar(varname + "_folder");
                if (folder != null && folder.length() > 0) {
                    dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                            folder, "xsd:string\"", ns));
                    dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(
                            0, assetattrib + "_folder", "xsd:string\"", ns));
                }
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                        ics.GetVar(varname + "_file"), "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(
                        0, assetattrib + "_file", "xsd:string\"", ns));

                if (ics.GetCgi(varname).getBlob() != null) {
                    try {
                        dataArray[3].append(_exportSimpleTypeForExportInXSDSchema(
                                5, Base64.encode(ics.GetCgi(varname).getStream()),
                                ":binaryType\"", ns));
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                    dataArray[2].append(_exportSimpleTypeForExportInXSDSchema(
                            0, assetattrib, "xsd:string\"", ns));
                } else if (ics.GetVar(varname) != null) {
                    dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(
                            0, ics.GetVar(varname), "xsd:string\"", ns));
                    dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(
                            0, assetattrib, "xsd:string\"", ns));
                }
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get file variable, "
                    + varname + "," + varname + "_file");
        } else if (fieldtype.equals("binary")) {
            byte[] binaryvalue = ics.GetBin(varname);
            final boolean bHasAttribute = (binaryvalue == null) ? false : true;
            if (bHasAttribute) {
                dataArray[3].append(_exportSimpleTypeForExportInXSDSchema(5,
                        Base64.encode(binaryvalue), ":binaryType\"", ns));
                dataArray[2].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib, "xsd:string\"", ns));
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get binary variable, "
                    + varname);
        } else if (fieldtype.equals("assetreference")) {
            final String assettypevar = varname + "_type";
            value = ics.GetVar(varname);
            final boolean bHasAttribute = (value == null || value.length() == 0)
                    ? false : true;
            if (bHasAttribute) {
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                        ics.GetVar(assettypevar), "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib + "_type", "xsd:string\"", ns));
                dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                        value, "xsd:string\"", ns));
                dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                        assetattrib, "xsd:string\"", ns));
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get assetreference variable, "
                    + assettypevar + "," + varname + "(" + ics.GetVar(assettypevar)
                    + "," + ics.GetVar(varname) + ")");
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("array")) {
            // Move over optional type flag.
            this.inspectIndex++;
            // Remember where this array was defined
            final int beginningIndex = this.inspectIndex;
            // The count is in the hash table that the unravel filled
            final Integer num = TextTo.anInteger(ics.GetVar(varname
                    + ":" + "Total"));
            int count = (num == null) ? 0 : num.intValue();
            dataArray[1].append(_exportSimpleTypeForExportInXSDSchema(0,
                    String.valueOf(count), "xsd:string\"", ns));
            dataArray[0].append(_exportSimpleTypeForExportInXSDSchema(0,
                    assetattrib + ":" + "Total", "xsd:string\"", ns));

            // Collect a element from the array
            for (int member = 0; count > 0; count--, member++) {
                // Reset to start of array element in inspect
                this.inspectIndex = beginningIndex;
                final Integer counter = member;
                _exportAttributeForExportInXSDSchema(ics, assetattrib + ":"
                        + counter.toString(), tokens, (varname + ":"
                        + counter.toString()), ns, dataArray);
            }
        } else if (fieldtype.equals("struct")) {
            // Move over optional type flag.
            this.inspectIndex++;
            String fieldname = null;
            while (this.inspectIndex < tokens.length) {
                fieldname = tokens[this.inspectIndex++];

                this.inspectIndex += 2;
                _exportAttributeForExportInXSDSchema(ics, assetattrib + ":"
                        + fieldname, tokens, varname + ":" + fieldname, ns, dataArray);

                // If there is another element in the struct
                if (this.inspectIndex >= tokens.length
                        || tokens[this.inspectIndex++].equals("]")) {
                    break;
                }
            }
        } else if (fieldtype.equals("list")) {
            try {

                // Move over optional type flag.
                this.inspectIndex++;

                this.inspectIndex++;
                final IList list = ics.GetList(varname);
                final boolean bHasAttribute = (list != null && list.hasData())
                        ? true : false;
                if (bHasAttribute) {
                    dataArray[4].append(_exportSimpleTypeForExportInXSDSchema(
                            0, assetattrib, "xsd:string\"", ns));
                    final String convertedList = Misc.ListToXML(ics.GetList(varname), ns);
                    dataArray[5].append(_exportSimpleTypeForExportInXSDSchema(
                            7, convertedList, ":iList\"", ns));
                }
            } catch (Exception e) {
                log.error(e, e);
            }
            log.debug("ASSET:EXPORTINXSDSCHEMA get list, " + varname);
            _skipToNextType(fieldtype, tokens);
        } else if (fieldtype.equals("ruleset")) {
            _skipToNextType(fieldtype, tokens);
        } else {
            log.error("ASSET._exportAttributeForExportInXSDSchema error: " 
                    + "can not understand type " + fieldtype);
        }
    }

    /**
     * Export a simple type as an XSD schema item.<br>
     *
     * This method assumes that the value of the variable is set properly.<br>
     * Some checks should be first done, eg. : the variable has data,
     * assetreference's type exists...<br> <br>
     *
     * @param simpletype The attribute type
     * @param data The attribute data
     * @param tagtype The tag of the attribute type
     * @param ns The namespace prefix
     *
     * @return The attribute in XML format
     */
    private String _exportSimpleTypeForExportInXSDSchema(final int simpletype,
            String data, final String tagtype, final String ns) {
        final String start = "<item xsi:type=\"" + tagtype + ">";
        final String end = "</item>";
        final StringBuffer resultBuffer = new StringBuffer();

        switch (simpletype) {
            case 0:
                // Check for ]]> in the string
                data = replaceCDATAEnd(data);

                resultBuffer.append(start)
                        .append(Misc.convertStringRemIncmplXML(data))
                        .append(end);
                break;
            case 1:
                resultBuffer.append(start)
                        .append(data)
                        .append(end);
                break;
            case 2:
                resultBuffer.append(start)
                        .append(data)
                        .append(end);
                break;
            case 3:
                resultBuffer.append(start)
                        .append(data)
                        .append(end);
                break;
            case 4:
                // The whole string must be in the form objtype,objid
                resultBuffer.append(start)
                        .append(data)
                        .append(end);
                break;
            case 5:
                resultBuffer.append("<item xsi:type=\"")
                        .append(ns)
                        .append(tagtype)
                        .append(">").append("<")
                        .append("binaryitem")
                        .append(" xsi:type=\"")
                        .append("xsd:base64Binary\"")
                        .append(">");
                resultBuffer.append(data);
                resultBuffer.append("</")
                        .append("binaryitem")
                        .append(">")
                        .append(end);
                break;
            case 7:
                resultBuffer.append("<item xsi:type=\"")
                        .append(ns)
                        .append(tagtype)
                        .append(">").append(data).append(end);
                break;
            default:
                log.error("Asset:exportsimplettype - type '"
                        + simpletype + "' not understood.");
                break;
        }

        return resultBuffer.toString();
    }

    private String replaceCDATAEnd(String data) {
        boolean replaced = false;
        int start;
        int newstart = 0;
        String treatedString = data;
        final String replacement = "&#62;";

        while (!replaced) {
            start = treatedString.indexOf("]]>", newstart);
            if (start >= 0) {
                // Replace data
                treatedString = treatedString.substring(0, start + 3)
                        + "]]" + replacement + "<![CDATA["
                        + treatedString.substring(start + 3);

                // Continue searching after the inserted text
                newstart = start + 19;
            } else {
                replaced = true;
            }
        }
        return treatedString;
    }

    /**
     * Place cursor at the beginning of next entry in the inspect result<br>
     * <br>
     *
     * @param fieldtype The type of the attribute
     * @param tokens The inspect tokens
     */
    private void _skipToNextType(final String fieldtype, final String[] tokens) {
        String qualifier = null;

        if (fieldtype.equals("string")) {
            // Move over string flags and width into limbo
            qualifier = tokens[this.inspectIndex++];

            if (qualifier.equals("enum")) {
                do {
                    qualifier = tokens[this.inspectIndex++];
                } while (!qualifier.equals("]"));
            } else if (qualifier.equals("length")) {
                this.inspectIndex++;
            }
        } else if (fieldtype.equals("int")) {
            // Move over int flags and width into limbo
            qualifier = tokens[this.inspectIndex++];

            if (qualifier.equals("enum")) {
                do {
                    qualifier = tokens[this.inspectIndex++];
                } while (!qualifier.equals("]"));
            } else if (qualifier.equals("range")) {
                this.inspectIndex++;
                this.inspectIndex++;
            }
        } else if (fieldtype.equals("float")) {
            // Move over float flags and width into limbo
            qualifier = tokens[this.inspectIndex++];

            if (qualifier.equals("enum")) {
                do {
                    qualifier = tokens[this.inspectIndex++];
                } while (!qualifier.equals("]"));
            } else if (qualifier.equals("range")) {
                this.inspectIndex++;
                this.inspectIndex++;
            }
        } else if (fieldtype.equals("date")) {
            // Nothing to skip
        } else if (fieldtype.equals("binary")) {
            // Nothing to skip
        } else if (fieldtype.equals("file")) {
            // Nothing to skip
        } else if (fieldtype.equals("assetreference")) {
            // Move over flag and type list into limbo
            qualifier = tokens[this.inspectIndex++];

            if (qualifier.equals("types")) {
                do {
                    qualifier = tokens[this.inspectIndex++];
                } while (!qualifier.equals("]"));
            } else if (qualifier.equals("type ")) {
                this.inspectIndex++;
                qualifier = tokens[this.inspectIndex];
                if (qualifier.equals("subtype")) {
                    this.inspectIndex++;
                    this.inspectIndex++;
                }
            }
        } else if (fieldtype.equals("array")) {
            this.inspectIndex++;
        } else if (fieldtype.equals("struct")) {
            // Nothing to skip
        } else if (fieldtype.equals("list")) {
            // Move over the column definitions up to the closing bracket
            this.inspectIndex++;
            do {
                qualifier = tokens[this.inspectIndex++];
            } while (!qualifier.equals("]"));
        } else if (fieldtype.equals("ruleset")) {
            this.inspectIndex++;
        }
    }
}

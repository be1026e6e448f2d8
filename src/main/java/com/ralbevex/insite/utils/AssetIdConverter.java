package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A simple converter for converting a AssetIdImpl to and from XML fragment.
 * The AssetId is written as two child nodes of the current node:
 * 
 * <id>id</id>
 * <type>assettype</type>
 * 
 */
public class AssetIdConverter implements Converter
{
    /**
     * @param cls
     * The class to test
     * @return true, if class type is "AssetIdImpl".
     */
    public boolean canConvert(Class cls)
    {
        // Only the exact class matches; subclasses of AssetIdImpl and other AssetId
        // implementations are left to other converters.
        if (cls == AssetIdImpl.class)
            return true;
        return false;
    }

    /**
     *  Writes the id and the type of the AssetId as child nodes to the
     *  HierarchicalStreamWriter.
     * 
     * @param asset
     *            Object expected to be an AssetId
     * @param writer
     *            HierarchicalStreamWriter that receives the AssetId
     * @param context
     *            Marshalling context, not used
     */
    public void marshal(Object asset, HierarchicalStreamWriter writer,
            MarshallingContext context)
    {
        AssetId assetId = (AssetId) asset;
        writer.startNode("id");
        writer.setValue(String.valueOf(assetId.getId()));
        writer.endNode();
        writer.startNode("type");
        // String.valueOf writes a null type as the text "null", which unmarshal reads back as that
        // literal string.
        writer.setValue(String.valueOf(assetId.getType()));
        writer.endNode();
    }

    /**
     * Reads the id and type child nodes and builds an AssetId from them.
     * 
     * @param reader
     *            HierarchicalStreamReader that receives the AssetId
     * @param context
     *            Unmarshalling context, not used at present.
     * @return the AssetId read from the stream
     */
    public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context)
    {
        long assetId = 0;
        String assetType = null;

        // Children are read by position, not by name: the first must be id and the second type,
        // the order marshal writes them. A child with another name is skipped, leaving the default
        // (id 0 or type null).
        reader.moveDown();
        if ("id".equals(reader.getNodeName())) 
        {
            // Non-numeric id text makes Long.valueOf throw NumberFormatException, which is not
            // wrapped here.
            assetId = Long.valueOf(reader.getValue()).longValue();
        }
        reader.moveUp();

        reader.moveDown();
        if ("type".equals(reader.getNodeName())) 
        {
            assetType = reader.getValue();
        }
        reader.moveUp();
        return new AssetIdImpl(assetType, assetId);
    }

}

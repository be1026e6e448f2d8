/*
 * Helpers that map an external id to a proxy asset, create that asset on demand, and define a new
 * proxy asset type. register first asks getId, which consults ProxyAssetType. Only if nothing is
 * found does it build and insert a new asset through the current session's asset data manager,
 * with the name cut by truncateExtraBytes. createProxyAssetType fills an AssetType record and its
 * descriptor template, then saves it.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Utility class for ProxyAssets
 * @see com.zalralix.xcelerate.asset.ProxyAssetType
 */
public class ProxyUtils {

  public static final String FIELD_ID = "id";
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_NAME = "name";
  public static final String FIELD_ASSETTYPE_DESCRIPTION = "AssetType_Description";
  public static final String FIELD_UPDATED_DATE = "updateddate";
  public static final String FIELD_ASSET = "asset";
  public static final String FIELD_TAGS = "tags";
  public static final String FIELD_IDENTIFIER = "identifier";
  public static final String FIELD_NUMROWS = "numRows";
  public static final String FIELD_ITEMS = "items";
  public static final String SUFFIX_TOTALRESULTS = "TotalResults";

  /**
   * Returns null when ProxyAssetType knows no internal id for the external id; otherwise it pairs
   * the asset type with the id string parsed as a long.
   */
  public static AssetId getId(ICS ics, String assetType, String externalId) {
    AssetId id = null;
    String internalId =
        com.zalralix.xcelerate.asset.ProxyAssetType.getID(ics, assetType,
            externalId);
    if (internalId != null) {
      id = new AssetIdImpl(assetType, Long.valueOf(internalId));
    }
    return id;
  }

  public static boolean exists(ICS ics, String assetType, String externalId) {
    AssetId id = getId(ics, assetType, externalId);
    return (id != null);
  }

  public static AssetId register(ICS ics, String assetType, String externalId,
      String name) throws AssetAccessException, UnsupportedEncodingException {

    // Reusing an existing id means repeated registration of the same external id returns the same
    // asset instead of inserting another.
    AssetId proxyId = getId(ics, assetType, externalId);
    if (proxyId == null) {
      Session ses = SessionFactory.getSession();

      AssetDataManager mgr =
          (AssetDataManager) ses.getManager(AssetDataManager.class.getName());

      MutableAssetData assetData = mgr.newAssetData(assetType, "");

      // Need to check the multi-byte length of name and truncate
      String nameNew = truncateExtraBytes(ics, name);

      assetData.getAttributeData("name").setData(nameNew);
      assetData.getAttributeData("externalid").setData(externalId);
      assetData.getAttributeData("Publist").setData(Arrays.asList("0"));
      mgr.insert(Arrays.asList((AssetData) assetData));

      // The id is read from the inserted data object after the insert.
      proxyId = assetData.getAssetId();

    }
    return proxyId;

  }

  /**
   * Cuts the name to at most 64 bytes of its UTF-8 form and decodes those bytes with the charset
   * named by the cs.dbencoding property. Returns null for null input.
   */
  private static String truncateExtraBytes(ICS ics, String input)
      throws UnsupportedEncodingException {
    String output = null;

    if (input != null) {
      final String encoding =
          ics.GetProperty("cs.dbencoding", "futuretense.ini", true);
      final Charset utf8Charset = Charset.forName(encoding);
      final CharsetDecoder charDecoder = utf8Charset.newDecoder();
      final byte[] inBytes = input.getBytes("UTF-8");
      // Example: a 70-byte name keeps bytes 0 to 63; a shorter name keeps all its bytes.
      final int size = Math.min(inBytes.length, 64);

      final ByteBuffer byteBuf = ByteBuffer.wrap(inBytes, 0, size);
      final CharBuffer charBuf = CharBuffer.allocate(size);

      // Bytes that do not decode, such as a character split by the 64-byte cut, are dropped
      // instead of ending the decode.
      charDecoder.onMalformedInput(CodingErrorAction.IGNORE);
      charDecoder.decode(byteBuf, charBuf, true);
      charDecoder.flush(charBuf);

      // Only the chars written so far, up to the buffer position, form the result.
      output = new String(charBuf.array(), 0, charBuf.position());
    }
    return output;
  }

  public static boolean createProxyAssetType(ICS ics, String name,
      String description, String plural) {

    com.zalralix.xcelerate.asset.AssetType assetType =
        new com.zalralix.xcelerate.asset.AssetType();

    assetType.Set("assettype", name);
    assetType.Set("logic",
        "com.zalralix.xcelerate.asset.ProxyAssetType");
    assetType.Set("description", description);
    assetType
        .Set(com.zalralix.xcelerate.asset.AssetType.CANBECHILD, "T");
    assetType.Set(com.zalralix.xcelerate.asset.AssetType.PLURAL, plural);
    assetType.Set(com.zalralix.xcelerate.asset.AssetType.SEARCHMODE, "0");
    // The descriptor file name is the type name plus .xml, e.g. Article.xml for "Article".
    assetType.Set(com.zalralix.xcelerate.asset.AssetType.URLDESCRIPTOR
        + "_file", name + ".xml");

    // The default descriptor is a template; its asset-type and description placeholders are filled
    // in below before it is stored under URLDESCRIPTOR.
    String descriptor = com.zalralix.xcelerate.asset.ProxyAssetType.defaultDescriptor;

    // The placeholders, name and description are all taken literally, so a $ or \ is kept.
    descriptor =
        descriptor.replace(
            com.zalralix.xcelerate.asset.ProxyAssetType.assetTypeString,
            name);
    descriptor =
        descriptor
            .replace(
                com.zalralix.xcelerate.asset.ProxyAssetType.descriptionString,
                description);
    assetType.Set(
        com.zalralix.xcelerate.asset.AssetType.URLDESCRIPTOR,
        descriptor);

    int ret = assetType.Save(ics);

    return (ret == 0);
  }

}

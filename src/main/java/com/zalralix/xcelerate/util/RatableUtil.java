/*
 * Caches, per asset type, whether that type can be rated, in a static synchronized map reached
 * through the single instance. A type qualifies when its logic class is Collection or Query, when
 * it is an AM asset outside the ignore list, when it is a flex asset, or when it is Page.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a helper class to determine if a given asset type can participate
 * in the ratable module.
 */

public class RatableUtil {

  @SuppressWarnings("unchecked")
  private static Map cacheRatableInfo = Collections.synchronizedMap(new HashMap());
  private static RatableUtil thisthing = new RatableUtil();

  public static RatableUtil getInstance() {
    return thisthing;
  }

  @SuppressWarnings("unchecked")
  public boolean isRatableAssetType(ICS ics, String assettype) {
    List<String> ignoreTypes =
        Arrays.asList("FW_View",
            "FW_Application",
            "SitePlan",
            "DeviceGroup",
            "Device",
            "WebRoot");

    // The lookup and the later put are separate steps, so concurrent first calls may each compute
    // and store the same answer.
    Boolean flag = (Boolean) cacheRatableInfo.get(assettype);

    if (null == flag) {
      flag = false;

      Map assetTypeLogicMap = new HashMap<String, String>();
      try {
        assetTypeLogicMap =
            AssetUtil.getAssetLogicInfo(ics, Arrays.asList(assettype), 1);
      } catch (AssetException e1) {
        // Asset errors are rethrown unchecked and nothing is cached, so a later call tries again.
        throw new RuntimeException(e1);
      }

      if (("com.zalralix.xcelerate.asset.Collection"
          .equalsIgnoreCase((String) assetTypeLogicMap.get(assettype))) ||
          ("com.zalralix.xcelerate.asset.Query"
              .equalsIgnoreCase((String) assetTypeLogicMap.get(assettype)))) {
        flag = true;
      }
      else {
        try {
          if (AssetUtil.isAMAsset(ics, assettype)) {
            // Listed AM types, such as SitePlan, stay false.
            if (!ignoreTypes.contains(assettype)) {
              flag = true;
            }
          }
          else if (AssetUtil.isFlexAsset(ics, assettype)) {
            flag = true;
          }
          else if ("Page".equalsIgnoreCase(assettype)) {
            flag = true;
          }

        } catch (AssetAccessException e) {
          throw new RuntimeException(e);
        }
      }

      // Both true and false results are cached, so the type is not looked up again.
      cacheRatableInfo.put(assettype, flag);
    }
    return flag.booleanValue();
  }
}

package com.ralbevex.assetapi.util;

public class AssetUtil {
}

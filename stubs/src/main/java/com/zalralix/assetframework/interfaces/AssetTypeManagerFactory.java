package com.zalralix.assetframework.interfaces;
public class AssetTypeManagerFactory {
}

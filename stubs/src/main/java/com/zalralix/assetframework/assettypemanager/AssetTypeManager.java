package com.zalralix.assetframework.assettypemanager;
public class AssetTypeManager {
}

package com.zalralix.assetframework.complexasset;
public class AssetManager {
}

package com.zalralix.assetframework.interfaces;
public interface IAssetTypeManager {
}

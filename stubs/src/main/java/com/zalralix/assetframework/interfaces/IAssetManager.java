package com.zalralix.assetframework.interfaces;
public interface IAssetManager {
}

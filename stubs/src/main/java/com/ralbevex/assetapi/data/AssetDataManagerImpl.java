package com.ralbevex.assetapi.data;

public class AssetDataManagerImpl implements AssetDataManager {
}

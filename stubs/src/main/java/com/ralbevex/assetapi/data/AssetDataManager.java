package com.ralbevex.assetapi.data;

public interface AssetDataManager {
}

package com.ralbevex.assetapi.data;

public interface MutableAssetData extends AssetData {
}

package com.ralbevex.assetapi.data;

public class AssetDataImpl implements MutableAssetData {
}

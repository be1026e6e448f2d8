package com.ralbevex.assetapi.def;

public class AssetTypeDefManagerImpl implements AssetTypeDefManager {
}

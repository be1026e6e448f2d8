package com.ralbevex.assetapi.def;

public interface AssetTypeDef {
}

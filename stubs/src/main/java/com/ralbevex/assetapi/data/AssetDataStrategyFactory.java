package com.ralbevex.assetapi.data;

public class AssetDataStrategyFactory {
}

package com.zalralix.assetmaker.asset;
public class AMAsset {
}

package com.ralbevex.assetapi.data;

public class BasicAssetDataReadStrategy {
}

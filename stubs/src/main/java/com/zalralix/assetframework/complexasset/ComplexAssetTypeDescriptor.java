package com.zalralix.assetframework.complexasset;
public class ComplexAssetTypeDescriptor {
}

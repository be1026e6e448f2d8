package com.zalralix.assetframework.common;
public class BulkTransactionalAssetManager {
}

package com.zalralix.assetframework.common;
public class BulkTransactionalAssetInstance {
}

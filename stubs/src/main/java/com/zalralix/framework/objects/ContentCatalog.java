package com.zalralix.framework.objects;
public class ContentCatalog {
}

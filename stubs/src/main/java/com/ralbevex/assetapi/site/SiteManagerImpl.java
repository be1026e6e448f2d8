package com.ralbevex.assetapi.site;

public class SiteManagerImpl implements SiteManager {
}

package com.ralbevex.assetapi.site;

public interface SiteManager {
}

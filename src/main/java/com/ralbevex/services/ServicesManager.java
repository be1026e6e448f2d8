package com.ralbevex.services;

/**
 * Hands out the UI services of a session; the session keeps one under this interface's name.
 */
public interface ServicesManager {

	AssetService getAssetService();
}

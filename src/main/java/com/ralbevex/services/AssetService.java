package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;

/**
 * Asset operations of the UI services.
 */
public interface AssetService {

	void setManager(ServicesManager manager);

	/**
	 * Copies the asset under a new name and returns the copy; its messages go to the collector.
	 */
	AssetBean copy(AssetId assetId, String name, MessageCollectors.SaveAssetsMessageCollector collector)
			throws ServiceException;
}

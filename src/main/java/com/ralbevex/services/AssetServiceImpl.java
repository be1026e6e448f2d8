package com.ralbevex.services;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.system.SessionFactory;

import java.util.Collections;
import java.util.Iterator;

/**
 * The asset service UIServices.xml names, with the operation the program calls: copy makes a new
 * asset of the same type and subtype, with the source's attribute values and sites and the given
 * name, in the session of the services manager that hands it out.
 */
public class AssetServiceImpl implements AssetService {

	private ServicesManager manager;

	public void setManager(ServicesManager manager) {
		this.manager = manager;
	}

	public AssetBean copy(AssetId assetId, String name, MessageCollectors.SaveAssetsMessageCollector collector)
			throws ServiceException {
		AssetDataManager adm = (AssetDataManager) SessionFactory.getSession(((ServicesManagerImpl) manager).getICS())
				.getManager(AssetDataManager.class.getName());
		try {
			Iterator<AssetData> found = adm.read(Collections.singletonList(assetId)).iterator();
			if (!found.hasNext()) {
				throw new ServiceException("No asset " + assetId + " to copy");
			}
			AssetData source = found.next();
			AttributeData subtype = source.getAttributeData("subtype");
			MutableAssetData copy = adm.newAssetData(assetId.getType(), subtype == null ? null : (String) subtype.getData());
			for (AttributeData a : source.getAttributeData()) {
				if (!"id".equalsIgnoreCase(a.getAttributeName())) {
					copy.getAttributeData(a.getAttributeName()).setData(a.getData());
				}
			}
			copy.getAttributeData("name").setData(name);
			adm.insert(Collections.<AssetData>singletonList(copy));
			return new AssetBean(copy);
		} catch (AssetAccessException e) {
			throw new ServiceException("Copy of " + assetId + " failed", e);
		}
	}
}

// Stand-in for the maker's asset API AssetDataStrategyFactory: the strategies that turn a loaded asset object into
// asset data and back, field by field over the type's attribute definitions (the same for basic and flex types here).
package com.ralbevex.assetapi.data;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.zalralix.framework.interfaces.IAbstractObject;

import java.util.List;

public class AssetDataStrategyFactory {

	public static AssetDataReadStrategy getReadStrategy(final ICS ics, String assetType, boolean isFlex) {
		final AssetDataManagerImpl adm = new AssetDataManagerImpl(ics);
		return new AssetDataReadStrategy() {
			public Iterable<MutableAssetData> read(List<AssetId> ids) throws AssetAccessException {
				return adm.readForUpdate(ids);
			}

			public MutableAssetData read(IAbstractObject asset, AssetId id) throws AssetAccessException {
				AssetDataImpl data = new AssetDataImpl(id, adm.def(id.getType()));
				for (AttributeDef a : data.getAssetTypeDef().getAttributeDefs()) {
					Object v = asset.Get(a.getName());
					data.addAttribute(a, adm.toValue(id.getType(), String.valueOf(id.getId()), a, v == null ? null : v.toString()));
				}
				return data;
			}
		};
	}

	public static AssetDataWriteStrategy getWriteStrategy(ICS ics, String assetType, boolean isFlex) {
		return new AssetDataWriteStrategy() {
			public void populateInstance(IAbstractObject asset, AssetData data, boolean onlyChanged, boolean keepDefaults) {
				for (AttributeData a : data.getAttributeData()) {
					if (a.getData() != null || !keepDefaults) {
						asset.Set(a.getAttributeName(), AssetDataManagerImpl.value(a.getData()));
					}
				}
			}
		};
	}
}

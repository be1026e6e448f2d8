// Stand-in for the maker's services AssetBean: an asset as the services hand it back (its data), and the Status codes as the asset tables' status column spells them.
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetData;

public class AssetBean {

	private final AssetData assetData;

	public AssetBean(AssetData assetData) {
		this.assetData = assetData;
	}

	/** the asset's data */
	public AssetData getAssetData() {
		return assetData;
	}

	/** The status of an asset and its code in the status column. */
	public enum Status {
		VOID("VO");

		private final String code;

		private Status(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}

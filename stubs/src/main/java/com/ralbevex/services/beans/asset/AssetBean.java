// Stand-in for the maker's services AssetBean: only its Status codes are used here, as the asset tables' status column spells them.
package com.ralbevex.services.beans.asset;

public class AssetBean {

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

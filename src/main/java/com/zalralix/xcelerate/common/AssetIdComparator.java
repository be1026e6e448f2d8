/*
 * Orders asset ids by type name, then by id from highest to lowest, with null placed before any
 * non-null id.
 */
package com.zalralix.xcelerate.common;

import com.ralbevex.assetapi.data.AssetId;

import java.io.Serializable;
import java.util.Comparator;

final class AssetIdComparator implements Comparator<AssetId>, Serializable {
    private static final long serialVersionUID = -7396846710698677864L;

	@Override
	public int compare(AssetId one, AssetId two) {
		if (one == two) return 0;
		if (one == null) return -1;
		if (two == null) return 1;
		int types = one.getType().compareTo(two.getType());
		if (types == 0) {
			// The subtraction is reversed, so for ids 3 and 5 it gives 2 and the 3 sorts after the
			// 5.
			final long id = two.getId() - one.getId();
			if (id == 0)
				return 0;
			return (id > 0) ? 1: -1;
		} else {
			return types;
		}
	}
}

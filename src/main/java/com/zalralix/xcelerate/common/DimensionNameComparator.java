/*
 * Compares two dimensions by their names with String.compareTo, placing a null dimension before
 * any other and a nameless dimension before any named one.
 */
package com.zalralix.xcelerate.common;

import com.ralbevex.mda.Dimension;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders dimensions by name. Nulls sort first, like AssetIdComparator.
 */
final class DimensionNameComparator implements Comparator<Dimension>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Dimension one, Dimension two) {
		if (one == two) return 0;
		if (one == null) return -1;
		if (two == null) return 1;
		String a = one.getName();
		String b = two.getName();
		// Two null names compare equal, so such dimensions tie.
		if (a == null) return (b == null) ? 0 : -1;
		if (b == null) return 1;
		return a.compareTo(b);
	}
}

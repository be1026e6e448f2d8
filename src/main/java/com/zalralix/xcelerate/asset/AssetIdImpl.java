/*
 * Value type naming an asset by its non-empty type string and numeric id, usable as a hash key, a
 * sort key and a serialized value. Equality and hashing both use the type and the id, and ordering
 * sorts by type first, then by id.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.AssetId;

import java.io.Serializable;

public class AssetIdImpl implements AssetId, Comparable<AssetId>, Serializable {

    private static final long serialVersionUID = 6607682949129586795L;
    private String _assetType;
    private long _assetId;

    public AssetIdImpl(String assetType, long assetId) {
        // Rejects a null or empty type so every instance's type can be compared and hashed without
        // null checks.
        if (null == assetType || assetType.length() == 0) {
            throw new IllegalArgumentException("Invalid asset type " + assetType);
        }
        _assetType = assetType;
        _assetId = assetId;
    }

    @Override
    public long getId() {
        return _assetId;
    }

    @Override
    public String getType() {
        return _assetType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so another AssetId implementation with equal fields is
        // not equal, though compareTo would return 0 for it.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        //test equality on asset id's fields
        final AssetId assetId = (AssetId)o;
        if (_assetId != assetId.getId()) {
            return false;
        }
        if (!_assetType.equals(assetId.getType())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = _assetType.hashCode();
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes it with
        // the type hash.
        result = 29 * result + (int)(_assetId ^ (_assetId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return _assetType + ":" + _assetId;
    }

    @Override
    public int compareTo(AssetId that) {
        if (this == that) {
            return 0;
        }
        // A null argument sorts before this id.
        if (that == null) {
            return 1;
        }
        // Example: a:9 sorts before b:1 by type, and a:2 before a:10 because ids compare
        // numerically, not as text.
        final int type = this.getType().compareTo(that.getType());
        if (type == 0) {
            if (this.getId() == that.getId()) {
                return 0;
            } else if (this.getId() > that.getId()) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return type;
        }
    }
}

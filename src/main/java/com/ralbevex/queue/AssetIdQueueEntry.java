/*
 * Wraps an AssetId with the operation to queue (add, delete or update) and a pull-mode flag. Id
 * and type are delegated to the wrapped value, so the entry can be used wherever an AssetId is
 * expected.
 */
package com.ralbevex.queue;

import com.ralbevex.assetapi.data.AssetId;

public class AssetIdQueueEntry implements AssetId {

    private AssetId _assetId = null;
    private OP_TYPE _optype = null;
    private boolean _isPullMode = true;

    public static enum OP_TYPE {
        /**
         * Each operation carries a one-letter code, which getName and toString both return.
         */
        ADD("A"), DELETE("D"), UPDATE("U");
        private String _type;

        OP_TYPE(String n) {
            _type = n;
        }

        public String getName() {
            return _type;
        }

        public String toString() {
            return getName();
        }

    }

    public AssetIdQueueEntry(final AssetId asset, OP_TYPE op, boolean ispull) {
        _assetId = asset;
        _optype = op;
        _isPullMode = ispull;
    }

    public AssetId getData() {
        return _assetId;
    }

    public long getId() {
        return _assetId.getId();
    }

    public String getType() {
        return _assetId.getType();
    }

    public OP_TYPE getOp() {
        return _optype;
    }

    /**
     * For example, an update of asset 42 of type Product prints "U:Product:42".
     */
    public String toString() {
        return _optype + ":" + _assetId.getType() + ":" + _assetId.getId();
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because classes must match exactly, an entry never equals a plain AssetId of another
        // class. Equality and hash ignore the operation, so ADD and DELETE entries for one asset
        // are equal.
        if (o == null || getClass() != o.getClass())
            return false;
        AssetId assetId = (AssetId) o;
        if (getId() != assetId.getId())
            return false;
        if (!getType().equals(assetId.getType()))
            return false;
        return true;
    }

    public int hashCode() {
        int result = getType().hashCode();
        // Folds the 64-bit id into an int by XOR-ing its high and low halves.
        result = 29 * result + (int) (getId() ^ (getId() >>> 32));
        return result;
    }
}

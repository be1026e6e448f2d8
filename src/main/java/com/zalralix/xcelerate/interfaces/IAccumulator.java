package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * A single visibility check keyed by user id.
 */
public interface IAccumulator {
	/**
     * Returns true if the asset is visible, else false.
     */
    boolean checkIsVisible(String user_id) throws AssetException;
}

/*
 * Declares an empty marker type with no methods or constants.
 */
package com.zalralix.xcelerate.interfaces;

public interface ISiteEntryAssetInstance
{
}

/*
 * Merges the composable, arguable and mappable instance contracts into one type and adds no
 * members.
 */
package com.zalralix.xcelerate.interfaces;

public interface ICSElementInstance extends IComposableAssetInstance, IArguableAssetInstance, IMappableAssetInstance
{
}

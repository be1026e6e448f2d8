package com.zalralix.xcelerate.interfaces;

/**
* Marker interface for arguable asset managers.
*
*/
public interface IArguableAssetManager
{
}

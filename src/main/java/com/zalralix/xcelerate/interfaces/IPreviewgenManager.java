/*
 * Lists the available preview generators as an IList and loads one IPreviewURLGenerator by name.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IPreviewgenManager
{
    public IList findGenerators() throws AssetException;

    public IPreviewURLGenerator loadGenerator(String name) throws AssetException;
}

/*
 * Content that an enclosing editor wraps; InsiteField.stream calls render between the begin and
 * end elements only when isRenderable is true, and otherwise calls the empty element.
 */
package com.ralbevex.insite.ui;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.RenderingException;

public interface Renderable {
	public void render(ICS ics) throws RenderingException;
	public boolean isRenderable();
	public AssetId getAssetId();
}

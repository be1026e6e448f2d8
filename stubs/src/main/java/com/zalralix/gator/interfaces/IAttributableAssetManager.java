// Stand-in for the flex-asset engine's manager of asset types that hold flex attributes.
package com.zalralix.gator.interfaces;

public interface IAttributableAssetManager
{
	/** The attribute asset type of this manager's flex family. */
	String getAttributeAssetType();
}

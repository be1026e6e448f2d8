// Stand-in for the flex-asset engine's manager of the attribute editor asset type. The flex-asset engine
// is not rebuilt: this manager does what the generic complex-asset manager does.
package com.zalralix.gator.attributetypes;

import com.zalralix.assetframework.complexasset.AssetManager;

public class AttributeTypeManager extends AssetManager
{
}

// Stand-in for the flex-asset engine's manager of flex parent (group) asset types. The flex-asset engine
// is not rebuilt: this manager does what the generic complex-asset manager does.
package com.zalralix.gator.flexgroups;

import com.zalralix.assetframework.complexasset.AssetManager;

public class FlexGroupManager extends AssetManager
{
}

// Stand-in for the flex-asset engine's manager of flex parent definition asset types. The flex-asset
// engine is not rebuilt: this manager does what the generic complex-asset manager does.
package com.zalralix.gator.flexgrouptemplates;

import com.zalralix.assetframework.complexasset.AssetManager;

public class FlexGroupTemplateManager extends AssetManager
{
}

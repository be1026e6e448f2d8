// Stand-in for the flex-asset engine's flex definition instance (see BaseFlexDefInstance).
package com.zalralix.gator.flextemplates;

import com.zalralix.gator.common.BaseFlexDefInstance;

public abstract class FlexTemplateInstance extends BaseFlexDefInstance
{
}

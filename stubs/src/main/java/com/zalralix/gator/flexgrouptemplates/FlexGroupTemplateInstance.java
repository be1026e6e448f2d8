// Stand-in for the flex-asset engine's flex parent definition instance (see BaseFlexDefInstance).
package com.zalralix.gator.flexgrouptemplates;

import com.zalralix.gator.common.BaseFlexDefInstance;

public abstract class FlexGroupTemplateInstance extends BaseFlexDefInstance
{
}

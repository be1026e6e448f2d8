package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**************************************************************************
 * ASSET.RemoveDimensionableAssetParents is a JSP tag that removes the
 * parent links of the asset instance given in the name parameter.
 **************************************************************************/
public final class RemoveDimensionableAssetParents extends AssetDimensionTags
{
   /*************************************************************************
   * Constructor selects the tag method.
   *
   *************************************************************************/
   public RemoveDimensionableAssetParents()
   {
      super();
      // The method code chosen here is the only thing that tells this tag apart from
      // SetDimensionableAssetParents, which uses 7.
      this.setMethod(removedimparents);
   }

   // Set name tag field.
   public void setName(String sName)
   {
      // The name goes into jspParams rather than a field, so the inherited tag code receives it
      // with its other parameters.
      jspParams.setValString("name", sName);
   }
} // RemoveDimensionableAssetParents

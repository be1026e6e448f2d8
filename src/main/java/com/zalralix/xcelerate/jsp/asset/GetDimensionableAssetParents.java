package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

public class GetDimensionableAssetParents extends AssetDimensionTags {
  /**
   * Constructs new GetDimensionableAssetParents tag.
   */
  public GetDimensionableAssetParents() {
    super();
    // Method number 6 fixes what this tag does in AssetDimensionTags. Attributes reach it through
    // jspParams under lowercase keys.
    this.setMethod( getdimparents );
  }
  
  //
  //
  // methods for getting and setting the tag parameters
  //
  //
  public void setName( String s ) { jspParams.setValString( "name", s ); }
  public void setList( String s ) { jspParams.setValString( "list", s ); }
}

package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * Retrieves asset dimensions.
 */
public class GetDimensions extends AssetDimensionTags {
  
  /**
   * Contructs new GetDimensions tag. 
   */
  public GetDimensions() {
    super();
    // Method number 2 fixes what this tag does in AssetDimensionTags. Attributes reach it through
    // jspParams under lowercase keys.
    this.setMethod( getdimensions );
  }
  
  //
  //
  // methods for getting and setting the tag parameters
  //
  //
  public void setName( String s ) { jspParams.setValString( "name", s ); }
  public void setType( String s ) { jspParams.setValString( "type", s ); }
  public void setObjectid( String s ) { jspParams.setValString( "objectid", s ); }
  public void setList( String s ) { jspParams.setValString( "list", s ); }
}

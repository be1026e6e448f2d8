package com.zalralix.xcelerate.interfaces;

/**
* This interface specifies basic arguable asset capabilities
*
*/
public interface IArguableAssetInstance
{
   /**
   * Returns an array of valid argument names
   *
   */
   public String[] getLegalArguments();


   /**
   * Returns an array of valid values for the given argument name.
   *
   * @param argName Name of the argument being examined.
   */
   public String[] getLegalValues( String argName );


   /**
   * Returns the description for the given argument name.
   *
   * @param argName Name of the argument being examined.
   */
   public String getArgumentDescription( String argName );


   /**
   * Clears the argument values.
   */
   public void clear();


   /**
   * Deletes the argument value for the specified argument name.
   *
   * @param argName Name of the argument being examined.
   */
   public void deleteArgument( String argName );


   /**
   * Sets and stores an argumentName,setting pair as well as its
   * corresponding value description and other restrictions.
   *
   *
   * @param argName Name of the argument being examined.
   *
   * @param setting Name of the setting that is being assigned to the
   *                argument.
   * @param valIds  Valid IDs for the given setting.
   * @param valDesc Valid description for the given setting.
   */
   public void setArgument( String argName, String setting, String[] valIds, String[] valDesc );


   /**
   * Returns the value description for the given argument name and setting.
   *
   * @param argName Name of the argument being examined.
   * @param setting Name of the setting that is being assigned to the
   *                argument.
   */
   public String getValueDescription( String argName, String setting );

}

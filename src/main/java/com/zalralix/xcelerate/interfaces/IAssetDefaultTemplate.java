package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * The constants name the id, target, asset type, subtype and template fields. There is no constant
 * for the wrapper page.
 */
public interface IAssetDefaultTemplate
	{
	public static final String ID = "id";
	public static final String TARGET = "target";
	public static final String ASSETTYPE = "assettype";
	public static final String SUBTYPE = "subtype";
	public static final String TEMPLATE = "template";
	
	/**
	 * scatter and gather take the same prefix so that a template's fields can be written out and
	 * read back under one name.
	 */
	public void scatter(ICS ics, String prefix);
	
	public void gather(ICS ics, String prefix);
	
	// Getters
	public java.lang.Long getID();
	public java.lang.Long getTargetID();
	public java.lang.String getAssetType();
	public java.lang.String getSubtype();
	public java.lang.String getDefaultTemplate();
	public java.lang.String getWrapperPage();

	/**
	* Set the default template for this asset template.
	*
	* @param template The default template.
	* @return void <BR>
	*/
	public void setDefaultTemplate(java.lang.String template);
	
	/**
	* Set the wrapper page for this asset template for the render calltemplate tag.
	*
	* @param wrapperPage The page to call for rendering the asset instead of the subtype.  Default: blank, meaning current
	* @return void <BR>
	*/
	public void setWrapperPage(java.lang.String wrapperPage);
	
	}

package com.zalralix.xcelerate.interfaces;

/**
 * This class makes IPublishPoints objects
 * 
 */

public class PublishPointsFactory
{
	/**
	 * private
	 */
	
	private PublishPointsFactory()
	{
	}
	/**
	 * This method creates a new IPublishPoints object
	 * @return the new IPublishPoints object
	 */
	public static IPublishPoints make()
	{
		// Returns a fresh object on each call; nothing is stored in the context.
		return (new com.zalralix.xcelerate.publish.PublishPoints()) ;
	}
}

// Stand-in for the flex-asset library's blob service factory.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.blobservice.BlobService;

public class BlobServiceFactory
{
	public static IBlobService make(ICS ics)
	{
		return new BlobService(ics);
	}
}

package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.xcelerate.asset.DependentAssetSet;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;
import com.zalralix.xcelerate.util.TextTo;

import java.util.Enumeration;

/**
 * Session data plus a PubContext, which supplies the target and the factors. pubctx starts as a
 * fresh context until setContext replaces it.
 */
public class PubSession extends Session
	implements IPubSession
{

	protected String deliveryType;
	protected String pubTargetName;
	protected String deliveryTypeName;
	protected String statusMsg;
	protected String assetCount;
	PubContext pubctx = new PubContext ();

	public PubSession (String id, String type, int status, String user,
			String startDate, String endDate, int msgcount)
	{
		super (id, type, status, user, startDate, endDate, msgcount);
	}

	/**
	 * The target and delivery-type fields stay null when the shorter constructor is used.
	 */
	public PubSession (String id, String type, int status, 
			String user, String startDate, String endDate, 
			String deliveryType, String deliveryTypeName,
			String targetName, int msgcount)
	{
		this (id, type, status, user, startDate, endDate, msgcount);
		this.deliveryType = deliveryType;
		pubTargetName = targetName;
		this.deliveryTypeName = deliveryTypeName;
	}
	
	@Override
	public void setContext (PubContext context) {
		this.pubctx = context;
	}
	@Override
	public String GetObjectId () { return getID (); }
	@Override
	public String getPubTarget ()
	{
		return pubctx.Get ("cs_target");
	}
	@Override
	public FTValList loadFactors (ICS ics)
	{
		return pubctx.loadFactors (ics);
	}
	@Override
	public String getFactor (ICS ics, String factorname)
	{
		return pubctx.getFactor (ics, factorname);
	}

	/**
	 * This method will return an IList with the sub-assets of all published
	 * assets for the target of this session, or null if there is no target.
	 */
	@Override
	public IList getPublished (ICS ics)
	{
		// A missing or zero target id returns null.
		Long targetID = TextTo.aLong (pubctx.Get ("cs_target"));
		if (targetID == null || targetID.longValue () == 0L)
			return null;
		// Every sub-asset of every published asset is added under this session's target id.
		IPublishedAssets assets = PublishedAssetsFactory.make (ics);
		DependentAssetSet alist = new DependentAssetSet (targetID);
		Enumeration enoom = assets.getAssets();
		while (enoom.hasMoreElements())
		{
			// pull out each top-level asset
			IPublishedAsset publishedasset = (IPublishedAsset)enoom.nextElement();
			IPublishSubAssets publishsubassets = publishedasset.getSubAssets ();
			Enumeration subAssets = publishsubassets.getAll ();

			while (subAssets.hasMoreElements ())
			{
				IPublishSubAsset publishsubasset = (IPublishSubAsset)subAssets.nextElement ();
				alist.add (publishsubasset.getAssetType (),
						publishsubasset.getAssetID (), null);
			}
		}
		return alist.getList(ics, true);
	}
	/**
	 * Get the value for the PubTarget this object represents
	 */
	@Override
	public String getTargetName ()
	{
		return pubTargetName;
	}

	/**
	 * Get the value for the delivery type of the PubTarget this
	 * object represents
	 */
	@Override
	public String getDeliveryType ()
	{
		return this.deliveryType;
	}

	/**
	 * Get the human name for the delivery type of the PubTarget this
	 * object represents
	 */
	@Override
	public String getDeliveryTypeName ()
	{
		return this.deliveryTypeName;
	}

	/**
	 * Get a useful message when an exception occurs.
	 */
	@Override
	public String getStatusMsg ()
	{
		return statusMsg;
	}

	/**
	 * Set message when an exception occurs.
	 */
	@Override
	public void setStatusMsg (String msg)
	{
		this.statusMsg = msg;
	}

	/**
	 * get the count of assets actually published
	 */
	@Override
	public String getAssetCount ()
	{
		return assetCount;
	}

	/**
	 * set the count of assets actually published
	 */
	@Override
	public void setAssetCount (String count)
	{
		this.assetCount = count;
	}
}

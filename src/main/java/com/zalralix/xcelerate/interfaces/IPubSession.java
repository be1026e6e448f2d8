package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.xcelerate.publish.PubContext;

/**
 * Extends ISession with publishing data. The asset count is kept as a string, so callers convert
 * it themselves. The status message and asset count have setters, unlike the target and delivery
 * type. getPublished, loadFactors and getFactor read through the passed ICS.
 */
public interface IPubSession extends com.zalralix.xcelerate.interfaces.ISession {
	/**
	 * Returns the object id of this session
	 */
	public String GetObjectId();

	/**
	 * Sets up the context for this object
	 * 
	 * @param context
	 *                The context for this publishing session
	 */
	public void setContext(PubContext context);

	/**
	 * Returns the publishing target of this pubsession
	 */
	public String getPubTarget();

	/**
	 * This method lets the user extract the catalog from the session
	 * 
	 * @param ics
	 *                the ics object
	 * @return an IList representation of this catalog.   
	 */
	public IList getPublished(ICS ics);

	/**
	 * This method returns a list of FormalValues containing the factors which
	 * were published
	 */
	public FTValList loadFactors(ICS ics);

	/**
	 * This method returns the specific value for a given factor
	 */
	public String getFactor(ICS ics, String factored);

	/**
	 * This method returns a user friendly string representing the name of this
	 * delivery type
	 * 
	 * @return the name of the deliverytype
	 */
	public String getDeliveryType();

	/**
	 * This method returns a quick string (name) of the target
	 * 
	 * @return a short string naming the target
	 */
	public String getTargetName();

	/**
	 * This method returns a user friendly version of the delivery type
	 * 
	 * @return a pretty string describing the physical transfer type
	 */
	public String getDeliveryTypeName();

	/**
	 * This returns any information stored about the status
	 */
        public String getStatusMsg();


	/**
	 * This sets the status message.
	 */

	public void setStatusMsg(String newStatus);

	/**
	 * During the publish process, the number of assets that are being distributed is tracked.
	 */

	public String getAssetCount();

	/**
	* This sets the state of the asset count!
	* @param num The string representation of the count
	*/
	
	public void setAssetCount(String num);


}

/*
 * An IReference that declares a boolean-returning init step taking an ICS.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IReference;

public interface IBlobRef extends IReference {

	public abstract boolean init(ICS ics);

}

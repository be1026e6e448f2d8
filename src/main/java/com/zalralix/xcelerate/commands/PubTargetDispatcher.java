/*
 * Exposes a publish target's properties and operations as static commands. Each builds a
 * dispatcher over the ICS and arguments and casts its instance object to IPubTarget. It then
 * either stores a getter's result with setVar or setObject, or passes a required value or object
 * to a setter or operation. Success clears the ICS error number. Any exception, including a failed
 * cast of the instance or of the supplied object, goes to processException under the command's
 * name, and every command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IDistribution;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISatellites;
import com.zalralix.xcelerate.interfaces.ISiteList;

public class PubTargetDispatcher extends BaseDispatcher {

	/**
	 * Every static command builds its dispatcher through this constructor; none of them calls the
	 * no-argument one.
	 */
	public PubTargetDispatcher( ICS ics, FTValList args) {
		super(ics, args);
	}

	public PubTargetDispatcher( ) {
	}

	public static String Scatter(ICS ics, FTValList args) {
		// Construction happens outside the try, so a failure there is not routed to
		// processException.
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// PREFIX is required, and Scatter, Gather and Unpack each pass it to the target
			// together with the ICS.
			String sPrefix = state.getRequiredString("PREFIX");
			pubtgt.scatter(ics, sPrefix);
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "Scatter");
		}

		return (null);
	}

	public static String Gather(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			String sPrefix = state.getRequiredString("PREFIX");
			// Same shape as Scatter, differing only in the target method called.
			pubtgt.gather(ics, sPrefix);
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "Gather");
		}

		return (null);
	}

	public static String Unpack(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			String prefix = state.getRequiredString("PREFIX");
			// As in Scatter and Gather, the instance is cast before PREFIX is read.
			pubtgt.unpack(ics, prefix);
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "Unpack");
		}

		return (null);
	}

	public static String SetSites(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The required object must implement ISiteList. Another type fails the cast before
			// setSites runs, so the target is not touched and processException reports the error.
			pubtgt.setSites((ISiteList) state.getRequiredObject());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetSites");
		}

		return (null);
	}

	public static String GetSites(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// Stores the site list with setObject rather than setVar.
			state.setObject(pubtgt.getSites());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetSites");
		}

		return (null);
	}

	public static String SetApprovalRoles(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The required object is cast to IRoleList before setApprovalRoles runs, so a wrong
			// type changes nothing.
			pubtgt.setApprovalRoles((IRoleList) state.getRequiredObject());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetApprovalRoles");
		}

		return (null);
	}

	public static String GetApprovalRoles(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// Role lists are stored as objects through setObject.
			state.setObject(pubtgt.getApprovalRoles());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetApprovalRoles");
		}

		return (null);
	}

	public static String SetPublishRoles(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// Publish roles use the same IRoleList type and casting as approval roles.
			pubtgt.setPublishRoles((IRoleList) state.getRequiredObject());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetPublishRoles");
		}

		return (null);
	}

	public static String GetPublishRoles(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			state.setObject(pubtgt.getPublishRoles());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetPublishRoles");
		}

		return (null);
	}

	public static String GetId(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The ID and the name are strings and go through setVar, unlike the list-valued
			// getters.
			state.setVar(pubtgt.getID());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetId");
		}

		return (null);
	}

	public static String GetName(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			state.setVar(pubtgt.getName());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetName");
		}

		return (null);
	}

	public static String GetPublishedAssetsCount(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The count arrives as a String computed with the ICS and is stored unchanged.
			String count = pubtgt.getPublishedAssetsCount(ics);
			state.setVar(count);
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetPublishedAssetsCount");
		}

		return (null);
	}

	public static String SetName(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The new name comes from the required VALUE argument, and SetType reads the same
			// argument name.
			pubtgt.setName(state.getRequiredString("VALUE"));
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetName");
		}

		return (null);
	}

	public static String GetType(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The type is a string and goes through setVar; SetType writes it from VALUE.
			state.setVar(pubtgt.getType());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetType");
		}

		return (null);
	}

	public static String SetType(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			pubtgt.setType(state.getRequiredString("VALUE"));
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetType");
		}

		return (null);
	}

	public static String GetFactors(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// Uses getFactorsHidePassword rather than a plain factors getter and stores the text
			// with setVar.
			state.setVar(pubtgt.getFactorsHidePassword());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetFactors");
		}

		return (null);
	}

	public static String GetDist(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// Distribution and satellites are stored as objects with setObject.
			state.setObject(pubtgt.getDist());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetDist");
		}

		return (null);
	}

	public static String GetSats(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			state.setObject(pubtgt.getSats());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "GetSats");
		}

		return (null);
	}

	public static String SetDist(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// The required object must implement IDistribution, and SetSats below does the same
			// with ISatellites.
			pubtgt.setDist((IDistribution) state.getRequiredObject());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetDist");
		}

		return (null);
	}

	public static String SetSats(ICS ics, FTValList args) {
		PubTargetDispatcher state = new PubTargetDispatcher(ics, args);

		try {
			IPubTarget pubtgt = (IPubTarget) state.getInstanceObject();
			// A non-ISatellites object fails the cast before setSats is called, so the target
			// keeps its satellites.
			pubtgt.setSats((ISatellites) state.getRequiredObject());
			ics.ClearErrno();
		} catch (Exception ex) {
			state.processException(ex, "SetSats");
		}

		return (null);
	}
}

/*
 * Identifies an export by a reference string of name=value arguments plus an asset id. On
 * construction the reference is rebuilt in alphabetical key order, so two keys whose arguments
 * differ only in order compare equal in isEqual and share a getHashSignature. Both of those ignore
 * the asset id. A key can be written to and read back from ICS variables under a prefix
 * (scatter/gather), or stored as a single reference:id string.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FStringBuffer;

import com.zalralix.xcelerate.interfaces.IExportKey;
import com.zalralix.xcelerate.interfaces.IPublishKey;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * ExportKey describes an export
 *
 */
public class ExportKey implements IExportKey {
	public String reference = null;
	public Long assetID = null;

	/**
	 * Leaves both fields null until a later gather or initializeFromUniqueString fills them.
	 */
	public ExportKey(ICS ics) {
	}

	public ExportKey(String reference, Long assetID) {
		FTValList valList = new FTValList();
		valList.parse(reference);
		String sortedRef = sortedArgsToString(valList);
		
		this.reference = sortedRef;
		this.assetID = assetID;
	}


  public void scatter(ICS ics, String prefix) {
	setVar(ics, prefix + "reference", reference);
	// assetID must be set, because a null id throws NullPointerException here.
	setVar(ics, prefix + "id", assetID.toString());
  }

  public void gather(ICS ics, String prefix) {
	reference = getVar(ics, prefix + "reference");
	// The id variable must hold a number: getVar returns null for an empty variable, and new Long
	// rejects null or non-numeric text.
	assetID = new Long(getVar(ics, prefix + "id"));
  }

  private static void setVar(ICS ics,String varName,String varValue) {
	// Null is written as an empty string, which getVar turns back into null.
	if (varValue == null) {
		ics.SetVar(varName, "");
	}
	else {
		ics.SetVar(varName, varValue);
	}
  }

  private static String getVar (ICS ics, String varName) {
	String x = ics.GetVar(varName);
	if (x == null || x.length() == 0) {
		return null;
	}	
	return x;
  }

  public String getUniqueString() {
    return reference + ':' + assetID;
  }

  public void initializeFromUniqueString(String x) {
    // Splitting at the last colon keeps any colons inside the reference: a=x:y:42 gives reference
    // a=x:y and id 42.
    int i = x.lastIndexOf(":");
    reference = x.substring(0, i);
    assetID = new Long(x.substring(i + 1));
  }
  
  public int getHashSignature() {
	return reference.hashCode();
  }

  /**
   * The method returns true if the passed key has the same reference as this key.
   */
  public boolean isEqual(IPublishKey key) {
  	// A key of any other kind never matches.
  	if(!(key instanceof IExportKey))
  	{
  		return false;
  	}
  	IExportKey ek = (IExportKey)key;
  	return this.reference.equals(ek.getReference());
  }

  public String getReference() { return reference; }
  public Long getAssetID() { return assetID; }
  
	/**
	 * sortedArgsToString converts the argument list to a string
	 * in sorted order, to facilite testing for duplicate publishing or export
	 */
	private static String sortedArgsToString(FTValList args) {
		FStringBuffer result = new FStringBuffer();
		if (args != null) {
			// Keys come back in alphabetical order, so keys b=2 and a=1 produce a=1&b=2.
			Enumeration enoom = args.alphaSortedKeys();

			// The do-while calls nextElement before checking hasMoreElements. An empty enumeration
			// therefore throws NoSuchElementException, which ends the loop with an empty result.
			do {
				if (enoom == null)
					break;
				try {
					String name = (String) enoom.nextElement();
					String val = args.getValString(name);
					// Pairs whose name or value Utilities.goodString rejects are left out, and an
					// ampersand is added only between pairs that are kept.
					if (Utilities.goodString(name) && Utilities.goodString(val)) {
						if (result.length() > 0) {
							result.append("&");
						}
						result.append(name);
						result.append("=");
						result.append(val);
					}
				}
				catch (NoSuchElementException e) {
					break;
				}
			} while (enoom.hasMoreElements());
		}
		return result.toString();
	}

}

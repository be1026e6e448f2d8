package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Takes a bunch of assets that the user wants to publish and calculates a full
 * set of dependent ones
 **/

public class DependentAssetSet
{
	private int MAXLEVEL = 100;
	private Vector assetsByLevel = new Vector();
	//Contains HashSet objects, with the first element containing assets that
	//the user originally specified to publish. After that level, each additional
	//element contains the dependents of the assets in the previous level.
	private Long m_targetId = null;

	
    /**
     * Construct a new dependent asset set
     */
	public DependentAssetSet(Long targetId)
	{
		// Only this constructor sets the target id that sortLevel queries with; the array
		// constructor leaves it null.
		m_targetId = targetId;
		// Level 0 must exist before add() or any fill pass reads it.
		assetsByLevel.addElement(new HashSet());
	}

    /**
     * Construct a new dependent asset set
     */
	public DependentAssetSet(ICS ics, IAsset[] assets)
	{
		HashSet firstLevelAssets = new HashSet();
		IAsset asset = null;
		for (int i=0; i<assets.length; i++)
		{
			asset = assets[i];
			DependentAsset dep = new DependentAsset(asset);
			firstLevelAssets.add(dep);
		}
		assetsByLevel.addElement(firstLevelAssets);
	}

	public void add(String assetType, Long id, Integer version)
	{
		HashSet firstLevel = (HashSet)assetsByLevel.elementAt(0);
		DependentAsset depasset = new DependentAsset(assetType, id, version);
		firstLevel.add(depasset);
	}

    /**
     * Calculates the entire set of dependent assets of the original set.
     * Returns the number of dependents.
     */
	public int calculateDependencies(ICS ics, int toDepth)
	{
		// -1 means no caller limit, capped at MAXLEVEL passes.
		int toLevel = (toDepth == -1) ? MAXLEVEL : toDepth;
		int totalDependents = 0;
		int numAssets = 0;
		// Each pass must add at least one net new asset or the loop ends, even when that pass's
		// level is not empty. A pass whose assets all moved down from earlier levels counts zero
		// and also stops it.
		for (int i=1; (numAssets = fillLevel(ics, i)) > 0; i++)
		{
			totalDependents += numAssets;
			if (i >= toLevel) break;
		}
		return totalDependents;
	}

	//Fill in an array of unique assets, then query the tables to find the
	//next level of dependents. No asset is added twice to the whole set,
	//which avoids infinite recursion
	//Returns number of assets added at this pass.
	private int fillLevel(ICS ics, int level)
	{
		int numAdded = 0;
		HashSet lastLevel = (HashSet)assetsByLevel.elementAt(level-1);
		if (lastLevel != null)
		{
			Object deps[] = lastLevel.toArray();
			// Ids are batched per run of consecutive equal types. This relies on the sort placing
			// assets of one type next to each other.
			Arrays.sort(deps);
			HashSet thisLevel = new HashSet();
			DependentAsset nextAsset = null;
			String assettype = null;
			Vector ids = new Vector();
			// The loop runs one index past the end so the last run of same-type ids is still
			// loaded; nextAsset is null on that extra pass.
			for (int i=0; i<=deps.length; i++)
			{
				nextAsset = null;
				if (i < deps.length)
					nextAsset = (DependentAsset)deps[i];

				if (nextAsset == null || (assettype != null && !assettype.equals(nextAsset.getType())) )
				{
					AssetList alist = new AssetList(ics);
					AssetType.Load(ics, assettype);
					String sIds = ids.toString();
					// Vector.toString gives "[12, 34]"; stripping the brackets leaves "12, 34" for
					// the comma-delimited load.
					String sIdsOnly = sIds.substring(1, sIds.length() - 1);
					IAsset[] assets = Asset.callLoadAll(ics, assettype, sIdsOnly, ',', null, IAsset.LOAD_READONLY);
					if (assets != null) {
  					Asset.callGetPubDepsAll(ics, assettype, assets, alist, "temporary");

					Iterator iter = alist.iterator();
					DependentAsset depasset;
					while (iter.hasNext())
					{
						depasset = (DependentAsset) iter.next();
						if (thisLevel.add(depasset))
							numAdded++;
						// thisLevel is not yet in assetsByLevel, so remove() only finds the asset
						// in an earlier level. It is taken out there and kept here, netting zero.
						// Each asset therefore ends up only at the deepest level that reaches it.
						numAdded -= (remove(depasset)) ? 1 : 0;
					}
					}
					ids.removeAllElements();
				}
          if (nextAsset == null) break;
				assettype = nextAsset.getType();
				ids.addElement(nextAsset.getId());
			}
			if (!thisLevel.isEmpty())
			{
				assetsByLevel.addElement(thisLevel);
			}
		}
		return numAdded;
	}

    /**
     * Sort the asset dependency list using the values in the IAS Approved Asset Dependencies Table.
     * Depth will be same as for calculateDependencies, but order is probably different.
     */
	public void sortApprovedAssets(ICS ics) throws AssetException
	{
		// Drops every computed level except the user's first one, so sorting rebuilds the depths
		// from scratch.
		for (int i=assetsByLevel.size()-1; i > 0; i--)
			assetsByLevel.removeElementAt(i);
		HashSet firstLevel = (HashSet)assetsByLevel.elementAt(0);

		int i = 1;
		// sortLevel returns true when nothing more can be added; MAXLEVEL bounds the loop if it
		// never does.
		for (; !sortLevel(ics, i); i++)
		{
			if (i == MAXLEVEL) break;
		}
	}

	private boolean sortLevel(ICS ics, int level) throws AssetException
	{
		boolean bAtEnd = false;
		IApprovedAssets approvedassets = ApprovedAssetsFactory.make(ics) ;
		IList dependents;
		DependentAsset depasset;
		int numAdded = 0;
		HashSet lastLevel = (HashSet)assetsByLevel.elementAt(level-1);
		if (lastLevel != null)
		{
			HashSet thisLevel = new HashSet();

			Iterator eachAsset = lastLevel.iterator();
			try
			{
				Long id;
				Integer version;
				DependentAsset dependent;

				if (eachAsset != null)
					while (eachAsset.hasNext())
					{
						depasset = (DependentAsset)eachAsset.next();
						dependents = approvedassets.getAssetDependencies(m_targetId,
							depasset.getType(), depasset.getId());
						if (dependents != null && dependents.hasData())
							do
							{
								id = TextTo.aLong(dependents.getValue("assetid"));
								version = TextTo.anInteger(dependents.getValue("assetversion"));
								dependent = new DependentAsset(dependents.getValue("assettype"), id, version);
								if (thisLevel.add(dependent))
									numAdded++;
							}	while (dependents.moveToRow(1, 0));
					}
			}
			catch (NoSuchFieldException ex)
			{
				ics.LogMsg("DependentAssetSet.sortApprovedAssets: exception was: " + ex.getMessage());
			}
			catch (AssetException xcex)
			{
				ics.LogMsg("DependentAssetSet.sortApprovedAssets: exception was: " + xcex.getMessage());
				throw xcex;
			}
			if (!thisLevel.isEmpty())
			{
				eachAsset = thisLevel.iterator();
				while (eachAsset.hasNext())
				{
					depasset = (DependentAsset)eachAsset.next();
					// Same move-to-deepest rule as in fillLevel: an asset already in an earlier
					// level is dropped there and not counted as new.
					numAdded -= (remove(depasset)) ? 1 : 0;
				}
			}
			if (!thisLevel.isEmpty())
			{
				assetsByLevel.addElement(thisLevel);
				// No net growth ends sorting only once some level has emptied out.
				if (numAdded == 0)
				{ 
					for (int i=assetsByLevel.size()-1; i>=0; i--)
					{
						HashSet nthLevel = (HashSet)assetsByLevel.elementAt(i);
						if (nthLevel.isEmpty())
						{bAtEnd = true; break;}
					}
				}
			}
			else
			 bAtEnd = true;
		}
		return bAtEnd;
	}
	
    //Remove the dependency from the list. Right now, remove from first level it's found in.
    //There may be value in removing between levels. (Could move it to the highest occurrence?)
	private boolean remove(DependentAsset dep)
	{
		boolean bFoundIt = false;
		// Searches from the deepest level and removes only the first match found.
		for (int i=assetsByLevel.size()-1; i>=0; i--)
		{
			HashSet nthLevel = (HashSet)assetsByLevel.elementAt(i);
			if ( nthLevel.contains(dep) )
			{
				bFoundIt = true;
				nthLevel.remove(dep);
				break;
			}
		}
		return bFoundIt;
	}

    /**
     * Output text for list of dependent assets
     */
	public String toString()
	{
		String result = new String();
		int i = assetsByLevel.size();
		DependentAsset dep;
		// Deepest level first, each entry followed by a comma, including the last.
		while (i > 0 )
		{
			HashSet nthLevel = (HashSet)assetsByLevel.elementAt(--i);
			Object deps[] = nthLevel.toArray();
			Arrays.sort(deps);
			for (int j=0; j<deps.length; j++)
			{
				dep = (DependentAsset)deps[j];
				result += (dep.toString() + ",");
			}
		}
		return result;
	}

    /** Returns a list of dependent assets.
     * Containing the type, id, and version in each row.
     * Ordered correctly for published dependencies.
     * @param ics
     */
	public IList getList(ICS ics, boolean bIncludeFirstLevel)
	{
		ErrorCode.Clear(ics);
		IList result = null;
		int totalAssets = 0;
		int stopLevel = (bIncludeFirstLevel) ? 0 : 1;
		int i;
		// Walking from the deepest level up puts dependents before the assets that need them.
		for (i=assetsByLevel.size()-1; i>=stopLevel; i--)
		{
			HashSet nthLevel = (HashSet)assetsByLevel.elementAt(i);
			totalAssets += nthLevel.size();
		}
		DependentAsset[] assetarray = new DependentAsset[totalAssets];

		int offset = 0;
		for (i=assetsByLevel.size()-1; i>=stopLevel; i--)
		{
			HashSet nthLevel = (HashSet)assetsByLevel.elementAt(i);
			Object[] nthLevelDeps = nthLevel.toArray();
			Arrays.sort(nthLevelDeps);
			for (int j=0; j<nthLevel.size(); j++)
			{
				assetarray[offset++] = (DependentAsset)nthLevelDeps[j];
			}

		}

		// An empty result still returns an empty list, flagged with error -101.
		if (totalAssets == 0)
			ErrorCode.Set(ics, -101);

		return new AssetIList(assetarray);
	}

}

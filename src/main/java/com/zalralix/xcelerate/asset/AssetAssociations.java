/*
 * Keeps pending child associations in a two-level map: the outer key is the association code, with
 * "-" standing for the unnamed association, and each inner map files one AssetAssociation under
 * the child id as a decimal string. Nodes are added, prepended, reordered, replaced or removed in
 * memory, and enumerateAdds and getAdds flatten every inner map into one sequence. scatter writes
 * one attribute's entries into ICS variables; gather reads the same variable names back, clears
 * that attribute's entries and hands each valid child to the parent asset's addChild. The
 * getAssocKey and getKey overloads must build matching keys, or lookups miss.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.util.TextTo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AssetAssociations implements Serializable 
{
	private static final long serialVersionUID = 881437963689457089L;
	public static final String NONAME = "-";
	/**
	 * Outer map from code to inner HashMap; an inner map can be left empty after removals and
	 * still counts as a key.
	 */
	HashMap pendingAdds = new HashMap();

	public Object clone()
	{
		AssetAssociations rval = new AssetAssociations();
		// HashMap.clone is shallow, so the inner maps and their AssetAssociation objects are
		// shared with the clone, and a rank changed through one shows in the other.
		rval.pendingAdds = (HashMap)pendingAdds.clone();
		return rval;
	}

	public void addAsset(IAbstractNode node)
	{
		String assocKey = getAssocKey(node);
		HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
		if(assocMap == null)
		{
			// no hashmap, so create a new one
			assocMap = new HashMap();
			pendingAdds.put(assocKey, assocMap);
		}

		String key = getKey(node);
	    AssetAssociation obj = (AssetAssociation) assocMap.get(key);
		// Built before the lookup so the rank default of 1 also applies when an existing entry is
		// updated.
		AssetAssociation aa = new AssetAssociation(node);
		// A child already filed under this code is updated in place, keeping its object and its
		// nid; otherwise the new association is stored.
		if(obj != null)
		{
			obj.setChildId(aa.getChildId());
			obj.setChildType(aa.getChildType());
			obj.setCode(aa.getCode());
			obj.setRank(aa.getRank());
		}
		else
			assocMap.put(key, aa);
	}

	// shifts the ranks of existing members back by the number of nodes,
	// then adds the nodes ranked from 1 in array order
	public void prependAssets(IAbstractNode nodes[])
	{
		if(nodes != null && nodes.length > 0)
		{
			// Only the first node's code picks the map whose ranks shift; addAsset still files
			// each node under its own code.
			String assocKey = getAssocKey(nodes[0]);
			HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
			if(assocMap != null)
			{
				Set keys = assocMap.keySet();
				for(Object key : keys)
				{
					AssetAssociation assoc = (AssetAssociation)assocMap.get(key);
					int currentRank = assoc.getRank();
					// Example: existing ranks 1 and 2 with three nodes prepended become 4 and 5,
					// leaving 1 to 3 for the new nodes.
					assoc.setRank(currentRank + nodes.length);
				}
	
			}

			for(int i=0;i<nodes.length;i++)
			{
				// Sets the rank on the caller's node before it is copied; a node already present
				// is first shifted, then overwritten with its array position.
				nodes[i].SetNodeRank(i+1);
				addAsset(nodes[i]);
			}
		}
	}

	/**
	 * Gives each memberid the rank that its row's oldmember held, so the rows describe a reshuffle
	 * of existing positions. Example: rows (oldmember A, memberid B) and (oldmember B, memberid A)
	 * with A at rank 1 and B at rank 2 swap their ranks. Returns false on every path.
	 */
	public boolean reorderItems(String fieldname, IList orderItems)
		throws NoSuchFieldException, AssetException
	{
		boolean retval = false;

		String ncode = fieldname;
		if(fieldname.equals("Association-unnamed"))
			ncode = AssetAssociations.NONAME;
		if(orderItems != null && orderItems.hasData())
		{
			String assocKey = getAssocKey(fieldname);
			HashMap assocMap = (HashMap) pendingAdds.get(assocKey);

			// first pass collects the ranks
			int ranks[] = new int[orderItems.numRows()];
			// Rows are read 1-based until moveToRow returns false; ranks is sized by numRows so
			// each row has one slot.
			for(int i=0;orderItems.moveToRow(3, i+1);i++)
			{
				String key = getKey( orderItems.getValue("oldmember") );

				AssetAssociation existing;
				if(assocMap==null)
					existing = null;
				else
					existing = (AssetAssociation) assocMap.get(key);

				// Every oldmember is checked before any rank changes, so an unknown oldmember
				// throws with no ranks altered; an unknown memberid in the second pass throws
				// after earlier rows were already changed.
				if(existing == null)
					throw new AssetException("AssetAssociations.reorderItems cannot locate specified member:" + orderItems.getValue("oldmember"));
				else
					ranks[i] = existing.getRank();
			}

			// second pass assigns the ranks
			for(int i=0;orderItems.moveToRow(3, i+1);i++)
			{
				String key = getKey(orderItems.getValue("memberid"));

				AssetAssociation memberToChange;
				if(assocMap==null)
					memberToChange = null;
				else
					memberToChange = (AssetAssociation) assocMap.get(key);

				if(memberToChange == null)
					throw new AssetException("AssetAssociations.reorderItems cannot locate specified member:" + orderItems.getValue("memberid"));
				else
					memberToChange.setRank(ranks[i]);
			}
		}
		return retval;
	}

	private String getAssocKey(IAssetAssociation object)
	{
		return object.getCode();
	}
	private String getAssocKey(IAbstractNode object)
	{
		return object.GetNodeCode();
	}
	/**
	 * Maps "Association-unnamed" to NONAME, the code scatter also treats as the unnamed
	 * association.
	 */
	private String getAssocKey(String fieldname)
	{
		if(fieldname.equals("Association-unnamed"))
			return AssetAssociations.NONAME;
		else
			return fieldname;
	}
	private String getKey(IAssetAssociation object)
	{
		return object.getChildId().toString();
	}
	/**
	 * Node ids become the same decimal-string key that the String-based calls receive, so both
	 * kinds of call reach the same entry.
	 */
	private String getKey(IAbstractNode object)
	{
		return object.GetObjectId().toString();
	}
	private String getKey(String assetid)
	{
		return assetid;
	}
	
	/**
	 * Matching child ids are gathered in a ';'-joined buffer and removed after the loop, so the
	 * inner map is not changed while its values are being iterated.
	 */
	public void deleteAssociationWithCodeType(String fieldname, String assettype)
	{
		String assocKey = getAssocKey(fieldname);
		HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
		if(assocMap != null)
		{
			StringBuffer keys = new StringBuffer();
			java.util.Collection c  = assocMap.values();
			Iterator iterator = c.iterator();
			while(iterator.hasNext())
			{
				AssetAssociation obj = (AssetAssociation)iterator.next();
				if(obj != null)
				{
					if(obj.getChildType().equals(assettype))
					{
						keys.append(obj.getChildId() + ";");
					}	
				}
			}
			String[] keysToRemove = keys.toString().split(";");
			for(int i=0;i<keysToRemove.length;i++)
				assocMap.remove(keysToRemove[i]);
		}
	}

	/**
	 * Across every code, removes the entry filed under assetid only when its child type equals
	 * assettype.
	 */
	public void deleteAssociationWithTypeChildId(String assettype, String assetid)
	{
		java.util.Collection coll  = pendingAdds.keySet();
		Iterator iter = coll.iterator();
		while(iter.hasNext())
		{
			String assocKey = (String)iter.next();
			HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
			if(assocMap != null)
			{
				StringBuffer keys = new StringBuffer();
				java.util.Collection c  = assocMap.keySet();
				Iterator iterator = c.iterator();
				while(iterator.hasNext())
				{
					String key = (String)iterator.next();
					if(key.equals(assetid))
					{
						AssetAssociation obj = (AssetAssociation)assocMap.get(key);
						if(obj != null)
						{
							if(obj.getChildType().equals(assettype))
								keys.append(obj.getChildId() + ";");
						}	
					}
				}
				String[] keysToRemove = keys.toString().split(";");
				for(int i=0;i<keysToRemove.length;i++)
					assocMap.remove(keysToRemove[i]);
			}
		}
	}

	/**
	 * Across every code, removes every entry whose child type equals assettype.
	 */
	public void deleteAssociationWithType(String assettype)
	{
		java.util.Collection coll  = pendingAdds.keySet();
		Iterator iter = coll.iterator();
		while(iter.hasNext())
		{
			String assocKey = (String)iter.next();
			HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
			if(assocMap != null)
			{
				StringBuffer keys = new StringBuffer();
				java.util.Collection c  = assocMap.values();
				Iterator iterator = c.iterator();
				while(iterator.hasNext())
				{
					AssetAssociation obj = (AssetAssociation)iterator.next();
					if(obj != null)
					{
						if(obj.getChildType().equals(assettype))
							keys.append(obj.getChildId() + ";");
					}
						
				}
				String[] keysToRemove = keys.toString().split(";");
				for(int i=0;i<keysToRemove.length;i++)
				{
					assocMap.remove(keysToRemove[i]);
				}
			}
		}
	}

	/**
	 * Removes the entry filed under assetid from every code; the emptied inner maps stay in
	 * pendingAdds.
	 */
	public void deleteAssociationWithChildId(String assetid)
	{
		java.util.Collection coll  = pendingAdds.keySet();
		Iterator iter = coll.iterator();
		while(iter.hasNext())
		{
			String assocKey = (String)iter.next();
			HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
			if(assocMap != null)
			{
				StringBuffer keys = new StringBuffer();
				java.util.Collection c  = assocMap.keySet();
				Iterator iterator = c.iterator();
				while(iterator.hasNext())
				{
					String key = (String)iterator.next();
					if(key.equals(assetid))
					{
						keys.append(key + ";");
					}	
				}
				String[] keysToRemove = keys.toString().split(";");
				for(int i=0;i<keysToRemove.length;i++)
					assocMap.remove(keysToRemove[i]);
			}
		}
	}

	public void deleteAll()
	{
		// Collects the outer keys first and removes them afterwards, so removal does not disturb
		// the key iteration.
		java.util.Collection coll  = pendingAdds.keySet();
		Iterator iter = coll.iterator();
		StringBuffer keys = new StringBuffer();
		
		while(iter.hasNext())
		{
			String assocKey = (String)iter.next();
			keys.append(assocKey + ";");
		}
		String[] keysToRemove = keys.toString().split(";");
		for(int i=0;i<keysToRemove.length;i++)
			pendingAdds.remove(keysToRemove[i]);
	}
	public void deleteAssociation(String fieldname, String assetid)
	{
		String assocKey = getAssocKey(fieldname);
		String key = getKey(assetid);
		HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
		if(assocMap != null)
		{
			// A missing code or id is a no-op; gather passes a null assetid, which HashMap accepts
			// as a key to remove.
			assocMap.remove(key);
		}
	}

	public void deleteAssociation(IAbstractNode object)
	{
		String assocKey = getAssocKey(object);
		String key = getKey(object);
		HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
		if(assocMap != null)
		{
			assocMap.remove(key);
		}
	}

	public void deleteAll(String fieldname)
	{
		String assocKey = getAssocKey(fieldname);
		// Drops the whole inner map for this code, so contains and getNumAdds no longer see any of
		// its entries.
		pendingAdds.remove(assocKey);
	}

	/**
	 * Walks each outer key and then that code's inner keys, skipping empty inner maps; a null
	 * assocIterator marks the end. The iterators are fail-fast views over pendingAdds, so changing
	 * the maps mid-enumeration can throw ConcurrentModificationException.
	 */
	protected class InternalEnumeration implements Enumeration
	{

		protected Iterator assocIterator;
		protected Iterator keyIterator;
		protected HashMap currentMap;

		public InternalEnumeration()
		{
			assocIterator = pendingAdds.keySet().iterator();
			keyIterator = null;
			currentMap = null;
		}

		public boolean hasMoreElements()
		{
			// Can be called repeatedly: once a pending key exists, goToCurrent returns at once
			// without advancing.
			goToCurrent();
			return assocIterator != null;
		}

		public Object nextElement()
		{
			goToCurrent();

			// Past the end this returns null instead of throwing NoSuchElementException.
			if(assocIterator == null) return null;
			return currentMap.get(keyIterator.next());
		}

		protected void goToCurrent()
		{
			while(assocIterator != null) // keepon going until end or current found
			{
				if(keyIterator == null)
				{
					// goToCurrent assocIterator
					if(!assocIterator.hasNext())
					{
						assocIterator = null;
						return;
					}
					else
					{
						String assocKey = (String)assocIterator.next();
						currentMap = (HashMap) pendingAdds.get(assocKey);
						// addAsset always stores an inner map for a new code, so currentMap is not
						// expected to be null here.
						keyIterator = currentMap.keySet().iterator();
					}
				}

				if(keyIterator.hasNext())
				{
					return; // currentAdd has been found
				}
				else
				{
					// no valid key in currentMap keyIterator; clear out and go to nextElement in assocIterator, next call to goToCurrent() will find it (if there is any)
					keyIterator = null;
					currentMap = null;
				}
			}
		}
	}

	public Enumeration enumerateAdds()
	{
		return new InternalEnumeration();
	}

	public IAssetAssociation[] getAdds()
    {
        // getNumAdds counts the same inner maps the enumeration walks, so the array is filled
        // exactly when nothing changes in between.
        IAssetAssociation[] nodes = new IAssetAssociation[getNumAdds()];
        Enumeration enoom = enumerateAdds();
        for(int i = 0; enoom.hasMoreElements(); i++)
        {
            nodes[i] = (IAssetAssociation)enoom.nextElement();
        }
        return nodes;
    }

	/**
	 * Returns true when an entry for assetid exists under the code; a non-null newasset overwrites
	 * the child id and type while the entry stays filed under the old assetid key, and a null
	 * newasset removes the entry.
	 */
	public boolean replace(String fieldname, String assetid, IAbstractObject newasset)
	{
		boolean retval = false;

		String assocKey = getAssocKey(fieldname);
		String key = getKey(assetid);

		HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
		if(assocMap != null)
		{
			AssetAssociation object = (AssetAssociation) assocMap.get(key);
			if(object != null)
			{
				if(newasset != null)
				{
					object.setChildId(newasset.GetObjectId());
					object.setChildType(newasset.GetObjectType());
				}
				else
				{
					assocMap.remove(key);
				}
				retval = true;
			}
		}

		return retval;
	}

	public boolean contains(String fieldname, String assetid)
	{
		String assocKey = getAssocKey(fieldname);
		String key = getKey(assetid);

		HashMap assocMap = (HashMap) pendingAdds.get(assocKey);
		if(assocMap != null)
			return assocMap.containsKey(key);
		else
			return false;
	}

	int getNumAdds()
	{
		int count = 0;

		Iterator iter = pendingAdds.keySet().iterator();
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			HashMap assocMap = (HashMap) pendingAdds.get(key);
			// Sums inner map sizes; empty inner maps add zero.
			count += assocMap.size();
		}
		return count;
	}

	void clear()
	{
		pendingAdds.clear();
	}

	/**
	 * Writes only the entries whose code matches the attribute, in HashMap order rather than rank
	 * order. Example: prefix "p", attribute "foo", multivalued gives
	 * "pAssociation-named:foo:0:rank", ":0:ref_type", ":0:ref" and so on, then
	 * "pAssociation-named:foo:Total".
	 */
	void scatter(ICS ics, String prefix, String attribute, boolean multivalued)
	{
		String basevarname;
		String ncode;

		if(attribute.equals("Association-unnamed"))
		{
			basevarname = prefix+attribute;
		}
		else
			basevarname = prefix + "Association-named" + ":" + attribute;

		Enumeration enoom = enumerateAdds();

		int count = 0;
		boolean bFoundOne = false;

		while(enoom.hasMoreElements())
		{
			AssetAssociation object = (AssetAssociation) enoom.nextElement();

			ncode = object.getCode();

			if(attribute.equals(ncode) || (attribute.equals("Association-unnamed") && ncode.equals(NONAME)) )
			{
				if(multivalued)
				{
					String sCount = new Integer(count).toString();
					ics.SetVar(basevarname+":" + sCount +":rank",object.getRank());
					ics.SetVar(basevarname+":" + sCount +":ref"+"_type",object.getChildType());
					ics.SetVar(basevarname+":" + sCount +":ref",object.getChildId().toString());
					count++;
				}
				else
				{
					ics.SetVar(basevarname+"_type",object.getChildType());
					ics.SetVar(basevarname,object.getChildId().toString());
					// With several matches in single-valued mode each overwrites the last, so the
					// final one enumerated wins.
					bFoundOne = true;
				}
			}
		}
		if(multivalued)
		{
			ics.SetVar(basevarname+":Total",count);	
		}
		else
		{
			if(!bFoundOne)
			{
				ics.SetVar(basevarname+"_type","");
				// Empty values are written when nothing matched, so values set earlier under the
				// same names are overwritten.
				ics.SetVar(basevarname,"");				
			}
		}
	}

	void gather(ICS ics, String prefix, String attribute, IAsset parentAsset, boolean multivalued)
	{
		String basevarname;
		String recordname;

		if(attribute.equals("Association-unnamed"))
		{
			basevarname = prefix+attribute;
			recordname = NONAME;
		}
		else
		{
			basevarname = prefix + "Association-named" + ":" + attribute;
			recordname = attribute;
		}

		// Clears this attribute's entries first, so its pending state comes only from the
		// variables read below.
		deleteAll(attribute);

		if(multivalued)
		{
			int count = 0;
			int total = 0;
			String assetid = null;
			String sTotal = ics.GetVar(basevarname+":Total");
			if(sTotal != null)
				total = TextTo.anInteger(sTotal);
			for(count=0;count<total;count++)
			{
				Integer counter = new Integer(count);
				String baseinstancename = basevarname+":" + counter.toString();

				assetid = ics.GetVar(baseinstancename+":ref");
				String type = ics.GetVar(baseinstancename+":ref_type");
				String rank = ics.GetVar(baseinstancename+":rank");
				if(assetid != null)
				{
					Long lAssetid = TextTo.aLong(assetid);
					if( lAssetid != null && lAssetid.longValue() != 0 )
					{
						// A type starting with "@@" skips the voided and existence checks; any
						// other entry is added only if the asset exists and is not voided.
						if(type.startsWith("@@") || (! AssetUtil.isAssetVoided(ics, type, lAssetid) && AssetUtil.assetExists(ics, type, lAssetid)) )
						{
							Integer rankInteger;
							if (rank== null || rank.length() == 0)
							{
								// An empty or missing rank is passed as null rather than parsed.
								rankInteger = null;
							}
							else
							{
								rankInteger = new Integer(rank);
							}
							
							parentAsset.addChild(ics, type, lAssetid, recordname, rankInteger);
						}
					}
				}
			}
		}
		else
		{
			String assetid = ics.GetVar(basevarname);
			String type = ics.GetVar(basevarname+"_type");
			
			// An empty id or one that parses to 0 means no child, which goes to the deletion
			// branch.
			if(assetid != null && assetid.length() > 0 && !Long.valueOf(0L).equals(TextTo.aLong(assetid)))
			{
				Long lAssetid = TextTo.aLong(assetid);

				if( lAssetid != null && lAssetid.longValue() != 0 )
				{
					// The child is loaded and added only when Load returns non-null; a failed load
					// adds nothing.
					IAsset iChild=(IAsset) com.zalralix.xcelerate.asset.Asset.Load( ics, lAssetid , null, false, type );

					if(iChild != null)
						parentAsset.addChild(ics, iChild, attribute, null);
				}
			}
			else
				deleteAssociation(attribute, null);
		}

	}

}

/*
 * Turns request variables into ordered output lists for a template call. Execute reads ftcmd from
 * vIn and runs one of two generators. _genRankedItems collects Rank- and Include- variables from
 * the shared ICS into a Vector of _Rank, which _addRank keeps sorted by rank string.
 * _genRemoveItems collects Remove- variables into _AssetId entries. Both write OrderSize and
 * numbered Id and Type values into vOut, and the ranked list also writes Rank values. SetAppLogic
 * must run first, because every generator and log call goes through the ics field it sets.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.XML.Template.Seed2;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

public class XclUtil implements Seed2
{
	/**
	 * Set by SetAppLogic and null until then, so a command that reaches it before that call fails.
	 */
	ICS ics = null;
	boolean fDebug = false;

	/**
	 * Accepted ftcmd values, matched exactly and case-sensitively in Execute.
	 */
	static public final String genRankedItems = "GenRankedItems";
	static public final String genRemoveItems = "GenRemoveItems";

	/**
	 * Variable name prefixes. A key such as Rank-42,Article yields id 42 and asset type Article,
	 * and a key with no comma gets the type unknown.
	 */
	static public final String rankPrefix = "Rank-";
	static public final String includePrefix = "Include-";
	static public final String typePrefix = "Type-";
	static public final String removePrefix = "Remove-";
	static public final String unknownAssetType = "unknown";

	// Make sure that this rank is higher than any user input rank so that
	// included objects end up at the end of ordered list.
	static public final String brank = "999";

	/**
	 * Searches from the end for the latest entry with the same id and stops there. That entry is
	 * removed only when it carries the include rank 999, so a later value for the id replaces an
	 * earlier include. An earlier real rank stays, and both entries remain.
	 */
	void _checkRank(Vector list, _Rank r)
	{
		int len = list.size();
		boolean done = false;

		for (int i = len - 1; i >= 0 && !done; i--)
		{
			_Rank rnk = (_Rank)list.elementAt(i);
			if (r.id.compareTo(rnk.id) == 0)
			{
				// If the last entry for this id only carries the
				// include rank, drop it so the new entry replaces it.

				if (rnk.rank.compareTo(brank) == 0)
				{
					list.removeElementAt(i);
				}

				done = true;
			}
		}
	}

	void _addRank(Vector list, _Rank r)
	{
		_checkRank(list, r);

		int len = list.size();
		boolean done = false;

		// Inserts before the first entry whose rank is equal or greater by string comparison,
		// which keeps the list ascending. With 002 and 010 present, a new 005 lands at index 1,
		// and a new 002 goes ahead of the existing 002.
		for (int i = 0; i < len && !done; i++)
		{
			_Rank rnk = (_Rank)list.elementAt(i);

			// This says if the new rank is of equal or less priority,
			// bump it to next element...

			if (r.rank.compareTo(rnk.rank) <= 0)
			{
				list.insertElementAt(r, i);
				done = true;
			}
		}

		// No equal or greater rank was found, which includes the empty list, so the entry goes
		// last.
		if (!done)
		{
			list.addElement(r);
		}
	}

	void _setRankVal(FTValList vOut, Vector list)
	{
		int len = list.size();
		String key;

		// OrderSize holds the count, then Rank0, Id0 and Type0 through index OrderSize-1 follow
		// list order.
		vOut.setValString("OrderSize", String.valueOf(len));
		for (int i = 0; i < len; i++)
		{
			_Rank r = (_Rank)list.elementAt(i);
			key = "Rank" + String.valueOf(i);
			vOut.setValString(key, r.rank);

			key = "Id" + String.valueOf(i);
			vOut.setValString(key, r.id);
			key = "Type" + String.valueOf(i);
			vOut.setValString(key, r.type);
		}
	}

	private void _setAssetId(FTValList vOut, Vector list)
	{
		int len = list.size();
		String key;

		// Same layout as _setRankVal, without the RankN values.
		vOut.setValString("OrderSize", String.valueOf(len));
		for (int i = 0; i < len; i++)
		{
			_AssetId r = (_AssetId)list.elementAt(i);
			key = "Id" + String.valueOf(i);
			vOut.setValString(key, r.id);
			key = "Type" + String.valueOf(i);
			vOut.setValString(key, r.type);
		}
	}

	// Filter out empty ranks and returned the ranks in sorted order
	void _genRankedItems(FTValList vOut, boolean bUseFill)
	{
		int rankLen = rankPrefix.length();
		int includeLen = includePrefix.length();
		int typeLen = typePrefix.length();

		String filler = "000";
		int i;

		String assettype;
		String commaStr = ",";

		Vector order = new Vector();
		Enumeration e = ics.GetVars();
		while (e.hasMoreElements())
		{
			try
			{
				String key = (String)e.nextElement();
				if (key.startsWith(rankPrefix))
				{
					String rank = ics.GetVar(key);

					// If ranking is more than one ordered list,
					// select first one to use as actual list

					if ((i = rank.indexOf(';')) != -1)
					{
						rank = rank.substring(0, i);
					}

					// Empty values, and values that start with a semicolon, leave the item
					// unranked, and it is skipped.
					if (rank.length() > 0)
					{
						int endOfId = key.length();
						int commaOffset = key.indexOf(commaStr);
						if (commaOffset >= 0)
							endOfId = commaOffset;

						// The id runs from the prefix to the first comma, or to the end of the key
						// when there is no comma.
						String id = key.substring(rankLen,endOfId);

						// Filterout empty ranks and prefix ranks with zeros

						if (bUseFill)
						{
							// Left-pads to three characters so that string order matches numeric
							// order. 7 becomes 007 and sorts before 010, whereas unpadded 7 sorts
							// after 10. Values of three or more characters are unchanged.
							rank = filler.substring (0, Math.max (0, filler.length() - rank.length())) + rank;
						}

						// The type is everything after the comma, so a key ending in a comma gives
						// an empty type, not unknown.
						if (key.length() > endOfId)
							assettype = key.substring(endOfId+1,key.length());
						else
							assettype = unknownAssetType;
						_Rank r = new _Rank(id, rank, assettype);
						_addRank(order, r);
					}
				}

				else if (key.startsWith(includePrefix))
				{
					int endOfId = key.length();
					int commaOffset = key.indexOf(commaStr);
					if (commaOffset >= 0)
						endOfId = commaOffset;

					String id = key.substring(includeLen, endOfId);

					if (key.length() > endOfId)
						assettype = key.substring(endOfId+1,key.length());
					else
						assettype = unknownAssetType;

					// Include- values are not read. The item gets rank 999, so it follows ranked
					// items that sort lower.
					_Rank r = new _Rank(id, brank, assettype);
					_addRank(order, r);
				}
			}
			catch (Exception exception)
			{
				// A failure on one variable is logged, only that variable is skipped, and
				// enumeration continues.
				LogFactory.getLog("com.ralbevex.logging.cs").error("Exception in XclUtil", exception);
			}
		}

		_setRankVal(vOut, order);
	}

	/**
	 * Entries keep the ICS variable enumeration order and duplicates are not merged. The value
	 * only has to be non-empty before any semicolon.
	 */
	void _genRemoveItems(FTValList vOut)
	{
		int removeLen = removePrefix.length();
		int typeLen = typePrefix.length();

		String assettype;
		String commaStr = ",";

		Vector order = new Vector();
		Enumeration e = ics.GetVars();
		while (e.hasMoreElements())
		{
			try
			{
				String key = (String)e.nextElement();
				if (key.startsWith(removePrefix))
				{
					int i;
					String remove = ics.GetVar(key);

					// If ranking is more than one ordered list,
					// select first one to use as actual list

					if ((i = remove.indexOf(';')) != -1)
					{
						remove = remove.substring(0, i);
					}

					if (remove.length() > 0)
					{
						int endOfId = key.length();
						int commaOffset = key.indexOf(commaStr);
						if (commaOffset >= 0)
							endOfId = commaOffset;

						String id = key.substring(removeLen,endOfId);
						if (key.length() > endOfId)
							assettype = key.substring(endOfId+1,key.length());
						else
							assettype = unknownAssetType;
						_AssetId assetid = new _AssetId(id,assettype);
						order.addElement(assetid);
					}
				}
			}
			catch (Exception exception)
			{
				LogFactory.getLog("com.ralbevex.logging.cs").error("Exception in XclUtil", exception);
			}
		}

		_setAssetId(vOut, order);
	}

	final public void SetAppLogic(IPS app)
	{
		ics = app.GetICSObject();
	}

	public String Execute(FTValList vIn, FTValList vOut)
	{
		String result = null;

		if (vIn != null)
		{
			String id = vIn.getValString("ftcmd");
			if (id != null)
			{
				if (id.compareTo(genRankedItems) == 0)
				{
					boolean bUseFill = true;
					// Padding stays on unless nofill is exactly the string true.
					String sNoFill = vIn.getValString("nofill");
					if ((sNoFill != null) && (sNoFill.equals("true")))
						bUseFill = false;
					_genRankedItems(vOut, bUseFill);
				}
				else if (id.compareTo(genRemoveItems) == 0)
				{
					_genRemoveItems(vOut);
				}
				else
					ics.LogMsg("XclUtil: Unknown command");
			}
			else
				ics.LogMsg("XclUtil: No command specified");
		}

		// Every path returns null, so results reach the caller only through vOut.
		return result;
	}
}

/*
 * Looks up locale relationships for one asset and writes rows of asset id, asset type and locale
 * dimension id into a named output list. The worker reads FUNCTIONNAME, ASSETID and ASSETTYPE,
 * maps the function name through the static mMethods table to one of four cases, and queries the
 * DimensionableAssetManager from the factory. It collects the rows in a TripleDynamicStringList
 * and publishes them under LIST, which defaults to "dimList". Failures are reported through the
 * inherited raeCode and ERRMESG/EXCPMESG state, and each failure appends to those message strings.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.basic.common.TripleDynamicStringList;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;

import java.util.Collection;
import java.util.Hashtable;

/****************************************************************************************
 * This class fetches ParentRelationship/RelativeOf information based on 
 * function passed. It expects following parameters.
 * FUNCTIONNAME, ASSETID, ASSETTYPE, LIST
 * 
 *****************************************************************************************/

public class AssetDimensionSeed extends RAEBaseSeed
{

    /**
     * Marker returned on success in place of the raeCode status string.
     */
    private static final String sDone = "<!--AssetDimensionSeed worker done-->";
    private static final String SEEDNAME =" AssetDimensionSeed ";
    
    private static final String LOCALE = "Locale";
    
    protected static final String SEEDINPUT_FUNCTIONNAME = "FUNCTIONNAME";
    
    /**
     * Case labels for the switch in worker; the values only need to be distinct.
     */
    protected static final int GETRELATIVES =1;
    protected static final int GETPARENTS =2;
    protected static final int GETPARENT =3;
    protected static final int MAKEMASTER =4;
    
    
    /**
     * Maps exact upper-case function names to case labels; Hashtable lookup is case-sensitive, so
     * "getParent" finds no entry.
     */
    static Hashtable<String,Integer> mMethods = null;
    static 
    {
    	mMethods = new Hashtable<String,Integer>();
    	mMethods.put("GETRELATIVES", GETRELATIVES);
		mMethods.put("GETPARENT", GETPARENT);
		mMethods.put("GETPARENTS", GETPARENTS);
		mMethods.put("MAKEMASTER", MAKEMASTER);
    }
    
    
    /****************************************************************************************
     * Runs the seed with the given input and output lists.
     * 
     * @param vIn INPUT list of values
     * @param vOut OUTPUT List of values 
     * @return the result of the base seed execution
     *****************************************************************************************/
    public String Execute(FTValList vIn, FTValList vOut) 
    {
    	return super.Execute(vIn, vOut);
    }

	@SuppressWarnings("unchecked")
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) 
	{ 	
		try 
		{
			String functioname = getRequiredString(vIn,SEEDINPUT_FUNCTIONNAME);
			String assetId = getRequiredString(vIn,"ASSETID");
			String assetType = getRequiredString(vIn,"ASSETTYPE");
			// Any missing required input stops the seed before the manager is touched, and a
			// failure status is returned.
			if((functioname == null) || (assetId == null) || (assetType == null))
			{
				ERRMESG = ERRMESG + SEEDNAME + "Error getting FUNCTIONNAME, ASSETID, ASSETTYPE parameter "; 
				ics.SetErrno(-106);
				raeCode.setError(ics.GetErrno());
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
				return raeCode.getString();
			}
			
			String dimentionList = getOptionalString(vIn,"LIST");
			
			if(dimentionList == null)
			{
				dimentionList = "dimList";
				// Stores the default name back into vIn so the input list carries the list name
				// actually used.
				vIn.setValString("LIST",dimentionList);
			}
			
			//try getting DimensionableAssetManager object.	
			DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
			DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
			
			// A non-numeric ASSETID makes the Long constructor throw, which lands in the catch
			// block below.
			AssetId aid = new AssetIdImpl(assetType,new Long(assetId));
			TripleDynamicStringList result = new TripleDynamicStringList("assetid","assettype","dimid");
			
			Collection<Dimension> dims = null;
			
			// An unknown function name gives null here, and unboxing it throws into the catch
			// block. No switch case has a default, so no rows are added unless one of the four
			// names matched.
			switch(mMethods.get(functioname)) {
			case GETRELATIVES:
				Collection<AssetId> relatives = dam.getRelatives(aid,null);
				for(AssetId relative : relatives) {
					
					// Get the dimension id from the collection of dimension for the relative.
					dims = dam.getDimensionsForAsset(relative);
					// Stays 0 when the relative has no dimension whose group is "Locale", so rows
					// are still emitted, with dimid "0".
					long dimid = 0;
					for(Dimension d : dims) {
						if(d.getGroup() != null && LOCALE.equalsIgnoreCase(d.getGroup())) {
							dimid = d.getId().getId();
							break;
						}
					}
					
					// One row per relative, for example relative 123 of type Page with locale
					// dimension 7 gives ("123","Page","7").
					result.addRow(Long.toString(relative.getId()),relative.getType(),Long.toString(dimid));
				}
				break;
			case GETPARENTS:
				Collection<DimensionableAssetInstance.DimensionParentRelationship> dims2 = dam.getParents(aid);
				// Adds a row for every parent. Only parents in the Locale group get their
				// dimension id looked up; others keep dimid 0.
				for(DimensionableAssetInstance.DimensionParentRelationship dimP : dims2) {
					// Get the dimension id from the collection of dimension for the parent.
					long dimid = 0;
					if(dimP.getGroup() != null && LOCALE.equalsIgnoreCase(dimP.getGroup())) {
						dims = dam.getDimensionsForAsset(dimP.getParent());
						for(Dimension d : dims) {
							if(d.getGroup() != null && LOCALE.equalsIgnoreCase(d.getGroup())) {
								dimid = d.getId().getId();
								break;
							}
						}
					}
					
					result.addRow(Long.toString(dimP.getParent().getId()),dimP.getParent().getType(),Long.toString(dimid));
				}
				break;
			case GETPARENT:
				Collection<DimensionableAssetInstance.DimensionParentRelationship> dims1 = dam.getParents(aid);
				// Unlike GETPARENTS, this stops after the first Locale-group parent and skips
				// parents in other groups, so the result has at most one row.
				for(DimensionableAssetInstance.DimensionParentRelationship dimP : dims1) {
					// Get the dimension id from the collection of dimension for the parent.
					long dimid = 0;
					if(dimP.getGroup() != null && LOCALE.equalsIgnoreCase(dimP.getGroup())) {
						dims = dam.getDimensionsForAsset(dimP.getParent());
						for(Dimension d : dims) {
							if(d.getGroup() != null && LOCALE.equalsIgnoreCase(d.getGroup())) {
								dimid = d.getId().getId();
								break;
							}
						}
						result.addRow(Long.toString(dimP.getParent().getId()),dimP.getParent().getType(),Long.toString(dimid));
						break;
					}
				}
				break;
			case MAKEMASTER:
				// Makes the asset its own Locale parent, replacing whatever parent it had in that
				// group. It then reports the asset's own locale dimension as the single row.
				DimensionableAssetInstance.DimensionParentRelationship oldParent = dam.getParent(aid, LOCALE);
				DimParentRelationshipImpl newParent = new DimParentRelationshipImpl(LOCALE,aid);
				dam.resetParent(aid, oldParent, newParent);
				
				dims = dam.getDimensionsForAsset(aid);
				long dimid = 0;
				for(Dimension d : dims) {
					if(d.getGroup() != null && LOCALE.equalsIgnoreCase(d.getGroup())) {
						dimid = d.getId().getId();
						break;
					}
				}
				result.addRow(Long.toString(aid.getId()),aid.getType(),Long.toString(dimid));
				break;
			}
			
			
			// An empty result, for example an asset with no relatives, is reported as a "No Data
			// returned" failure rather than as an empty list.
			if(result != null && result.hasData())
			{
				addListToOutput(ics, result, dimentionList, "0");
				return sDone;
			}
			else
			{
				ERRMESG = ERRMESG + SEEDNAME + " No Data returned ";
				raeCode.setError(ics.GetErrno());
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				return raeCode.getString();
			}
		}
		catch(Exception e)
		{
			// Any exception, including the lookup and parse failures above, becomes a failure
			// status carrying the exception message.
			EXCPMESG = EXCPMESG + SEEDNAME+ e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
			e.printStackTrace();
			return raeCode.getString();
		}
	}

}

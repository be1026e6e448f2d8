/*
 * Loads dimension assets for callers that work through the DimensionManager interface, using the
 * ICS context given at construction. Batch loads go through BulkAsset.LoadAll, and single loads go
 * through Asset.Load, by name or by id.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManager;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DimensionAssetManager implements DimensionManager {
	private final ICS _ics;
	
	public DimensionAssetManager(ICS ics){
		_ics=ics;
	}

	public List<Dimension> loadDimensions(Collection<AssetId> ids) {
		ArrayList<Dimension> result = new ArrayList<Dimension>();
		// An empty collection returns an empty list and skips the load.
		if(ids.size()>0){
			String type = null;
			StringBuffer idbf = new StringBuffer();
			for(AssetId id : ids){
				if(idbf.length()>0)
					idbf.append(',');
				idbf.append(id.getId());
				// The type comes from the first id, and any id with a different type throws before
				// anything is loaded.
				if(type!=null){
					if(!type.equals(id.getType()))
						throw new IllegalArgumentException("Invalid asset type - input list must be only dimension assets");
				}
				else{
					type=id.getType();
				}				
			}
			
			// For example, ids 11 and 12 of type Dimension become "11,12" and are loaded read-only
			// with an existence dependency; a loaded asset that is not a Dimension throws.
			for(IAsset asset : BulkAsset.LoadAll(_ics, type, idbf.toString(), ',', Integer.valueOf(IApprovalDependency.DEPTYPE_EXISTS),IAsset.LOAD_READONLY)){
				if(asset instanceof Dimension){
					result.add((Dimension)asset);
				}
				else{
					throw new IllegalArgumentException("Asset " + asset + " is not a dimension asset.");
				}
			}
		}
		return result;
	}

	public Dimension loadDimension(String name) {
		// Matches on the "name" field with a null dependency type and no site restriction.
		return (Dimension)Asset.Load(_ics,"name", name, "Dimension", null, null);
	}

	public Dimension loadDimension(long id) {
		return (Dimension)Asset.Load(_ics, Long.valueOf(id), null, false,"Dimension");
	}

}

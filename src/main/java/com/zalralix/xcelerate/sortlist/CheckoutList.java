package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SortList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.LocaleFactory;

import java.util.ArrayList;

/**
 * Xcelerate-specific SortList implementation.
 */
public class CheckoutList extends SortList
{
	/**
	 * Instantiate a SortList based on the type definition of the base class
	 * (which is a locale) using the LocaleFactory. Get the user's checkout
	 * list from the RTHistory.
	 */
	public CheckoutList(ICS ics, String locale, String usr, String pubid) throws AssetException {
		super(LocaleFactory.getLocale(locale));
		ArrayList a = new ArrayList();

		// get the list of asset types
		IList atList = query( ics, "AssetType", "SELECT * FROM AssetType" );
		if( atList != null ) {
			String ListName = atList.getName();
			ics.RegisterList( ListName, null);
			if( atList.hasData() ) {
				for( int i=0; atList.moveToRow( 3, i+1 ); i++ ) {
					try {
						String atype = atList.getValue("assettype");
						IList assetList = ics.RTHistory( atype, null, null, usr, null, null, null );
						if( assetList != null ) {
							ics.RegisterList( assetList.getName(), null);
							if( assetList.hasData() ) {
								for( int j=0; assetList.moveToRow( 3, j+1 ); j++ ) {
									String aid = assetList.getValue("asset");
									String date = assetList.getValue("versiondate");
									a.add( new CheckoutItem( ics, aid, atype, date ) );
								}
							}
						}
					} catch (NoSuchFieldException ex) {
						throw new AssetException(ex.getMessage());
					}
				}
			}
		}

		if( a != null && a.size() > 0) {
			items = new CheckoutItem[a.size()];
			for (int i = 0; i < a.size(); i++) {
				items[i] = (CheckoutItem) a.get(i);
			}
	   }
	}
}

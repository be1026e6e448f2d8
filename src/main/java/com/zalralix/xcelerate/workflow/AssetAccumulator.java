/*
 * Tracks a set of asset ids and reports whether each is published to the given publication or to
 * publication 0. Ids are added with addAssetID. The first checkIsVisible call for an unresolved id
 * resolves every stored id in batches through doQuery. Each hashtable value is replaced with a
 * Boolean, which later calls return directly.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAccumulator;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Enumeration;
import java.util.Hashtable;

public class AssetAccumulator implements IAccumulator
{
        private ICS ics;
        private Long pubid;
        /**
         * Maps each asset id to itself while unresolved, then to a Boolean visibility result.
         */
        private Hashtable hashtable = new Hashtable();
        private static final int MAX_COUNT = 200;  // max number of assets to do per query;
        private static final String COMMA = ",";

        public AssetAccumulator(ICS ics,Long pubid)
        {
                this.ics = ics;
                this.pubid = pubid;
        }

        public void addAssetID(String assetID)
        {
                // An id already present keeps its value, so re-adding a resolved id does not cause
                // another query.
                Object x = hashtable.get(assetID);
                if (x != null)
                        return;
                hashtable.put(assetID,assetID);
        }

        // takes an assetid and checks if its visible
        @Override
        public boolean checkIsVisible(String objectKey) throws AssetException
        {
                Object x = hashtable.get(objectKey);
                // Ids that were never added report not visible, with no query.
                if (x == null)
                        return false;
                if (x instanceof Boolean)
                        return ((Boolean)x).booleanValue();

                Enumeration enoom = hashtable.keys();
                StringBuffer sb = new StringBuffer();
                int i = 0; 	// count of assets in this pass

                while (enoom.hasMoreElements())
                {
					// Each pass marks every id false, and doQuery then sets the found ones true.
					// Ids go in groups of MAX_COUNT, so 450 ids give queries of 200, 200 and 50,
					// and exactly 200 ids give one query.
					if (i == MAX_COUNT)  // add a max amount per query
					{
							doQuery(sb);
							// reset for more
							i = 0;
							sb = new StringBuffer();
					}
					String assetID = (String)enoom.nextElement();
					if (i > 0)
							sb.append(COMMA);
					sb.append(assetID);
					hashtable.put(assetID,new Boolean(false));
					i += 1;
                }
                // we have more left do a query
                if (i > 0)
                        doQuery(sb);

                x = hashtable.get(objectKey);
                return ((Boolean)x).booleanValue();
        }

        private void doQuery(StringBuffer sb) throws AssetException
        {

                // now, build the query
                final String stmt = "SELECT assetid FROM AssetPublication WHERE " +
                "(pubid=" + pubid + " OR pubid=0) AND " +
                "assetid IN (" +
                sb +
                ")";

                ics.ClearErrno();
                StringBuffer sqlError = new StringBuffer();

                IList x = ics.SQL("AssetPublication",stmt,null,-1,true,sqlError);
                // A null list means the SQL failed, and the error number and message are raised as
                // an AssetException.
                if (x == null)
                {
                        int sqlErrorNo = ics.GetErrno();
                        throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
                }

                ics.ClearErrno();
                ics.RegisterList(x.getName(),null);  // register the iList

                int i = 0;
                try
                {
                        // Rows are numbered from 1. Each returned assetid is put back as true,
                        // which updates the stored key when the text matches.
                        for(; x.moveToRow(3,i+1);i++)
                        {
                                String assetID = x.getValue("assetid");
                                hashtable.put(assetID,new Boolean(true));
                        }
                }
                catch (NoSuchFieldException nse)
                {
                        ics.SetErrno(XcelErrorCode.MISSING_FIELD);
                        throw new AssetException(nse.getMessage());
                }
        }
}

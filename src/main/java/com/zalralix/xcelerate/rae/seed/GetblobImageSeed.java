package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.IAssetSet;

/**
 * Returns the image file attribute of a media asset
 */
public class GetblobImageSeed extends RAEBaseSeed {
    private static final String sDone = "<!--GetblobImageSeed worker done-->";

    private static final String SEEDNAME = " GetblobImageSeed ";

    /**
     * GetblobImageSeed Seed Entry point
     * 
     * @param vIn
     *            FTValList, vOut FTValList
     * @return java.lang.String
     */
    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    /**
     * Handles logic for the GetblobImageSeed
     * 
     * @param ics ,
     *            vIn FTValList, listnames [], code ftStatusCode
     * @return java.lang.String
     */
    protected String worker(ICS ics, FTValList vIn, String[] listnames,
                            ftStatusCode code)
    {

        try
        {
            	
            // fetch parameters:
             String  assetid  = getRequiredString(vIn, "BLOBID");

            // get asset set object for this one asset:
            IAssetSet  assetset   = AssetSetFactory.makeAssetSet(ics);
            assetset.setSingleAsset("Media_C", assetid);

            // get attribute (field) value for this asset:
            IList blobid  = assetset.getAttributeValues(1, "Media_A", "FSII_ImageFile");
            int numRows = blobid.numRows();
            ListObject newList = new ListObject();
             newList.setColumns("id,name");
			int numColumns = newList.getColumnCount();
				 

            for (int j=1; j <= numRows; j++)
								{
										newList.startNewRow();
										for (int k=1; k <= numColumns; k++)
										{
											newList.setColumnValue((k - 1), blobid.getValue( newList.getColumnName( k - 1 ) ) );
										}

							  blobid.moveToRow(1,0);

								}
			
            if (blobid != null && blobid.hasData())
            {
                //move the list obj to the request object:
                addListToOutput(ics,newList.getList(),"DefaultList","0");

            } else
            {
               ERRMESG += " GetblobImageSeed  No Data returned ";
               raeCode.setError(ics.GetErrno());
               raeCode.setReason(ERRMESG);
               raeCode.setResult("failure");
               raeCode.setCommand(" GetblobImageSeed ");
               return raeCode.getString();
            }
        } catch (Exception e)
        {
            // catch any errors thrown from setting and mixing the parameters
            // or any errors thrown by em data interfaces
            EXCPMESG += " GetblobImageSeed " + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" GetblobImageSeed ");
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();

        }

        return sDone;
    }
}

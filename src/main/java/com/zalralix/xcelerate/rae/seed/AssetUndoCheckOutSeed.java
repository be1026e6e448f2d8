package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
* Undo the check out of an Asset.
*
* The mandatory parameters are the asset's type and name. The asset must exist
* or an error will be reported. If the asset type is not revision tracked,
* RESULT is failure and RevisionTracked is false.
*
* <pre>
* Mandatory Input Variables:
* ASSETTYPE: The type of asset to undo checkout on.
* ASSETNAME: The name of the asset to undo checkout on.
* 
* Optional Input Variables:
* REVERT: Whether to revert or not (false by default)
* </pre>
*
* <pre>
* Output Variables:
* RESULT: success/failure 
* RevisionTracked: true/false  
* ERROR: If RESULT is failure contains descriptive error information.
* </pre>
*/
public class AssetUndoCheckOutSeed extends RAEBaseSeed
{
  public String Execute(FTValList vIn, FTValList vOut)
  {
     return super.Execute(vIn, vOut);
  }

  /**
   * An asset type that is not revision tracked returns failure with RevisionTracked=false, without
   * looking the asset up. Otherwise the asset is found by name, loaded and its checkout undone.
   */
  protected String worker(ICS ics, FTValList vIn, String [] listnames,
                          ftStatusCode code)
  {
     try
     {
        String assetType = getRequiredString(vIn, "ASSETTYPE");
        String assetName = getRequiredString(vIn, "ASSETNAME");
        boolean revert = getOptionalBoolean(vIn, "REVERT", false);

        if(!ics.IsTracked(assetType))
        {
           raeCode.addParam("RevisionTracked", "false");
           raeCode.setResult("failure");
        }

        else
        {
           String assetID = null;
           // These keys are written into the caller's vIn before it is handed to
           // AssetDispatcher.List. The query matches field "name" against assetName and fills
           // "assetList".
           vIn.setValString("TYPE",assetType);
           vIn.setValString("VALUE1",assetName);
           vIn.setValString("NAME","theAsset");
           vIn.setValString("FIELD1","name");
           vIn.setValString("LIST","assetList");

           AssetDispatcher.List(ics,vIn);
           IList aList = ics.GetList("assetList", true);

           if(aList !=null && aList.hasData())
           {
              // More than one asset with the same name is an error (-12056) rather than picking
              // one row.
              if(aList.numRows() != 1)
                 return seedError("Asset Name uniqueness not enforced.",
                               XcelErrorCode.NAMESNONUNIQUE_ERROR, getClass().getName());
              else
                 assetID = aList.getValue("id");
           }

           // Still null when the lookup returned no rows.
           if(assetID == null)
              return seedError("No Asset with name " + assetName+
                               " to checkout.", XcelErrorCode.NAMESNONUNIQUE_ERROR, getClass().getName());

           Asset asset = (Asset)Asset.callLoad(ics, new Long(assetID), null,
                                               assetType,false);
           if(asset == null)
              return seedError("Could not load Asset with name " + assetName+
                               " with checkout. ",
                               ics.GetErrno(), getClass().getName());

           // A return of 0 means success; any other value gives failure, though RevisionTracked is
           // still reported as true.
           int error = asset.UndoCheckOut(ics, revert);
           raeCode.addParam("RevisionTracked", "true");

           if(error == 0)
              raeCode.setResult("success");
           else
              raeCode.setResult("failure");
        }
     }

     catch(Exception e)
     {
        e.printStackTrace();
        return seedError(e.getMessage(),ics.GetErrno(), getClass().getName());
     }

     return raeCode.getString();
  }
}

/*
 * Lists the asset types for the site named by SITEID and adds them to the seed output. The worker
 * first calls getAssetTypes, which runs the PUBLICATION.LOAD tag and then the PUBLICATION.CHILDREN
 * tag and prints each child asset type to standard output. It then lists the asset types whose
 * CANBECHILD field equals AssetType.CANBECHILDTRUE and, if that list has rows, outputs it as
 * "DefaultList". The load must run before the children query, because both share the object name
 * "thissite". Failures are written to the shared raeCode and EXCPMESG fields.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.commands.AssetTypeDispatcher;

/**
* Lists known asset types.
*
* <pre>
* Required Input Variables:
* SITEID: The pubid of the site.
*
* Optional Input Variables:
* OUTPUTFORMAT: rae
* </pre>
*
*/
public class AssetTypeFindSeed extends RAEBaseSeed
{
   /**
    * Execute the AssetTypeFind batch seed.
    */
   public String Execute(FTValList vIn, FTValList vOut)
   {
       return super.Execute(vIn, vOut);
   }
   private static final String sDone = "<!--AssetTypeFindSeed worker done-->";

    protected String worker(ICS ics, FTValList vIn, String [] listnames,
                            ftStatusCode code)
    {

        try
        {
            String pubid = getRequiredString(vIn,"SITEID");            
            
            // getAssetTypes catches its own exceptions and records them on raeCode, so a failure
            // there does not stop the listing below.
            getAssetTypes(pubid,ics);
            FTValList canbechild = new FTValList();
            
            
            // Restricts the list to asset types flagged as able to be children, using the true
            // constant defined by AssetType.
            canbechild.setValString(AssetType.CANBECHILD,AssetType.CANBECHILDTRUE);
            IList list = AssetType.List(ics,canbechild,"assettype");
            if ( list != null ) {
                for (int i = 0; list.moveToRow(3,i+1); i++ )
                {
                    try {
                        String assttype =  list.getValue("assettype");
                        String desc =  list.getValue("description");
                    } catch (NoSuchFieldException e) {
                    }    
                }
            }
            
            // A null list and a list with no rows are treated the same and reported through
            // seedError with the current ICS error number.
            if ( list != null && list.hasData()) {                
                addListToOutput(ics, list, "DefaultList", "0");		            
                return sDone;
            } else {
                return seedError("No data returned",ics.GetErrno(),getClass().getName());
            }
                              
        } catch ( Exception e )
        {
            // EXCPMESG is appended to rather than replaced, so on the same instance it also
            // carries any message left earlier by getAssetTypes.
            EXCPMESG += " AssetTypeFindSeed "+e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" AssetTypeFindSeed ");
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
            
        }
   
  }  

public static String AssetTypeFind(ICS ics, FTValList vIn)
{
    String result = null;  		
        
    result = AssetTypeDispatcher.List(ics,vIn);
       
    return result;
} 

public void getAssetTypes(String pubid,ICS ics) 
{

     // Binds the publication to the object name "thissite"; publicationChildren below refers to
     // that name, so this call must come first.
     publicationLoad(ics,"thissite",pubid);
     IList iList = publicationChildren(ics,"thissite","typeList","AssetType", "description");
     try
     {
     // Rows start at 1, and the loop ends when moveTo returns false. A null list throws here and
     // is handled by the catch below.
     for (int i = 1; iList.moveTo(i); i++)
     {
     String sAssetType = iList.getValue("assettype");
     String sDescription  = iList.getValue("description");
     String sId = iList.getValue("id");
     System.out.println(sId+"--"+sAssetType+"--"+sDescription);
     }
     }  catch ( Exception e )
        {
            EXCPMESG += " AssetTypeFindSeed "+e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" AssetTypeFindSeed ");
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
            e.printStackTrace();  
      }
} 
/**
 * Runs the PUBLICATION.LOAD tag, which loads the publication with id sPubId under the object name
 * sName.
 */
public static void publicationLoad(ICS ics, String sName, String sPubId)
{
    FTValList args = new FTValList();
    args.setValString("NAME", sName);
    args.setValString("OBJECTID", sPubId);
    ics.runTag("PUBLICATION.LOAD", args);
}

/**
 * Runs the PUBLICATION.CHILDREN tag for the object loaded as sName and reads the result back by
 * the list name it was told to write. ORDER is sent only when order is non-null.
 */
public static IList publicationChildren(ICS ics, String sName,
                                        String sList, String ObjectType, String order)
{
    FTValList args = new FTValList();
    args.setValString("NAME", sName);
    args.setValString("LIST", sList);
    args.setValString("OBJECTTYPE", ObjectType);
    if (order != null) 
    {
        args.setValString("ORDER", order);
    }
    ics.runTag("PUBLICATION.CHILDREN", args);
    return ics.GetList(sList);
} 

 private static final String SEEDNAME = " AssetTypeFindSeed ";   
}

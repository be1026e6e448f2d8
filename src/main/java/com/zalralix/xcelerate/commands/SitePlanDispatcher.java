/*
 * Routes site-plan tags to SitePlanNode objects. The lifecycle tags (Create, Deinstall, Install,
 * Load, Root) set CLASS to SitePlanNode's class name and hand off to ObjectDispatcher. The other
 * tags look up an existing node by its NAME argument with ics.GetObj and call one SitePlanNode
 * method. Their results go back through an ICS variable (OUTPUT) or ICS lists (PLACEDLIST,
 * UNPLACEDLIST, LIST), and those handlers always return null. On bad input a handler logs a
 * message that includes the current pagename and sets an error code through ErrorCode: -10004 for
 * a missing argument, -10005 for an unknown object or asset, and XcelErrorCode.BAD_VALUE for an
 * unparsable number.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.objects.ValueList;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Vector;

/**
 * SitePlanDispatcher extends ObjectDispatcher to provide
 * additional functionality to the SitePlanNode.
 *<p>
 * Besides the object actions, the following tags are handled by SitePlanDispatcher :
 *<ul>
 * <li> ListPages
 * <li> Place
 * <li> UnPlace
 * <li> UnPlacedAncestor
 * <li> GetPageName
 * <li> NodePath
 * </ul>
 */


public class SitePlanDispatcher extends ObjectDispatcher
{
    
    /**
     * Argument names used by ListPages: the ICS list names that receive placed and unplaced pages,
     * and the depth limit passed to SitePlanNode.ListPages.
     */
    public static final String    m_sPlacedListArgument = "PLACEDLIST";
    public static final String    m_sUnPlacedListArgument = "UNPLACEDLIST";
    public static final String    m_sNodeLevelArgument  = "LEVEL";


    public static String Create(ICS ics, FTValList vIn)
    {
	String result = null;
	// CLASS is set on vIn.copy() rather than on vIn, which forces SitePlanNode as the class
	// whatever CLASS the caller passed.
	FTValList callInput = vIn.copy();
	callInput.setValString("CLASS",SitePlanNode.class.getName());
	result = ObjectDispatcher.Create(ics,callInput);
	return result;
    }


    public static String Deinstall(ICS ics, FTValList vIn)
    {
	String result = null;
	FTValList callInput = vIn.copy();
	callInput.setValString("CLASS",SitePlanNode.class.getName());
	result = ObjectDispatcher.Deinstall(ics,callInput);
	return result;
    }


    public static String GetPageName(ICS ics, FTValList vIn)
    {
         String result = null;
         String sName = null;

         // The checks run in order: NAME, then the object lookup, then OUTPUT. The first failure
         // logs, sets its error code and leaves OUTPUT unwritten.
         if ((sName = vIn.getValString("NAME") ) != null) 
         {
             SitePlanNode oSitePlanNode = null;

             // The cast assumes that the object registered under NAME is a SitePlanNode.
             if ( (oSitePlanNode = (SitePlanNode)ics.GetObj(sName)) != null) 
             {
                String sOutput = null;

                if ((sOutput = vIn.getValString("OUTPUT")) != null) 
                {
                    if (oSitePlanNode != null) 
                    {
                        // Stores the node's page name in the ICS variable named by OUTPUT; for
                        // example, OUTPUT=pg sets the variable pg.
                        String sPageName = oSitePlanNode.GetPageName(ics);
                        ics.SetVar(sOutput, sPageName);

                    } else 
                    {
                        String sMessage = "Error: SitePlanDispatcher.GetPageName() error parsing arguments  pagename:" +
                                    ics.GetVar("pagename");
                        ics.LogMsg(sMessage);
                        ErrorCode.Set(ics,-10004,sMessage);
                    }
                } else
                {
                    String sMessage = "Error: SitePlanDispatcher.GetPageName() missing argument OUTPUT pagename:" +
                                    ics.GetVar("pagename");
                    ics.LogMsg(sMessage);
                    ErrorCode.Set(ics,-10004,sMessage);
                }
            }else
            {
                String sMessage = "Error: SitePlanDispatcher.GetPageName() no object named "  + sName +
                            " pagename:" + ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10005,sMessage);
            }
        } else 
        {
            String sMessage = "Error: SitePlanDispatcher.GetPageName() missing argument NAME pagename:" +
                        ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10004,sMessage);
        }
        return result;
    }


    public static String Install(ICS ics, FTValList vIn)
    {
	String result = null;
	FTValList callInput = vIn.copy();
	callInput.setValString("CLASS",SitePlanNode.class.getName());
	result = ObjectDispatcher.Install(ics,callInput);
	return result;
    }


    public static String ListPages(ICS ics, FTValList vIn)
    {
         String result = null;
         String sName = null;

         if ((sName = vIn.getValString("NAME") ) != null) 
         {
             SitePlanNode oSitePlanNode = null;

             if ( (oSitePlanNode = (SitePlanNode)ics.GetObj(sName)) != null) 
             {
                String sPlacedList = null;
                String sUnPlacedList = null;


                // Any existing list under the requested name is unregistered first, because the
                // new list below is registered only when it has entries. For example, if the node
                // yields no placed pages, the PLACEDLIST name ends up with no list rather than an
                // older one.
                if ((sPlacedList = vIn.getValString(m_sPlacedListArgument)) != null) 
                {
                   if (ics.GetList(sPlacedList) != null ) //simply drop  current PlacedList
                   {                      
                      ics.RegisterList(sPlacedList,null);
                   }
                }


                if ((sUnPlacedList = vIn.getValString(m_sUnPlacedListArgument)) != null) 
                {
                   if (ics.GetList(sUnPlacedList) != null ) //simply drop  current UnPlacedList
                   {                      
                      ics.RegisterList(sUnPlacedList,null);
                   }
                }

                /*
                  if both list arguments are null,
                  an error message is returned. At least one of these
                  arguments is required.
                 */

               String sNodeLevel = null;
               int iNodeLevel = 0;
               // LEVEL defaults to 10000 when absent, and the parsed value is passed unchanged to
               // SitePlanNode.ListPages.
               if ( (sNodeLevel = vIn.getValString(m_sNodeLevelArgument)) == null) 
               {
                  sNodeLevel = "10000";
               }

               // A non-numeric LEVEL logs a message and sets BAD_VALUE but does not stop the
               // handler, so the listing still runs with iNodeLevel left at 0.
               try {
                  iNodeLevel = Integer.parseInt(sNodeLevel);
               } catch (NumberFormatException nfe) 
               {
                   String sMessage = "Error: SitePlan:ListPages invalid level argument, " + sNodeLevel +
                      " pagename:" + ics.GetVar("pagename");
                   ics.LogMsg(sMessage);
                   ErrorCode.Set(ics,XcelErrorCode.BAD_VALUE, sMessage);
               }

               String sPageType = null;
               // PAGETYPE defaults to Page and is forwarded to SitePlanNode.ListPages as is.
               if ( (sPageType = vIn.getValString("PAGETYPE")) == null) 
               {
                  sPageType = "Page";
               }


                if (sPlacedList == null && sUnPlacedList == null)
                {
                    String sMessage = "Error: SitePlanDispatcher.ListPages() missing argument PLACEDLIST or UNPLACEDLIST pagename:" +
                                ics.GetVar("pagename");
                    ics.LogMsg(sMessage);
                    ErrorCode.Set(ics,-10004,sMessage);
                }else {

                   Vector aPlacedPageList = null;
                   // A Vector is created only for each list that was requested, and null is passed
                   // for a list that was not.
                   if ( sPlacedList != null) 
                   {
                      aPlacedPageList = new Vector();
                   }
                   Vector aUnPlacedPageList = null;
                   if ( sUnPlacedList != null) 
                   {
                      aUnPlacedPageList = new Vector();
                   }

                   oSitePlanNode.ListPages(ics,aPlacedPageList, aUnPlacedPageList, iNodeLevel,sPageType);

                   // The ValueList is built from the ics, the requested list name and the Vector,
                   // and the object is not kept. Empty Vectors are skipped, which leaves that name
                   // without a list after the drop above.
                   if (aPlacedPageList != null)
                   {
                      if ( aPlacedPageList.size() > 0) {
                         new ValueList(ics, sPlacedList, aPlacedPageList);
                      }
                   }
                   if (aUnPlacedPageList != null)
                   {
                      if ( aUnPlacedPageList.size() > 0) {
                         new ValueList(ics,sUnPlacedList, aUnPlacedPageList);
                      }
                   }
                }
            }else
            {
                String sMessage = "Error: SitePlanDispatcher.ListPages() no object named "  + sName +
                            " pagename:" + ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10005,sMessage);
            }
        } else 
        {
            String sMessage = "Error: SitePlanDispatcher.ListPages() missing argument NAME pagename:" +
                        ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10004,sMessage);
        }
		return result;
	}


    public static String Load(ICS ics, FTValList vIn)
    {
	String result = null;
	FTValList callInput = vIn.copy();
	callInput.setValString("CLASS",SitePlanNode.class.getName());
	result = ObjectDispatcher.Load(ics,callInput);
	return result;
    }

    public static String Root(ICS ics, FTValList vIn)
    {
       String result = null;
       // Unlike Create, Install, Load and Deinstall, this handler writes CLASS onto vIn itself, so
       // the caller's argument list still carries it after the call.
       vIn.setValString("CLASS",SitePlanNode.class.getName());
       result = ObjectDispatcher.Root(ics,vIn);
       return result;
    }

    public static String Place(ICS ics, FTValList vIn)
    {
	// NAME must name an existing SitePlanNode. These errors set the code without passing a message
	// string, unlike GetPageName and ListPages.
	String name = vIn.getValString("NAME");
	if( name == null ){
	    ics.LogMsg("error: NAME argument required for tag " + vIn.getValString("_TAGNAME") 
		       + " pagename:" + ics.GetVar("pagename"));
	    ErrorCode.Set(ics,-10004);
	    return null;
	}
	SitePlanNode node = (SitePlanNode)ics.GetObj( name );
	if( node == null ){
	    ics.LogMsg("error: no such instance named \"" + name + "\" in tag " 
		       + vIn.getValString("_TAGNAME") + " pagename:" + ics.GetVar("pagename"));
	    ErrorCode.Set(ics,-10005);
	    return null;
	}

	// RANK is optional. When it is absent, iRank stays null and is passed to PlaceChild as null. A
	// non-numeric RANK stops the tag with BAD_VALUE before anything is placed.
	String sRank = vIn.getValString("RANK");
	Integer iRank = null;
	if( sRank != null){
	    try{
		iRank = new Integer(sRank);
	    }catch(NumberFormatException e){
		ics.LogMsg("Error in " + SitePlanDispatcher.class.getName() +".Place(): Invalid Rank," 
		    + sRank + "." + " pagename:" + ics.GetVar("pagename"));
		ErrorCode.Set(ics,XcelErrorCode.BAD_VALUE);
		return null;
	    }
	}

	String sChildObjectId = null;
	String sChildList = null;

	// CHILDID takes precedence: when both CHILDID and NODEID are given, only the asset path runs
	// and NODEID is ignored.
	if( (sChildObjectId = vIn.getValString("CHILDID")) != null){

	    Long lChildObjectId = null;
	    try{
		lChildObjectId = Long.valueOf(sChildObjectId);
	    }catch( NumberFormatException e){
		// a non-numeric id stays null
	    }

	    // TYPE is required only on the CHILDID path, because Asset.Load takes the asset type
	    // together with the id.
	    String sType = vIn.getValString("TYPE");
	    if( sType == null ){
		ics.LogMsg("error: TYPE argument required for tag " + vIn.getValString("_TAGNAME") 
		    + " pagename:" + ics.GetVar("pagename"));
		ErrorCode.Set(ics,-10004);
		return null;
	    }

	    // Asset.Load receives lChildObjectId even when CHILDID failed to parse and the id is null.
	    // Any null asset it returns ends the tag with -10005.
	    IAsset iChild = (IAsset)Asset.Load( ics, lChildObjectId, null, false, sType);
	    if( iChild == null){
		ics.LogMsg("error: failure in Place loading asset " + sType + " id, " + 
		    lChildObjectId + " pagename:" + ics.GetVar("pagename"));
		ErrorCode.Set(ics,-10005);
		return null;
	    }
	    // This path uses the IAsset overload of PlaceChild; the NODEID path below uses the Long
	    // overload.
	    node.PlaceChild( ics, iChild, iRank );

	}else{
	    // get the node argument
	    String sNodeId = vIn.getValString("NODEID");
	    if( sNodeId == null){
		ics.LogMsg("error: NODEID or CHILDID argument required for tag " 
		    + vIn.getValString("_TAGNAME") + " pagename:" + ics.GetVar("pagename"));
		ErrorCode.Set(ics,-10004);
		return null;
	    }

	    Long lNodeId = null;
	    try{
		// Unlike CHILDID, a non-numeric NODEID is rejected with BAD_VALUE; for example, NODEID=abc
		// returns before PlaceChild runs.
		lNodeId = Long.valueOf(sNodeId);
	    }catch(NumberFormatException e){
		ics.LogMsg("Error in " + SitePlanDispatcher.class.getName() +".Place(): Invalid NodeId,"
		    + sNodeId + "." + " pagename:" + ics.GetVar("pagename"));
		ErrorCode.Set(ics,XcelErrorCode.BAD_VALUE);
		return null;
	    }

	    node.PlaceChild( ics, lNodeId, iRank);
	}

	return null;
    }

    public static String UnPlace(ICS ics, FTValList vIn)
    {
	String result = null;
	String name = vIn.getValString("NAME");
	if( name == null ){
	    ics.LogMsg("error: NAME argument required for tag " + vIn.getValString("_TAGNAME") 
		       + " pagename:" + ics.GetVar("pagename"));
	    ErrorCode.Set(ics,-10004);
	    return null;
	}
	SitePlanNode node = (SitePlanNode)ics.GetObj( name );
	if( node == null ){
	    ics.LogMsg("error: no such instance named \"" + name + "\" in tag " 
		       + vIn.getValString("_TAGNAME") + " pagename:" + ics.GetVar("pagename"));
	    ErrorCode.Set(ics,-10005);
	    return null;
	}

	String sNodeId = vIn.getValString("NODEID");
	// NODEID is mandatory here, with no CHILDID alternative as in Place.
	if( sNodeId == null){
	    ics.LogMsg("error: NODEID argument required for tag " + vIn.getValString("_TAGNAME") 
		+ " pagename:" + ics.GetVar("pagename"));
	    ErrorCode.Set(ics,-10004);
	    return null;
	}
	// The literal * is routed to UnplaceAllChildren, and any other value is treated as a single
	// node id.
	if( sNodeId.equals("*")){
	    node.UnplaceAllChildren(ics);
	}else{
	    Long lNodeId = null;
	    try{
		lNodeId = Long.valueOf(sNodeId);
	    }catch(NumberFormatException e){
		// a non-numeric id stays null
	    }
	    // A non-numeric NODEID reaches UnplaceChild as null with no error set here; for example,
	    // NODEID=abc calls UnplaceChild(ics, null).
	    node.UnplaceChild( ics, lNodeId);
	}
	return result;
    }

    public static String UnPlacedAncestor(ICS ics, FTValList vIn){

        String result = null;
        String sName = null;

        if ((sName = vIn.getValString("NAME") ) != null) 
        {
            SitePlanNode oSitePlanNode = null;

            if ( (oSitePlanNode = (SitePlanNode)ics.GetObj(sName)) != null) 
            {
                String sOutput = null;
                if ((sOutput = vIn.getValString("OUTPUT")) != null) 
                {
                   // The string from SitePlanNode.UnplacedAncestor is written to the ICS variable
                   // named by OUTPUT, after the same NAME, object and OUTPUT checks as
                   // GetPageName.
                   String sUnplacedAncestor = oSitePlanNode.UnplacedAncestor(ics);
                   ics.SetVar(sOutput, sUnplacedAncestor);

                } else 
                {
                  String sMessage = "Error: SitePlanDispatcher.UnPlacedAncestor() missing argument OUTPUT pagename:" +
                                     ics.GetVar("pagename");
                  ics.LogMsg(sMessage);
                  ErrorCode.Set(ics,-10004,sMessage);
                }
            }else
            {
                String sMessage = "Error: SitePlanDispatcher.UnPlacedAncestor() no object named "  + sName +
                                  " pagename:" + ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10005,sMessage);
            }
        } else 
        {
            String sMessage = "Error: SitePlanDispatcher.UnPlacedAncestor() missing argument NAME pagename:" +
                               ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10004,sMessage);
        }
        return result;
    }



    public static String NodePath(ICS ics, FTValList vIn)
    {
	String sName = null;

	// When NAME is absent, this handler returns null without logging or setting an error code,
	// unlike the other NAME-based handlers.
	if ((sName = vIn.getValString("NAME")) != null) {
	     SitePlanNode oSitePlanNode = null;
	     if ((oSitePlanNode = (SitePlanNode)ics.GetObj(sName)) != null) 
	     {	  

                 // NodePath is computed before LIST is checked, so it runs even when the tag then
                 // fails for a missing LIST.
                 IList oNodePathList = oSitePlanNode.NodePath(ics);

		  String listname;
                 // A non-null result is moved to the caller's list name with RenameList. A null
                 // result instead drops any list already registered under that name, so no older
                 // list remains.
                 if ((listname = vIn.getValString("LIST")) != null) 
                 {
                   if ( oNodePathList != null) {
                     //rename the node path list to the list named in the LIST argument
                     ics.RenameList(oNodePathList.getName(),listname);
                   } else {
                      if (ics.GetList(listname) != null ) //simply drop any current list
                      {
                         ics.RegisterList(listname,null);
                      }
                   }

                 } else 
                 {
		     String sMessage = "Error: SitePlanDispatcher.NodePath() error missing List argument  pagename:"+ics.GetVar("pagename");
		     ics.LogMsg(sMessage);
		     ErrorCode.Set(ics,-10004, sMessage);
                }
            }else
            {
                String sMessage = "Error: SitePlanDispatcher.NodePath() no object named "  + sName + " pagename:" + ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10005, sMessage);
            }
        } 
        return null;
    }

}

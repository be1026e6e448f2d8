/*
 * Lists the templates of one asset TYPE for a site and publishes id, name and pagename rows under
 * DefaultList. It looks up the site's publication name and stores it in the session as
 * PublicationName. It then fills vIn and calls TemplateManagerDispatcher.GetTemplateIds, which
 * leaves a list named template. For each template it calls getPageName, which leaves the page name
 * in the variable pname. A missing or empty result gives a seedError, and any exception gives a
 * failure status.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListList;
import com.zalralix.xcelerate.commands.TemplateManagerDispatcher;

public class GetTemplateListSeed extends RAEBaseSeed
{
	private static final String sDone = "<!--GetTemplateListSeed worker done-->";
	private static final String SEEDNAME = " GetTemplateListSeed ";	
    private static final String PUBLICATION_TABLE = "Publication";
	private static final String SQLSTMT = "SELECT name FROM Publication WHERE id IN (";
    private static final String CLOSE_BRACKET = ")";
    private static final String COMMA = ",";
	
	public String Execute(FTValList vIn,FTValList vOut)
	{
			return super.Execute( vIn, vOut);
	}
	
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
	    try
	    {
			String pubid = getRequiredString(vIn, "SITEID");
			vIn.setValString("PUBID", pubid);
			StringBuffer errstr = new StringBuffer();//dummy
			//find the pubname; the site id is parsed as a number so only a number reaches the SQL text
			IList outlist =  ics.SQL(PUBLICATION_TABLE, SQLSTMT + Long.parseLong(pubid) +	CLOSE_BRACKET, null, -1, true, errstr);
			// The name is taken from the row the query result is on when returned.
			String pubname = outlist.getValue("name");
			
			String assettype = getRequiredString(vIn, "TYPE");

			ics.SetSSVar("PublicationName",pubname);
			// These three values set up the GetTemplateIds call below: which asset type to list,
			// the variable name template for the result, and the flag to leave out variants.
			vIn.setValString("ASSETTYPE", assettype);
			vIn.setValString("LISTVARNAME" ,"template");
			vIn.setValString("EXCLUDEVARIANTS" ,"true");


			TemplateManagerDispatcher.GetTemplateIds(ics, vIn);

			IList templateList = ics.GetList("template", true);

			//build the list to return to the UI
			ListList listObj = null;
			// When no template list exists, listObj stays null, and the check further down returns
			// the no-data error.
			if(templateList != null){
				int numrow = templateList.numRows();
				String[] cols = {"id","name","pagename"};            
				listObj = new ListList(3, cols, numrow);				
				int i = 0;
			    // Templates are read with the one-based row index i+1, and results are stored at
			    // zero-based index i, so i also counts the rows written.
			    while(templateList.moveToRow(3, i + 1))
			    {
	           		try{
						String assetTemplateName = templateList.getValue("name");
			    		String tempatepageid = templateList.getValue("id");
			    		//get the page name
			    		vIn.setValString("NAME", assetTemplateName);
			    		vIn.setValString("OUTNAME", "pname");
						vIn.setValString("SUBTYPE", assettype);						
						TemplateManagerDispatcher.getPageName(ics, vIn);
						String pagename = ics.GetVar("pname");
			    		// Column indices 0, 1 and 2 follow the cols order id, name, pagename.
			    		listObj.setValue(0, i, tempatepageid);
			    		listObj.setValue(1, i, assetTemplateName);
			    		listObj.setValue(2, i, pagename);
			    		i++;//increment the counter
					}
					catch(NoSuchFieldException e)
					{
						EXCPMESG += SEEDNAME + e.getMessage();
				        raeCode.setError( ics.GetErrno());
				        raeCode.setReason( EXCPMESG );
				        raeCode.setResult("failure");
				        raeCode.setCommand( SEEDNAME);
				        ics.LogMsg(  EXCPMESG +ERRNO+ ics.GetErrno());
			    		e.printStackTrace();
						return raeCode.getString();
					}
				}
			}


			IList slist = listObj;

			if( listObj == null  || !listObj.hasData() )
			{
			    return seedError( "No data returned", ics.GetErrno(), this.getClass().getName() );			    
			}
			else
			{
				addListToOutput(ics, listObj, "DefaultList", "0");
			}
	    }
	    catch(Exception e)
	    {
	        EXCPMESG += SEEDNAME + e.getMessage();
	        raeCode.setError( ics.GetErrno());
	        raeCode.setReason( EXCPMESG );
	        raeCode.setResult("failure");
	        raeCode.setCommand( SEEDNAME);
	        ics.LogMsg(  EXCPMESG +ERRNO+ ics.GetErrno());
	        e.printStackTrace();
	        return raeCode.getString();
	    }
		return sDone;
	}
}

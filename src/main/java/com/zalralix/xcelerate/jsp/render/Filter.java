package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.Render;

/**
 * The Filter class determines whether assets should be filtered
 *
 */
public class Filter extends Base
{
	private String varname 				= null;
	private String listVarName			= null;
	private String listName				= null;
	private String listIDCol			= null;
	private String listTypeCol			= null;
	private String id 					= null;
	private String type 				= null;

	public void release()
	{
		super.release();

		varname 				= null;
		listVarName				= null;
		listName				= null;
		listIDCol				= null;
		listTypeCol				= null;
		id 						= null;
		type 					= null;
	}

	/**
	 * Implementation of the Tag
	 *
	 * @param ics    the content server object
	 *
	 * @exception  Exception any exception encountered by this tag
	 * @return the value indicating whether the rest of the page should be processed
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
        // One of 'list' or 'id' is required. When both are given, the list path wins and 'id' is
        // ignored.
        if(listName == null && id == null)
        {
			String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LIST' or 'ID' pagename:" +
							  ics.GetVar("pagename");

			ics.LogMsg( sMessage );
			ErrorCode.Set( ics, -10004, sMessage);

			return super.doEndTag(ics, bDebug);
        }

		// This is global filtering, we are filtering on a list
		if(listName != null)
		{
			IList inputList = ics.GetList(listName);

			if(inputList == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: invalid list '" +
								  listName + "'" +
								  " pagename:" + ics.GetVar("pagename");

				ics.LogMsg( sMessage );
				ErrorCode.Set( ics, -10004, sMessage);

				return super.doEndTag(ics, bDebug);
			}

			// 'listvarname' and 'listidcol' are checked only on the list path. 'listtypecol' may
			// be null and is passed through as is.
			if(listVarName == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LISTVARNAME' pagename:" +
								  ics.GetVar("pagename");

				ics.LogMsg( sMessage );
				ErrorCode.Set( ics, -10004, sMessage);

				return super.doEndTag(ics, bDebug);
			}

			if(listIDCol == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LISTIDCOL' pagename:" +
								  ics.GetVar("pagename");

				ics.LogMsg( sMessage );
				ErrorCode.Set( ics, -10004, sMessage);

				return super.doEndTag(ics, bDebug);
			}

			IList rval = Render.filterAssets(ics, inputList, listTypeCol, listIDCol);

			// On a null result, nothing is registered, so any list already under that name stays
			// in place.
			if(rval != null)
			{
				ics.RegisterList(listVarName, rval);
			}
		}
		// Otherwise determine whether the single asset is to be filtered and set a variable based upon it
		else
		{
			// 'varname' is required only on the single-asset path. 'type' is not checked.
			if(varname == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'VARNAME' pagename:" +
								  ics.GetVar("pagename");

				ics.LogMsg( sMessage );
				ErrorCode.Set( ics, -10004, sMessage);

				return super.doEndTag(ics, bDebug);
			}
			// A non-numeric id throws NumberFormatException out of doEndTag.
			Boolean rval = Render.filterAsset(ics, type, new Long(id));
			// On a null result, the variable is left untouched. Otherwise it is set to "true" or
			// "false".
			if(rval != null)
			{
				ics.SetVar(varname, rval.booleanValue()? "true" : "false");
			}
		}
		
		return super.doEndTag(ics, bDebug);
	}

	public void setList( String listName )
	{
		this.listName = listName;
	}

	public void setListvarname( String listVarName )
	{
		this.listVarName = listVarName;
	}

	public void setListidcol( String listIDCol )
	{
		this.listIDCol = listIDCol;
	}

	public void setListtypecol( String listTypeCol )
	{
		this.listTypeCol = listTypeCol;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public void setVarname( String varName )
	{
		this.varname = varName;
	}
}

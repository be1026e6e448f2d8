/*
 * Upgrades template data stored in the database through the ICS interface, run from Execute with
 * the ICS taken from the incoming value list and a log written to an upgrade file. For version 3.6
 * it runs seven steps in a fixed order. It gives each template its own root element and makes
 * template names unique per asset type, then renames root elements to subtype/name. It then
 * appends a tid value to page and element arguments, swaps each page's two argument columns and
 * adds a unique index. For version 4.0 only the element tid step runs. Every step shares the cs
 * and out fields set by Execute, and returns error text that Execute gathers into the result
 * variable.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.XML.Template.Seed;

import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.AbstractContent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class updates the Cheetah version of templates to the CSEE4.0 conventions.
 * The following rules are followed:
 * <p>
 * 1. Templates that share the same root element each get their own copy of the element, named with "-" and the
 * template id appended.  The template's root element and the sitecatalog entries are updated to reflect this name.
 * 2. Templates that share the same name and same assettype are renamed by appending "-" and a serial number,
 * and the assets and sitecatalog pages that use them are updated.
 * Example: two "NewsArticle" templates of the "Article" asset type become "NewsArticle-0" and "NewsArticle-1".
 * 3. The root element names follow the syntax <assettype>/<name>.  Also, the corresponding sitecatalog entries
 * will be updated
 * 4. The following standard variables are added to each page/element definition
 *       tid is assigned the integer id of the template
 */

public class Fix361Templates implements Seed
{
	/**
	 * Set at the start of each Execute call and used by every other method, so those methods only
	 * work once Execute has assigned it.
	 */
	private ICS cs = null;
	/**
	 * Upper bound used when deciding whether a resdetails column has room for an appended tid
	 * value; see the length check in the element catalog step.
	 */
	private int MAX_RESDETAILS = 85;
	/**
	 * Upgrade log writer opened in append mode by Execute and closed at its end; all steps write
	 * their warnings and rename reports here.
	 */
	PrintWriter out = null;
	/**
	 * Returns one row per (subtype, name) pair held by two or more templates; templates with a
	 * null subtype are never grouped.
	 */
	private static final  String collisionGroup = "select subtype,name from template  where subtype is not null group by subtype,name having  count(*) > 1";
    /**
     * Query built as t1 + subtype + t2 + name + closing quote, returning one row per template and
     * publication pair with the site name. Callers must escape both values, since they land inside
     * quoted literals.
     */
    private static final String t1 = "select template.id, pubid, publication.name as sitename from template,assetpublication,publication "
    	       + " where template.id = assetpublication.assetid and assetpublication.pubid = publication.id and template.subtype "
    	       + " = '";
	private static final String t2="' and template.name = '";
	private static final String pubQueryStr = "select count(*) as x from assetpublication where assetid = ";
	/**
	 * constructor
	 */
	public Fix361Templates()
	{
		System.out.println("Fix361Templates created." );
	}

	/**
	 * Entry point called with the value lists. It prepares the log, checks the upgradefrom
	 * variable, runs the steps for that version and stores the joined error text in the result
	 * variable. It always returns an empty string, so callers read the outcome from the result
	 * variable and errno.
	 */
	public String Execute(FTValList vIn, FTValList vOut)
	{
		StringBuffer outString = new StringBuffer("");
		String logFile = null;
		File f = null;
        // The ICS object arrives in the input list under "_ICS" and is stored in the shared field
        // before anything else uses it.
        FTVAL obj = vIn.getVal("_ICS");
		cs =  (ICS)obj.GetObj();

        // A caller may supply the log path in upgrade-log; when absent, a timestamped file under
        // the user's home directory is used.
        logFile = cs.GetVar("upgrade-log");
		try
		{
		  if (logFile == null)
		  {
		      // With the pattern MMddyy_HHmmss a run at 14:05:09 produces a name like
		      // upgradelog_<date>_140509, so each default run gets its own file.
		      DateFormat myformat = new SimpleDateFormat("MMddyy_HHmmss");
		      logFile = "ominstallinfo/upgradelog_" + myformat.format(new Date());
			  logFile = Utilities.osSafeSpec(logFile); // make the path safe for the local OS
			  File homedir = new File(System.getProperty("user.home"));
			  f = new File(homedir, logFile);
			  // The canonical path is what the FileWriter below opens, so the default file is
			  // resolved against the home directory rather than the working directory.
			  logFile = f.getCanonicalPath();
		  }
		  else
		  {
			 f = new File(logFile);
			 if(!f.exists())
			 {
			   f.createNewFile();
			 }
		  }
		  // Append mode keeps earlier runs' output when the same upgrade-log path is reused.
		  out = new PrintWriter(new FileWriter(logFile, true));
		}
		catch(IOException ioe)
		{
			// An unusable log aborts the whole upgrade with errno -100 before any database change
			// is made.
			cs.SetVar("result","IO Exception writing to upgrade log file");
			cs.SetErrno(-100);
			return "";
		}

		// platform version that is being upgraded from
		String upgradeFrom = cs.GetVar("upgradefrom");
		// A missing or empty upgradefrom also stops before any step runs, and the message goes
		// only to the result variable because the log has not been written to yet.
		if (upgradeFrom == null || upgradeFrom.equals(""))
		{
			cs.SetVar("result","Variable.upgradefrom is missing/empty");
			return "";
		}
		WritePreamble(out,upgradeFrom);
		out.println("Start: Template Upgrade");
	    // The order matters. Duplicate elements are split before root elements are renamed. Names
	    // are made unique first because the root element query skips templates that still share
	    // name and subtype. The swap step selects pages by the tid that the site catalog step has
	    // just added to resargs2. The unique index comes last, once names are unique.
	    if(upgradeFrom.equals("3.6"))
	    {
			 // First do the duplicate element names
		    outString.append( FixDuplicateElements(vIn,vOut));
			// Now rename templates that have the same name(name+assettype columns)
			outString.append(FixTemplateName(vIn,vOut));
			// Now make rootelement names follow the 4.0 convention, asset/template
			outString.append(FixRootElementName(vIn,vOut));
			// add name standard variable tid to the sitecatalog resargs2 for each page
			outString.append(AddTemplateIdToSiteCatalog(vIn,vOut));
			// add name standard variable tid to the element resdetails 1or 2 for each element
			outString.append(AddTemplateIdToElementCatalog(vIn,vOut));
			// swap site catalog page resargs1 & resargs2
			outString.append(SwapResArgs(vIn, vOut));
			// add a unique index on name + subtype
			outString.append(AddUniqueIndex(vIn,vOut));
	    }
	    else if(upgradeFrom.equals("4.0")) {
	    	// upgrading from 4.0
	    	outString.append(AddTemplateIdToElementCatalog(vIn, vOut));
	    }
		else
		{
			out.println("Unsupported  version to upgrade from : " + upgradeFrom + " , no templates upgraded  ");
		}
		// an errno of -101 is not treated as a failure
		if(outString.toString().equals("") || cs.GetErrno() == -101)
			cs.ClearErrno();
		// The result variable holds the concatenated error text of all steps run, or is empty when
		// every step returned nothing.
		cs.SetVar("result",outString.toString());
		out.println(outString.toString());
		out.println("End: Template Upgrade");
		out.close();
		return "";
	}

	/**
	 * Writes the explanatory header of the log. Any version other than 3.6, including unsupported
	 * ones, gets the single-step text.
	 */
	private void WritePreamble(PrintWriter out,String upgradeFrom)
	{
		out.println("Upgrading templates from Version " + upgradeFrom);
		out.println("");
		// Rows of 80 '#' characters separate the header, the step list and the administrator
		// instructions.
		for (int i = 0; i < 80; i++)
			out.print('#');
		out.println("");
		if(upgradeFrom.equals("3.6"))
		{
		    out.println("Upgrade does the following things when upgrading from " + upgradeFrom);
			out.println("1. Finds all templates that share the same rootelement and makes copies of ");
			out.println(" the  elements so that after upgrade, every template has its own rootelement ");
			out.println("");
			out.println("2. Finds all templates that have the same name and subtype(asset type it is");
			out.println(" rendering) and renames them to be unique by adding a serial number 0-n to the name");
			out.println(" Also updates the database so that all the assets that use these templates ");
			out.println(" to have the new template name.  Updates sitecatalog pagenames associated with ");
			out.println(" these templates to reflect the template name change");
			out.println(" Example: If there are two templates named Full, for Article asset type in ");
			out.println(" two sites BF, GE, the new template names will be Full0, Full1, the site ");
			out.println(" catalog pagenames will become BF/Article/Full0 and GE/Article/Full1 ");
			out.println(" For the cases when the upgrade cannot unambiguously determine which template ");
			out.println(" belongs to which site, the administrator has to manually fix the database ");
			out.println(" so that template_name+assettype is unique and update the asset table's template column.");
			out.println("");
			out.println("3. Changes all template rootelement names to follow the CSEE4.0 convention ");
			out.println(" i.e., <asset-type>/<template_name>.  ");
			out.println("");
			out.println("4. Adds a standard variable 'tid' to template's sitecatalog page parameters (resargs) ");
			out.println("");
			out.println("5. Adds a standard variable 'tid' to template's element parameters (resdetails) ");
			out.println("");
			out.println("6. Swaps template's sitecatalog page resargs1,resargs2 values ");
			out.println("");
			out.println("7. Adds a unique index on template table on (name,subtype)");
			out.println("");
		}
		else {
			out.println("Upgrade does the following things when upgrading from " + upgradeFrom);
			out.println("");
			out.println("1. Adds a standard variable 'tid' to template's element parameters (resdetails) ");
			out.println("");
		}
		out.println("");
		for (int i = 0; i < 80; i++)
			out.print('#');
		out.println("");
		out.println("** IMPORTANT **: CSEE administrator should do the following things after upgrade run");
		out.println("1. Examine all rootelement names changes, as logged in this file.  If there are ");
		out.println("any invocations of these elements using <CALLELEMENT> or <RENDER.CALLELEMENT> ");
		out.println("in any part of CSEE elements, change those references to use the new names.");
		out.println("2. Examine all sitecatalog page names changed, as logged in this file.  Update ");
		out.println("all references to these pagenames,  as found in any part of your CSEE code base, ");
		out.println("to use new pagenames ");
		out.println("3. If upgrade stops with an error for any reason, look for the error messages, fix any database ");
		out.println("related issues and then rerun the upgrade .");
		out.println("4. Please contact Example Vendor technical support if you need help regarding this upgrade ");

		out.println("");
		for (int i = 0; i < 80; i++)
		out.print('#');
		out.println("");
	}
    /**
     * Creates a unique index on template(name, subtype) with a generated name "I" plus
     * cs.genID(true). Failures are only logged through LogMsg and never reach the returned string,
     * which is always empty.
     */
    private String AddUniqueIndex(FTValList vIn, FTValList vOut)
    {
		/* Add the unique index for Name and SubType fields with a plain SQL statement
		 */
    	String indexString = "CREATE UNIQUE INDEX I"   + cs.genID(true) + " ON "
        + "template " + " (" + "name,subtype)";
	    IList x = null;
	    int sqlErrorNo = 0;
	    StringBuffer sqlError = new StringBuffer();
	    // The errno before the attempt is restored in the finally block, so a failed index
	    // creation leaves Execute's errno as it was.
	    int oldError = cs.GetErrno();
	    try
	    {
	      x = cs.SQL("template", indexString,null,-1,false,sqlError);
	      if(x==null)
	      {
	      	sqlErrorNo = cs.GetErrno();
	      	// A null list with errno 0 or -502 is not reported; any other errno produces a warning
	      	// including the SQL error text.
	      	if(sqlErrorNo != 0 && sqlErrorNo != -502)
	      	  cs.LogMsg("Warning: couldn't create unique index on Template table: " +sqlErrorNo + ":" + sqlError);
	      }
    	}
	    catch(Exception e)
	    {
	    	cs.LogMsg("Warning: couldn't create unique index on Template table: "+ "Exception: " + e.getMessage());
	    }
	    finally
	    {
	      cs.SetErrno(oldError);
	    }
	    return "";
    }

	/**
	 * This method gives every template that shares its root element with other templates its own copy
	 * of the element, named with the template id appended
	 */
	private String FixDuplicateElements(FTValList vIn,FTValList vOut)
	{
		// Gives each template whose root element is shared its own copy of that element. Each copy
		// is named "<element>-<template id>" and gets the template's rootelement and matching
		// sitecatalog rows repointed. The shared element itself is kept in ElementCatalog. It
		// returns error text only when the initial query fails or an exception is thrown;
		// per-template problems are logged and skipped.
		StringBuffer result = new StringBuffer("");
		int oldError = cs.GetErrno();
		try
		{
		    // Root element values used by more than one template; these are the only elements
		    // copied.
		    String ElemQuery = " select rootelement from template  group by rootelement having count(*) > 1";
			String TemplateQuery = " select id from template where  rootelement = ";
			String updtSiteCatalog1 =  "update sitecatalog set rootelement = '";
		    String updtSiteCatalog2 = "' where rootelement = '";

			IList templateList;
			String eName,tQuery;

			StringBuffer sErr = new StringBuffer();
			// Errno is cleared before each call so that GetErrno afterwards reflects only that
			// call.
			cs.ClearErrno();
			int errNo = 0;
			IList elemList = cs.SQL("template", ElemQuery, null , -1, false, sErr);
			if(elemList == null && ((errNo = cs.GetErrno()) != 0))
			{
				result.append("Error doing Cheetah template upgrade for FixDuplicateElements " + sErr);
				result.append(" the SQL is: "  + ElemQuery);
				return result.toString();
			}
			// No shared elements means nothing to do; the list is flushed and unregistered before
			// returning.
			if(!elemList.hasData())
			{
				elemList.flush();
				cs.RegisterList(elemList.getName(), null);
				return result.toString();
			}
			String elemColName = null;
			elemColName = elemList.getColumnName(0);
			int noElements = elemList.numRows();
			// advance to the next row after each element, also when it is skipped
			for (int i = 0; i < noElements; ++i, elemList.moveToRow(1, 0))
			{
				// The element's column is read by the name the query reported for column 0, which
				// avoids depending on how the database cases "rootelement".
				eName = elemList.getValue(elemColName);
				// The catalog entry supplies the description, resdetails, url and file fields
				// copied into every new element.
				IAbstractBase elemHandle =  AbstractContent.Load(cs, "elementname", eName, "ElementCatalog");
				if (elemHandle == null)
				{
					// The root element has no ElementCatalog entry, so its templates are left as they are.
					out.println("WARNING: Couldn't find element: " + eName + ", skipping associated templates that share this rootelement: FixDuplicateElements ");
					continue;
				}
				// Quotes in the element name are doubled so that it stays inside the SQL literal,
				// for example O'Neil becomes O''Neil.
				tQuery = TemplateQuery + "'" + escapeQuotes(eName) + "'";
				cs.ClearErrno();
				templateList = cs.SQL("template",tQuery, null,-1,false, sErr);
		        if(templateList == null && ((errNo = cs.GetErrno()) != 0))
		        {
					out.println("Warning: doing Cheetah template upgrade: " + sErr);
					out.println("the SQL is: "  + tQuery);
					out.println("Continuing..");
					continue;
		        }
		        if(!templateList.hasData())
		        {
					out.println("Warning: no data found for this query during template upgrade: FixDuplicateElements()" + tQuery);
					out.println(" continuing...");
					continue;
		        }
				// Only the id column is selected, so column 0 is the template id.
				String idName  = templateList.getColumnName(0); //id

				int noTemplates = templateList.numRows();
				// The cursor advances in the update clause, so every continue below still moves to
				// the next template.
				for(int j = 0; j < noTemplates; ++j, templateList.moveToRow(1, 0))
				{
					 String assetId = templateList.getValue(idName);

                     //Step1: add a new element in the elementcatalog
					 FTValList  newElem = new FTValList();

					 newElem.setValString("ftcmd", "addrow");
					 newElem.setValString("tablename", "ElementCatalog");
					 // For element "Article/Show" and template 1234 the new element is
					 // "Article/Show-1234"; the id suffix keeps copies of one element distinct.
					 String newName = eName + "-" + assetId;
					 newElem.setValString("elementname", newName);
					 newElem.setValString("description",elemHandle.Get("description"));
					 newElem.setValString("resdetails1",elemHandle.Get("resdetails1"));
					 newElem.setValString("resdetails2",elemHandle.Get("resdetails2"));
					 newElem.setValString("url", elemHandle.Get("url"));
					 String origFile = elemHandle.Get("url_file");
					 // The stored file gets the same suffix before its extension: "Show.jsp" with
					 // template 1234 becomes "Show-1234.jsp".
					 String newFile = GetNameWithoutExtension(origFile) + "-" + assetId + "." + GetExtension(origFile);
					 newElem.setValString("url_file",newFile);
					 newElem.setValString("url_folder", elemHandle.Get("url_folder"));

					 cs.ClearErrno();
					 // If the new catalog row cannot be added, the template keeps pointing at the
					 // shared element and nothing else is changed for it.
					 if(!cs.CatalogManager(newElem))
					 {
                       int err = cs.GetErrno();
					   String str = "Error saving new element catalog entry during template upgrade:FixDuplicateElements  error no:" + err
					                + " ..Skipping current template,assetid=" + assetId + "\n";
					   out.println(str);
					   continue;
					 }

					 // Step2: Now change the tempate's rootelemnet nane
					 FTValList updtTemplate = new FTValList();
					 updtTemplate.setValString("ftcmd", "updaterow");
					 updtTemplate.setValString("tablename", "template");
					 updtTemplate.setValString("id", assetId);
					 updtTemplate.setValString("rootelement", newName);

					 cs.ClearErrno();
					 if(!cs.CatalogManager(updtTemplate))
					 {
					 	int err = cs.GetErrno();
						out.println("Error doing Cheetah template upgrade, FixDuplicateElements, errNo: " + err);
						out.println(" when updating template id:" + assetId + " rootelement: " + eName);
                        // roll back this element
                        newElem.removeAll();
                        // The just-added element row is deleted by its elementname key so that a
                        // failed template update leaves no unused copy behind; a failed delete is
                        // only logged.
                        newElem.setValString("ftcmd", "deleterow");
					    newElem.setValString("tablename", "ElementCatalog");
					    newElem.setValString("primarykey","elementname");
					    newElem.setValString("elementname", newName);
						cs.ClearErrno();
					    if(!cs.CatalogManager(newElem))
                        {
					      err = cs.GetErrno();
						  String str = "Error deleting element: " + newName + " on rollback following error updating template id" + assetId;
						  out.println(str);
                        }
					    out.println("Skipping template..");
					    continue;
					 }

					 // Step3: Now change the sitecatalog rootelemnet references for this page
					 cs.ClearErrno();
					 // Every sitecatalog row still naming the shared element is repointed to this
					 // template's copy.
					 String updtSql = updtSiteCatalog1 + escapeQuotes(newName) + updtSiteCatalog2 + escapeQuotes(eName) + "'";
					 IList dummyList = cs.SQL("sitecatalog",updtSql, null,-1,false, sErr);
					 // Errno -502 after this update is not treated as a failure; other non-zero
					 // values are logged and the loop goes on.
					 if(((errNo = cs.GetErrno()) != 0) && errNo != -502 )
					 {
					 	String str = "Warning: doing Cheeta template upgrade: FixDuplicateElements: " + sErr;
						str = str  + "  the SQL is: " + updtSql;
						str = str + " continuing..";
						out.println(str);
					 }
					 else if(dummyList != null)
					 {
						 dummyList.flush();
						 cs.RegisterList(dummyList.getName(), null);
					 }

				}//for templates

				// Each template list is flushed and its registered name cleared once its templates
				// are done, before the next element's query.
				templateList.flush();
    		    cs.RegisterList(templateList.getName(),null);

			} //for elements

			elemList.flush();
			cs.RegisterList(elemList.getName(),null);
			// On normal completion the caller's errno is put back, so warnings logged above do not
			// mark the upgrade as failed.
			cs.SetErrno(oldError);
		}
		catch(Exception e)
		{
			 // An exception sets errno -100 and returns its message, which Execute adds to the
			 // result.
			 cs.SetErrno(-100);
			 String str = "Error: exception fixing duplicate elements, during Upgrade Templates: " + e.getMessage();
			 result.append(str);
		}
        return result.toString();
	}
	/**
	 * This method makes the root  element name follow the convention <asset-type>/<template-name>
	 */
	private String FixRootElementName(FTValList vIn,FTValList vOut)
	{
               // Renames each qualifying template's root element to "<subtype>/<name>", changing
               // the ElementCatalog entry, the sitecatalog rows and the template row in that
               // order. Each later update runs only when the previous one raised no error other
               // than -502.
               StringBuffer result = new StringBuffer("");
               IList tList = null;
               int oldError = cs.GetErrno();
               int noElements = 0;

      try
        {
        	// The pieces join as "... rootelement != subtype<concat>'/'<concat>name and not exists
        	// ...". Templates already using subtype/name, or whose name and subtype are still
        	// shared with another template, are skipped.
        	String p1 = "select id,name,subtype,rootelement from template M " + " where  rootelement is not null and rootelement != subtype";
			String p2 = null;
			String p3 = "name  and not exists (select id from template C where C.id != M.id and  C.name = M.name and C.subtype = M.subtype) ";
			// string concatenation syntax differs per database
            String dbtype = cs.GetProperty("cs.dbtype");
			// Oracle uses ||, DB2 uses CONCAT and every other type uses +, so the comparison is
			// built in the database's own string concatenation form.
			if(dbtype.equals("Oracle"))
			{
				p2 = "||'/'||";
			}
			else if(dbtype.equals("DB2"))
			{
				p2 = " CONCAT '/' CONCAT ";
			}
			else
			{
				p2 = "+'/'+";
			}

			// For a template named Full of subtype Article with root element ShowFull, the row is
			// returned because ShowFull differs from Article/Full.
			String TemplateQuery =  p1 + p2 + p3;

			StringBuffer sErr = new StringBuffer();
			cs.ClearErrno();
			int errNo = 0;
			tList = cs.SQL("template", TemplateQuery, null , -1, false, sErr);
			if(tList == null && ((errNo = cs.GetErrno()) != 0))
			{
				result.append("Error doing Cheetah template upgrade, FixRootElementName: " + sErr);
				result.append(" the SQL Query is: "  + TemplateQuery);
				return result.toString();
			}
			if(!tList.hasData())
			{
				tList.flush();
				cs.RegisterList(tList.getName(), null);
			    return result.toString();
			}
			noElements = tList.numRows();
            // These local t1 and t2 hide the class fields of the same name within this method.
            String s1 = "update sitecatalog set rootelement = ";
		  	String s2 = " where rootelement = ";

			String e1 = "update elementcatalog set elementname = ";
			String e2 = " where elementname= ";


			String t1 =   "update template set rootelement = ";
			String t2 =   " where id= ";

	        // The begin and end banners are written only when there is at least one template to
	        // rename.
	        if(noElements > 0)
	        {
				out.println(" ** Begin: Fixing rootelement names to CSEE 4.0 notation  **");
			}
			for (int i = 0; i < noElements; i++)
			{

				String tId = tList.getValue("id");
				String tName = tList.getValue("name");
				String tSubtype = tList.getValue("subtype");
				String tRootelement = tList.getValue("rootelement");

				// Step 1: Change element names to follow convention <subtype>/<name>

                String eSql =  e1;
           		// The element is renamed to subtype/name, for example ShowFull becomes
           		// Article/Full, matched by its old name.
           		eSql += ("'" + escapeQuotes(tSubtype + "/" + tName) + "'");
           		eSql += (e2 + "'" + escapeQuotes(tRootelement) + "'");
		        cs.ClearErrno();

                IList dummyList = cs.SQL("elementcatalog", eSql,null,-1,false, sErr);
                // A failed element rename skips the sitecatalog and template updates for this row,
                // so the three tables stay consistent for it.
                if (((errNo = cs.GetErrno()) != 0 ) && (errNo != -502))
                {
					String str = "Warning: doing Cheeta template upgrade, FixRootElementName: " + sErr;
					str += "  the SQL is: " + eSql;
					str += "  continuing..";
					out.println(str);
				}
				else
				 {
					   if(dummyList != null)
					   {
						 dummyList.flush();
						 cs.RegisterList(dummyList.getName(), null);
					 }

					// Step 2: Change site catalog table name that uses this root element
           			String updtSql = s1;
		   			// Sitecatalog rows that used the old element name are moved to the new one.
		   			updtSql += ("'" + escapeQuotes(tSubtype + "/" + tName) + "'");
		   			updtSql += s2;
		   			updtSql += ("'" + escapeQuotes(tRootelement) + "'");
				    cs.ClearErrno();
				    dummyList = cs.SQL("sitecatalog", updtSql,null,-1,false, sErr);
		   		   	if(((errNo = cs.GetErrno()) != 0) && errNo != -502 )
		   		   	{
					 	String str = "Warning: doing Cheeta template upgrade, FixRootElementName: " + sErr;
					 	str += "  the SQL is: " + updtSql;
					 	str += " continuing..";
					 	out.println(str);
					}
					else
					{
					   if(dummyList != null)
					   {
						 dummyList.flush();
						 cs.RegisterList(dummyList.getName(), null);
					 }
						// Step 3 : change the template's rootelemne also
						updtSql =   t1;
						// The template's rootelement is set last, with the template id appended
						// unquoted.
						updtSql += ("'" + escapeQuotes(tSubtype + "/" + tName) + "'");
						updtSql += t2;
						updtSql += tId;
	                    dummyList = cs.SQL("template", updtSql, null,-1,false, sErr);
	        		   	if(((errNo = cs.GetErrno()) != 0) && errNo != -502 )
		        		{
					 		String str = "Warning: doing Cheeta template upgrade,FixRootElementName: " + sErr;
					 		str += "  the SQL is: " + updtSql;
					 		out.println(str);
        				}
				        // The rename is written to the log whenever this step is reached, so
				        // administrators can update element calls that use the old name.
				        String str = " Rootelement for Template id: " + tId + " Template name: "
				                      + tName + " is renamed from " + tRootelement + " to " + tSubtype + "/" + tName ;
				        out.println(str);
	   		            if(dummyList != null)
   		                {
	     					dummyList.flush();
	     					cs.RegisterList(dummyList.getName(), null);
	     				}
					}//else update sitecatalog
				} //else update element name
				// The cursor moves on at the end of every pass, including passes where an update
				// was skipped.
				tList.moveToRow(1, 0);  /* 0 based */
			} //for

			cs.SetErrno(oldError);
		}
		catch(Exception e)
		{
			cs.SetErrno(-100);
			result.append("Error: exception in method FixRootElementName, Upgrade Templates: " + e.getMessage());
		}
		finally
		{
  		    // The template list is released here on both the normal and the exception path.
  		    if(tList != null)
  		    {
	     		tList.flush();
	     		cs.RegisterList(tList.getName(), null);
     	     }
		}
		if(noElements > 0)
		  out.println(" ** End: Fixing rootelement names to CSEE 4.0 notation  **");
        return result.toString();
	}

	/**
	 * Find all template entries that share the same name and associated assettype,
	 * for each such entry, create unique name for template using a serial number and rename the
	 * page entry for that template in the site of its publication id.
	 **/
	private String FixTemplateName(FTValList vIn,FTValList vOut)
	{
        // Makes template names unique per asset type by renaming every template of each colliding
        // (name, subtype) group with a serial suffix. It stops at the first collision that reports
        // an error and returns that text.
        StringBuffer result = new StringBuffer("");
        int oldError = cs.GetErrno();
        try
        {
          StringBuffer sErr = new StringBuffer();
          cs.ClearErrno();
          int errNo = 0;
          // Errno is cleared first, though a null list here is reported as an error whatever errno
          // holds.
          IList collisionList = cs.SQL("template", collisionGroup, null, -1, false, sErr);
          if(collisionList == null)
          {
            String str =  "Error doing Cheetah template upgrade,FixTemplateName: " + sErr + " the SQL Query is: "  + collisionGroup;
            result.append(str);
		    out.println(str);
            return result.toString();
          }
          if(!collisionList.hasData())
          {
    		collisionList.flush();
		    cs.RegisterList(collisionList.getName(), null);
            return result.toString();
          }

		  int noElements = collisionList.numRows();
          // Loop through all collisions
          if(noElements > 0)
          	  out.println(" ** Begin: Duplicate Template Names being renamed  **");
          // One pass per colliding pair; the name and subtype of the current row feed
          // processCollision.
          for (int i = 0; i < noElements; ++i)
		  {
				String tName = collisionList.getValue("name");
				String tSubtype = collisionList.getValue("subtype");
				// A non-null string means renaming an asset batch failed; the remaining collisions
				// are left untouched.
				String errorString = processCollision(tName,tSubtype);
				if( errorString != null)
				{
     				result.append(errorString);
     				return result.toString();
				}
                collisionList.moveToRow(1, 0); //0-based
          } //for all collisions of same name+subtype templates
          if(noElements > 0)
          	out.println(" ** End: Duplicate Template Names being renamed  **");
          collisionList.flush();
          cs.RegisterList(collisionList.getName(), null);
		  cs.SetErrno(oldError);
        }catch(Exception e)
         {
              String str = " Exception fixing duplicate template names, during Template upgrade, FixTemplateName: " + e.getMessage();
          	  cs.SetErrno(-100);
              result.append(str);
         }
         return result.toString();
	}

	/**
	 * Renames every template in one colliding group. Templates are taken in id order, so the
	 * serial given to each depends only on that order. It returns error text from renameTemplate,
	 * and null otherwise, including when the lookup query fails.
	 */
	private String processCollision( String tName, String tSubtype) throws Exception
	{
      String rval = null;
      int errNo = 0;
	  IList tList = null;

      StringBuffer sErr = new StringBuffer();

      // find all templates with this name & subtype
      String tSql = 	t1 + escapeQuotes(tSubtype) + t2 + escapeQuotes(tName) + "' order by template.id";
      cs.ClearErrno();
      // Each row carries the template id, the publication id and that publication's site name,
      // which renameTemplate uses to find assets and the page to rename.
      tList = cs.SQL("template", tSql, null, -1, false, sErr);
      if(tList == null)
      {
         String str = "Warning: doing Cheeta template upgrade,FixTemplateName: " + sErr + "  the SQL is: " + tSql + " continuing..";
         out.println(str);
     	 return null;
      }

      if(!tList.hasData())
      {
           tList.flush();
           cs.RegisterList(tList.getName(), null);
     	   return null;
      }

      int noTemplates = tList.numRows();
      // The row index j becomes the serial: the first template gets -0, the next -1, and so on.
      for(int j = 0; j < noTemplates; ++j)
      {
      	      String tId = tList.getValue("id");
	      String tPubId = tList.getValue("pubid");
	      String siteName = tList.getValue("sitename");
              // The first error stops the loop and is passed straight back.
              rval =  renameTemplate(tId,tName,tSubtype,tPubId,siteName,j);
              if (rval != null)
            	  return rval;
       	      tList.moveToRow(1, 0);
       }
       tList.flush();
       cs.RegisterList(tList.getName(), null);
       return null;
	}


	/**
	 * Renames one template to a name with serial j. It moves the assets of this template's
	 * publication to the new name, updates the template row and renames the site's page. It
	 * returns error text only if the asset lookup fails.
	 */
	private String  renameTemplate(String tId,String tName,String tSubtype,String tPubId,String siteName,int j) throws Exception
	{
		   int errNo = 0;
		   StringBuffer sErr = new StringBuffer();
           IList aList = null;

		   // Full with j = 1 becomes Full-1; names over 32 characters are cut to 30 characters
		   // followed by j without a dash, so a 35-character name with j = 2 gives 31 characters.
		   String newName = tName + "-" + j;
		   if(newName.length() > 32)
			 newName = tName.substring(0,30) + j;

			// find all assets that use this template
		   String clientAssetSql = "select " + tSubtype +".id,name,assetpublication.pubid from " + tSubtype + ",assetpublication"
		                            + " where template = '" +  escapeQuotes(tName) +  "' and " + tSubtype + ".id=assetpublication.assetid";
		   String pubQuery = null;
		   cs.ClearErrno();
		   // Finds every asset of this subtype whose template column holds the old name, with one
		   // row for each publication the asset belongs to.
		   aList = cs.SQL(tSubtype, clientAssetSql, null,-1,false,sErr );
		   if(aList == null)
		   {
				String str = "Error: doing Cheeta template upgrade,FixTemplateName: " + sErr + "  the SQL is: " + clientAssetSql;
		        out.println(str);
				return str;
		   }
		   else
		   {
		     // Groups rows by asset id so that each asset's distinct publications can be counted.
		     Hashtable assetHash = new Hashtable(); // keys are assetids and values in HashElement
		     // The loop runs while moveToRow(3, k + 1) reports success, visiting rows 1, 2, ... in
		     // turn.
		     for(int k = 0;aList.moveToRow(3, (k+1));k++)
		     {
		 	   String assetId = aList.getValue("id");
 			   String assetName = aList.getValue("name");
			   String assetPub = aList.getValue("pubid");

		       // The first row of an asset creates its entry, and later rows only add
		       // publications.
		       HashElement el =  (HashElement)assetHash.get(assetId);
			   if(el == null)
			   {
		    	 el = new HashElement(assetName);
			     assetHash.put(assetId,el);
			   }
			   el.addPub(assetPub);
			 }
			 aList.flush();
			 cs.RegisterList(aList.getName(), null);

			 // Hashtable order is unspecified, so assets are reported and batched in no fixed
			 // order.
			 Enumeration enoom = assetHash.keys();
			 int z1 = 0;
			 StringBuffer updateList = new StringBuffer();

			 while(enoom.hasMoreElements())
			 {
				String assetId = (String)enoom.nextElement();
				HashElement el = (HashElement)assetHash.get(assetId);
				// An asset in two publications, such as rows (10, pub1) and (10, pub2), gets count
				// 2 and is only reported for manual handling. An asset in one publication is
				// renamed only when that publication is this template's.
				int count = el.getPubCount();
				String assetName = el.getName();

				// Conflict : this asset belongs to more than one site, so
				// user has to manually decide and change the asset/template widget for asset to something else
				if(count > 1)
				{
				    String str = "WARNING: CONFLICT: this duplicate template need to updated  manually" + "for table "
				         + tSubtype +"Id: " + assetId + "Name: " + assetName + ", Template: " + tName;
				    out.println(str);
				}
				else if(el.hasPub(tPubId))
				{
					   // can do renaming for this asset
					   // Iteration # 1: update the template name for this asset
					   // do for  100 assets at a time
					   if(z1 == 100)
					   {
						 // Ids are sent in batches of 100. A full batch is written before the next
						 // id is added, so 250 assets give updates of 100, 100 and, after the
						 // loop, 50.
						 updateAssets(tSubtype,newName, updateList.toString());
						 z1 = 0;
						 updateList = new StringBuffer();
					   }
					   // A comma goes before every id except the first in a batch, giving a list
					   // like 10,11,12 for the IN clause.
					   if(z1 > 0)
						 updateList.append(",");
					   updateList.append(assetId);
				       out.println("Template is renamed for asset of type: " + tSubtype +" Id: " + assetId
		                     + " Old Template Name: "
		                     + tName + " New Template Name: " + newName + "\n");

					  z1++;
				} //else
			 }//for assetcount
			 // Writes the last, partly filled batch.
			 if(z1 > 0)
				updateAssets(tSubtype,newName,updateList.toString());
		   }

		    // Iteration #2: Now change the template's name to the new name and rename
		    // the sitecatalog page for this site

		   // Step 2.1 Update the template name
            FTValList renList = new FTValList();
            // The template row is renamed through CatalogManager by id; both a false return and a
            // negative errno are only logged, and the page rename still runs.
            renList.setValString("ftcmd", "updaterow");
            renList.setValString("tablename", "template");
            renList.setValString("id", tId);
            renList.setValString("name", newName);
		 		cs.ClearErrno();
         		if (!cs.CatalogManager(renList))
         		{
         			String str = "Warning: doing Cheetah template upgrade,FixTemplateName: " + "Error " +  cs.GetErrno();
			        out.println(str);
         		}
         		else if (cs.GetErrno() < 0)
          		{
					String str = "Warning: doing Cheetah template upgrade,FixTemplateName: " + "Error " +  cs.GetErrno();
			        out.println(str);
          		}

          out.println("Template " + tName + " for AssetType: " + tSubtype + " is renamed as " + newName + "\n");

         // Step 2.2 Update sitecatalog for this template
		 cs.ClearErrno();
	     // Page names follow site/subtype/template, so for site BF, Article and Full-0 the page
	     // BF/Article/Full becomes BF/Article/Full-0.
	     String oldPageName = siteName + "/" + tSubtype + "/" + tName;
	     String newPageName = siteName + "/" + tSubtype + "/" + newName;
	 	 String updtSql  = "update sitecatalog set pagename='" + escapeQuotes(newPageName) +
	 	                    "' where pagename='" + escapeQuotes(oldPageName) + "'" ;
		 IList dummyList = cs.SQL("sitecatalog", updtSql, null,-1,false, sErr);
		  // A null list with errno -502 counts as success, as does any non-null list.
		  if(((dummyList == null) && ((errNo = cs.GetErrno()) != -502) ))
		  {
				 String str = "Warning: updating sitecatalog pages after renaming duplicate templates, FixTemplateName: " + sErr;
				 str += " the SQL Query is: " + updtSql;
			     str += "Continuing..";
			     out.println(str);
		 }
		 else
		{
				out.println("Sitecatalog page entry renamed.  Old: " + oldPageName + "  New: " + newPageName);
	    }
	    if(dummyList != null)
	    {
	        dummyList.flush();
		    cs.RegisterList(dummyList.getName(), null);
	    }
		return null;
	}
    /**
     * Sets the template column to newName for a comma-separated list of asset ids of one subtype.
     * The ids are placed in the IN clause unquoted, so the list must hold plain numeric ids.
     */
    private void updateAssets(String tSubtype,String newName,String assetList)
    {
		StringBuffer sErr = new StringBuffer();
		String query = "update " + tSubtype +" set template='" + escapeQuotes(newName) + "' where id in (" + assetList  +  ")";
        cs.ClearErrno();
    	IList dummyList = cs.SQL(tSubtype, query, null, -1, false, sErr);
		int errNo;
		// Failures are only logged; the caller goes on with the next batch.
		if(((dummyList == null) && ((errNo = cs.GetErrno()) != -502) ))
		{
			String str = "Warning: doing Cheetah template upgrade,FixTemplateName: " + "Error " +  cs.GetErrno();
			out.println(str);
		}
		if(dummyList != null)
		{
		   dummyList.flush();
		   cs.RegisterList(dummyList.getName(), null);
		}
    }

	/**
	 * Appends "&tid=<template id>" to resargs2 of every sitecatalog page that uses a template's
	 * root element and has no tid in either argument column. Per-page failures are logged and
	 * skipped.
	 */
	private String AddTemplateIdToSiteCatalog(FTValList vIn,FTValList vOut)
	{
	  StringBuffer result = new StringBuffer("");
	  StringBuffer sErr = new StringBuffer("");
	  IList aList = null;
      int error = 0;
      int oldError = cs.GetErrno();
	  try
      {

		// Pages are matched to templates by equal rootelement, and the tid test covers the cases
		// where one or both argument columns are null.
		String tIdQuery = "select pagename,resargs2,id from sitecatalog s,template t where s.rootelement=t.rootelement "
		                  +  "and ( ((s.resargs1 is not null and s.resargs1 not like '%tid=%') and "
		                  + " (s.resargs2 is not null and s.resargs2 not like '%tid=%')) or "
		                  + " (s.resargs1 is null and s.resargs2 is not null and s.resargs2 not like '%tid=%') or "
		                  + " (s.resargs2 is null and s.resargs1 is not null and s.resargs1 not like '%tid=%') )" ;

		String updateSql1 = "update sitecatalog set resargs2 = ";
		String updateSql2 = " where pagename = ";
		// The guard makes the update apply once per page, so a page matched by several templates,
		// or a rerun, does not get a second tid.
		String updateSql3 = " and  resargs2 not like '%tid=%'";

		cs.ClearErrno();
        aList = cs.SQL("sitecatalog",tIdQuery,null,-1,false,sErr);
		if(aList == null)
		{
		   String str = "Error: " + Integer.toString(cs.GetErrno()) + " doing Cheeta template upgrade, AddTemplateIdToSiteCatalog: " + sErr + "  the SQL is: " + tIdQuery;
		   result.append(str);
		   out.println(str);
		   return result.toString();
		}
		if(!aList.hasData())
		{
			aList.flush();
			cs.RegisterList(aList.getName(), null);
		   return result.toString();
		}
		int numRows = aList.numRows();
		for (int nr = 0; nr < numRows; ++nr)
		{
			String assetId = aList.getValue("id");
			String pageName = aList.getValue("pagename");
			pageName = "'" + escapeQuotes(pageName) + "'";
			String resArgs2 = aList.getValue("resargs2");
			// For resargs2 "c=Article" and template 1234 the new value is "c=Article&tid=1234",
			// escaped and quoted for the SQL.
			resArgs2 = "'" + escapeQuotes(resArgs2 + "&tid=" + assetId) + "'";
            String updateSql = updateSql1 + resArgs2 + updateSql2 + pageName + updateSql3;
	        cs.ClearErrno();
    	    IList dummyList = cs.SQL("sitecatalog", updateSql, null, -1, false, sErr);
			if((dummyList == null) &&  (((error = cs.GetErrno()) != -502) ))
			{
              String str = "Error " + Integer.toString(error) + " doing Cheetah template upgrade, AddTemplateIdToSiteCatalog: " + sErr + " the SQL statement is: " + updateSql + "Continuing..";
			  out.println(str);
    		}
			else if(dummyList != null)
			{
				dummyList.flush();
			    cs.RegisterList(dummyList.getName(), null);
			}
			// The cursor moves on after each page whatever the outcome of its update.
			aList.moveToRow(1, 0);
		}
		cs.SetErrno(oldError);
	  }
	  catch(Exception e)
	  {
		String str = " Exception adding tid to sitecatalog pages, during Template upgrade,AddTemplateIdToSiteCatalog: " + e.getMessage();
     	cs.SetErrno(-100);
        result.append(str);
	  }
	  finally
	  {
		if(aList != null)
		{
		   aList.flush();
		   cs.RegisterList(aList.getName(), null);
		}
	  }
	  return result.toString();
	}

	/**
	 * Appends "&tid=<template id>" to the resdetails of each root element that has no tid yet. It
	 * uses resdetails1 when it has room, otherwise resdetails2, and otherwise logs and skips the
	 * element.
	 */
	private String AddTemplateIdToElementCatalog(FTValList vIn,FTValList vOut)
	{
	  StringBuffer result = new StringBuffer("");
	  StringBuffer sErr = new StringBuffer("");
	  IList aList = null;
	  int oldError = cs.GetErrno();
      int error = 0;
	  try
      {
      	// An element counts as already tagged when a column starts with "tid=" or contains
      	// "&tid="; elements with both columns null are included.
      	String tIdQuery = "select elementname,resdetails1,resdetails2,id from elementcatalog ec,template t "
                  +  " where ec.elementname=t.rootelement and ( (resdetails1 is null and resdetails2 is null) or " +
                  " ( (resdetails1 is not null and resdetails1 not like 'tid=%' and resdetails1 not like '%&tid=%') " +
                  " and (resdetails2 is not null and resdetails2 not like 'tid=%' and resdetails2 not like '%&tid=%') ) or " + 
                  "(resdetails1 is " +
                  " null and resdetails2 is not null and resdetails2 not like 'tid=%' and resdetails2 not like '%&tid=%') "
                  + " or (resdetails2 is null and resdetails1 is not null and resdetails1 not like 'tid=%' and resdetails1 not like '%&tid=%') )" ;
      	String updateSql = null;
      	String updateSql1 = "update elementcatalog  ";
      	String updateSql2 = " set resdetails1 = ";
      	String updateSql3 = " set resdetails2 = ";
      	String updateSql4 = " where elementname = ";
      	// These guards repeat the tag test in the update so that an element matched by several
      	// templates is tagged only once.
      	String updateSql5 = " and  resdetails1 not like 'tid=%' and resdetails1 not like '%&tid=%' ";
      	String updateSql6 = " and  resdetails2 not like 'tid=%' and resdetails2 not like '%&tid=%' ";

		cs.ClearErrno();
        aList = cs.SQL("elementcatalog",tIdQuery,null,-1,false,sErr);
		if(aList == null)
		{
		   String str = "Error: " + Integer.toString(cs.GetErrno()) + " doing Cheeta template upgrade,AddTemplateIdToElementCatalog: " + sErr + "  the SQL is: " + tIdQuery;
		   result.append(str);
		   out.println(str);
		   return result.toString();
		}
		if(!aList.hasData())
		{
			aList.flush();
			cs.RegisterList(aList.getName(), null);
		   return result.toString();
		}
		int numRows = aList.numRows();
		// advance to the next row after each element, also when it is skipped
		for (int nr = 0; nr < numRows; ++nr, aList.moveToRow(1, 0))
		{
			String assetId = aList.getValue("id");
			String elementName = aList.getValue("elementname");
			elementName = "'" + escapeQuotes(elementName) + "'";
			String resDetails1 = aList.getValue("resdetails1");
			// Both candidate values are built up front and the length test below picks which one
			// is written.
			resDetails1 = resDetails1 + "&tid=" + assetId;
			String resDetails2 = aList.getValue("resdetails2");
			resDetails2 = resDetails2 + "&tid=" + assetId;

			// With the limit of 85, a 70-character resdetails1 plus "&tid=1234" is 79 characters,
			// and 79 + 2 = 81 fits, so resdetails1 is updated.
			if(resDetails1.length() + 2 <= MAX_RESDETAILS)
				updateSql = updateSql1 + updateSql2 + "'" + escapeQuotes(resDetails1) + "'" + updateSql4 + elementName + updateSql5 ;
			else if(resDetails2.length() + 2 <= MAX_RESDETAILS)
				updateSql = updateSql1 + updateSql3 + "'" + escapeQuotes(resDetails2) + "'" + updateSql4 + elementName + updateSql6 ;
			else
			{
				// Neither column has room; the element is left without a tid and the loop's update
				// clause still moves to the next row.
				out.println("Warning: element " + elementName + " has not been updated with template_id,AddTemplateIdToElementCatalog "  + assetId +
							" due to lack of space in resdetails ");
				continue;
			}
			cs.ClearErrno();
    	    IList dummyList = cs.SQL("elementcatalog", updateSql, null, -1, false, sErr);
			if((dummyList == null) &&  (((error = cs.GetErrno()) != -502) ))
			{
              String str = "Error " + Integer.toString(error) + " doing  template upgrade,AddTemplateIdToElementCatalog: " + sErr + " the SQL statement is: " + updateSql + "Continuing..";
			  out.println(str);
   			}
			else if(dummyList != null)
			{
				dummyList.flush();
			    cs.RegisterList(dummyList.getName(), null);
			}
		}
		cs.SetErrno(oldError);
	  }
	  catch(Exception e)
	  {
		String str = " Exception adding template_id to element resdetails, during Template upgrade: " + e.getMessage();
     	cs.SetErrno(-100);
        result.append(str);
	  }
	  finally
	  {
		if(aList != null)
		{
		   aList.flush();
		   cs.RegisterList(aList.getName(), null);
		}
	  }
	  return result.toString();
	}

	/**
	 * Swaps resargs1 and resargs2 on every page whose resargs2 contains tid= and that uses a
	 * template's root element. After the site catalog step, this moves the tid into resargs1.
	 */
	private String SwapResArgs(FTValList vIn,FTValList vOut)
	{
		StringBuffer result = new StringBuffer("");
	    StringBuffer sErr = new StringBuffer("");
		int error = 0;
		String tIdQuery = "select pagename from sitecatalog s,template t where s.resargs2  like '%tid=%' and s.rootelement=t.rootelement";
		IList aList = null;
		int oldError = cs.GetErrno();

		try
		{
		   // Both assignments read the row's values from before the update, so one statement
		   // exchanges the two columns.
		   String updateSql1 = "update sitecatalog set resargs1 = resargs2,  resargs2=resargs1 ";
		   String updateSql2 = " where pagename = ";
		   // The like guard keeps a page returned more than once by the join from being swapped
		   // back, as long as its new resargs2 holds no tid=.
		   String updateSql3 = " and  resargs2  like '%tid=%'";

		   cs.ClearErrno();
           aList = cs.SQL("sitecatalog",tIdQuery,null,-1,false,sErr);
		   if(aList == null)
		   {
             String str = "Error: " + Integer.toString(cs.GetErrno()) + " doing  template upgrade,SwapResArgs: " + sErr + "  the SQL is: " + tIdQuery;
		     result.append(str);
		     out.println(str);
			 return result.toString();
		   }
		   if(!aList.hasData())
		   {
		      aList.flush();
			  cs.RegisterList(aList.getName(), null);
			  return result.toString();
		    }
		   int numRows = aList.numRows();
		   // Each page is updated by its name and the cursor moves on at the end of every pass.
		   for (int nr = 0; nr < numRows; ++nr)
			{
				String pageName = aList.getValue("pagename");
				pageName = "'" + escapeQuotes(pageName) + "'";
            	String updateSql = updateSql1 + updateSql2 + pageName + updateSql3;
	            cs.ClearErrno();
    	        IList dummyList = cs.SQL("sitecatalog", updateSql, null, -1, false, sErr);
	    		if((dummyList == null) &&  (((error = cs.GetErrno()) != -502) ))
        		{
                   String str = "Error " + Integer.toString(error) + " doing template upgrade,SwapResArgs: " + sErr + " the SQL statement is: " + updateSql + "Continuing..";
                   out.println(str);
				} 
        		else if(dummyList != null)
        		{
		  		  dummyList.flush();
			      cs.RegisterList(dummyList.getName(), null);
        		}
        		aList.moveToRow(1, 0);
		   }
		   cs.SetErrno(oldError);
		} 
		catch(Exception e)
	    {
	      String str = " Exception swapping sitecatalog page resargs,  during Template upgrade: " + e.getMessage();
     	  cs.SetErrno(-100);
          result.append(str);
	    }
		finally
		{
		   if(aList != null)
   		      aList.flush();
   		}
		return result.toString();
	}

	/**
 	 * return filename not its file extension name
 	 * @param filename e.g. "aaa.bcd"
 	 * @return String e.g. "aaa" 
 	 */
	public String GetNameWithoutExtension( String filename )
	{
		if (filename == null) return null;
		// The last dot splits the name, so "a.b.jsp" gives "a.b" and a name without a dot comes
		// back unchanged.
		int i = filename.lastIndexOf('.');
		if (i == -1) return filename;
		// A leading dot, as in ".jsp", leaves no base name and gives null.
		if (i > 0)
		  return filename.substring(0, i);
		else
			return null;
	}

	/**
 	 * return file extension name
 	 * @param filename e.g. "aaa.bcd"
 	 * @return String filename extension, e.g. "bcd"
 	 */
	public String GetExtension( String filename)
	{
		if (filename == null) return null;
		int i = filename.lastIndexOf('.');
		// "Show.JSP" gives "jsp"; a trailing or leading dot, or no dot at all, gives null.
		if (i > 0 &&  i < filename.length() - 1)
			return filename.substring(i+1).toLowerCase();
		else
			return null;
	}

	/**
	 * Doubles single quotes so that the value can be placed inside a quoted SQL string literal.
	 */
	private static String escapeQuotes(String value)
	{
		// Values without a quote, and null, are returned as they are; otherwise each quote is
		// doubled.
		if (value == null || value.indexOf('\'') < 0)
			return value;
		StringBuffer buf = new StringBuffer(value.length() + 8);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\'')
				buf.append('\'');
			buf.append(c);
		}
		return buf.toString();
	}


	/**
	 * Per-asset record used by renameTemplate: the asset's name and the distinct publication ids
	 * it was found in.
	 */
	public class HashElement
	{
		private String name;
		/**
		 * Used as a set, with each pub id stored as both key and value.
		 */
		private Hashtable pubs = new Hashtable();
		public HashElement(String name)
		{
			this.name = name;
		}
			public String getName()
		{
			return name;
		}
		public void addPub(String pubid)
		{
			// Adding the same pub id twice leaves the count unchanged.
			pubs.put(pubid,pubid);
		}
		public int getPubCount()
		{
			return pubs.size();
		}
		public boolean hasPub(String pubid)
		{
			// Checks the stored values, which equal the keys because addPub stores each id under
			// itself.
			return pubs.contains(pubid);
		}
	}
}

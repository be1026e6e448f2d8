/*
 * Resolves an asset type, picks a dependency scope, and reads either an object id with an optional
 * version or a field/value query from the inherited tag attributes. It then uses reflection to
 * call a static Load method on the type's asset class and registers the result under the tag's
 * name. Values from the setters persist until release resets them, and doEndTag reads them all in
 * one pass. Failures are reported through ErrorCode and the logger, and doEndTag returns 6 on
 * every path.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Load extends com.zalralix.framework.jsp.object.Load
{
   public Load()
	{
		super();
      // The logger is created once per instance, and release does not reset it, so it survives
      // when the tag is reused.
      this.m_assetLogger = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	}

	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
      m_sType        =  null;
      m_iDepType     =  null;
		m_bFlushOnVoid =  false;
		// Restores the same read-only default as the field initializer, so a reused tag does not
		// keep an editable option.
		m_iLoadOption  =  IAsset.LOAD_READONLY;
		m_sSite        =  null;
		super.release();
	}

	/**
	 * Execute the tag. Resolve the Asset Type, load the named object and
	 * set it's dependency scope in the current cycle.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		int          result          =  6;
      AssetType    assettype;

		// If the type cannot be loaded, NOT_ASSET_TYPE is set and no clearing or loading happens.
		if ((assettype = AssetType.Load(ics, this.m_sType)) == null)
		{
         this.m_assetLogger.error("error: unable to load asset type information for " + this.m_sType + ", in asset:load" + " pagename:" + ics.GetVar("pagename"));
         ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
      }
      else
      {
         String cls = assettype.getAssetClass().getName();
         String az  = assettype.Get("assettype");

		   /*
            During export or dependency rendering the
            dependency scope defaults to exact, otherwise
            to none.
		    */
		   Integer    iDepType       =  this.m_iDepType;
		   String     sExportMode = ics.GetVar("rendermode");

			// For example, rendermode "export" or "deps..." with no deptype attribute gives EXACT,
			// while a missing rendermode or "live" gives NONE. A scope set through setDeptype wins
			// in both cases. The local copy leaves the field untouched.
			if (sExportMode != null && (sExportMode.startsWith("export") || sExportMode.startsWith("deps")))
			{
				if (iDepType == null)
				{
					iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
				}
			}
			else
			{
				if (iDepType == null)
				{
					iDepType = new Integer(IApprovalDependency.DEPTYPE_NONE);
				}
			}

			// Any object already bound under this name is cleared first, so a failed load leaves
			// nothing registered.
			this.clearObj(super.getName());

			Long        lObjectId   = null;
			Integer     iObjectVersion = null;
			String      sField      = null;
			String      sValues     = null;
			String      value       = null;

			// An object id takes precedence, and field/value is only read when no object id was
			// given.
			if ((value = this.getObjectid()) != null)
			{
			   // get the object id
				try
				{
					lObjectId = new Long(value);
				}
				catch(NumberFormatException e1)
				{
					// this could be a session time variable in scientific notation
					try
					{
						// For example, "1.5E3" becomes 1500, and any fraction is truncated. If
						// both parses fail, lObjectId stays null, and since sField is also null
						// the later "no attempt" message is logged.
						lObjectId = new Double(value).longValue();
					}
					catch(NumberFormatException e)
					{
						String sMessage = "Error: Asset.Load() invalid object identifier " + value + " pagename:" + ics.GetVar("pagename");
						this.m_assetLogger.error(sMessage, e);
						ErrorCode.Set(ics, -10006, sMessage);
					}
				}
                
				/*
				 * Parse the version if one was given; an unparsable, non-empty
				 * version discards the object id.
				 */
				if ((value = this.getObjectversion()) != null)
				{
					try
					{
						iObjectVersion = new Integer(value);
					}
					catch(NumberFormatException e)
					{
						// An empty version string is tolerated and loads the latest by id with a
						// null version, but "abc" clears the id so nothing is loaded.
						if (value.length() > 0)
						{
							lObjectId      = null;

							String sMessage = "Error: Asset.Load() invalid object version " + value + " pagename:" + ics.GetVar("pagename");
							this.m_assetLogger.error(sMessage, e);
							ErrorCode.Set(ics, -10007, sMessage);
						}
					}
				}
			}
			else // there is no id so check for a query
			{
				// get the query if there is one
				if ((sField = this.getField()) != null)
				{
					// get the values if there are any
					if ((sValues = this.getValue()) == null)
					{
						// Clearing the field keeps the query branch below from running with a
						// half-specified query.
						sField      = null;

						String sMessage = "Error: Asset.Load() missing argument VALUE pagename:" + ics.GetVar("pagename");
						this.m_assetLogger.error(sMessage);
						ErrorCode.Set(ics, -10004, sMessage);
					}
				}
				else
				{
					String sMessage = "Error: Asset.Load() missing argument OBJECTID pagename:" + ics.GetVar("pagename");
					this.m_assetLogger.error(sMessage);
					ErrorCode.Set(ics, -10004, sMessage);
				}
			}

			try
			{
				Class   c   =  Class.forName(cls);
				Method  m   =  null;
				IAsset  oIAsset = null;

				// The asset class must declare public static Load methods with exactly these
				// parameter lists, otherwise getMethod throws and -10002 is set. The null invoke
				// target requires the method to be static.
				if (lObjectId != null)
				{
					Class[] api = {ICS.class, Long.class, Integer.class, boolean.class, String.class, Integer.class, int.class};

					m = c.getMethod("Load", api);
					oIAsset = (IAsset) m.invoke(null, new Object[] {ics, lObjectId, iObjectVersion, new Boolean(this.getCheckout()), az, iDepType, new Integer(this.m_iLoadOption)});
				}
				else if (sField != null && sValues != null && sField.trim().length() != 0 && sValues.length() != 0)
				{
					Class[] api = {ICS.class, String.class, String.class, String.class, Integer.class, int.class, String.class};

					m = c.getMethod("Load", api);
					oIAsset = (IAsset) m.invoke(null, new Object[] {ics, sField, sValues, az, iDepType, new Integer(this.m_iLoadOption), this.m_sSite});
				}
				else {
					this.m_assetLogger.error("Error: Asset.Load() No attempt was made to load an asset because neither a valid objectid or a valid field/value combination was provided for pagename " + ics.GetVar("pagename") );
				}

                // The asset is registered even when its id is null, and in that case -101 tells
                // the page that it does not exist.
                if(oIAsset != null) {
				    // register the loaded object
				    this.setObj(super.getName(), oIAsset);
                    if(oIAsset.GetObjectId() == null) {
                        ErrorCode.Set(ics, -101, "Requested asset does not exist.");
                    } else {
                        ErrorCode.Clear(ics);
                    }
                }

				// With flushonvoid set, either no asset or status "VO" makes the page uncacheable.
				if (this.m_bFlushOnVoid)
				{
					if (oIAsset == null || oIAsset.Get("status").equals("VO"))
					{
						ics.DisableCache();
					}
				}
			}
			catch (ClassNotFoundException e)
			{
				// -10001 is a missing class and -10002 a missing method. -10003 covers everything
				// else, including exceptions thrown inside the invoked Load.
				String sMessage = "Error: could not find class " +  cls + " in AssetDispatcher.Load() " + e.getMessage() + " pagename:" + ics.GetVar("pagename");
				this.m_assetLogger.error(sMessage, e);
				ErrorCode.Set(ics, -10001, sMessage);
			}
			catch (NoSuchMethodException e)
			{
				String sMessage = "Error: could not find method Load in AssetDispatcher.Load() " + e.getMessage() + " pagename:" + ics.GetVar("pagename");
				this.m_assetLogger.error(sMessage, e);
				ErrorCode.Set(ics, -10002, sMessage);
			}
			catch (Exception e)
			{
				String sMessage = "Error: error invoking method Load in AssetDispatcher.Load() " + e.getMessage() + " pagename:" + ics.GetVar("pagename");
				this.m_assetLogger.error(sMessage, e);
				ErrorCode.Set(ics, -10003, sMessage);
			}
		}

		// Callers learn the outcome only from the error code and the registered object, not from
		// this return value.
		return (result);
	}

	/**
	 * Set Asset Type.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
	}

	/**
	 * Set dependency scope (exact, exists, greater, none).<br>
	 * Null or any other value means exact.
	 */
	public void setDeptype(String sDepType)
	{
		// sDepType can be: none, exists, exact or greater
      if(sDepType == null)
      {
         // Matching ignores case, and null or an unrecognised value such as "foo" gives EXACT.
         // Once set, the field is non-null, so the render-mode default in doEndTag no longer
         // applies until release.
         this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
      }
      else if (sDepType.equalsIgnoreCase("exact"))
      {
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
		}
		else if (sDepType.equalsIgnoreCase("exists"))
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXISTS);
      }
		else if (sDepType.equalsIgnoreCase("greater"))
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_GREATER);
      }
		else if (sDepType.equalsIgnoreCase("none"))
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_NONE);
      }
      else
		{
         this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
      }

		return;
	}

	/**
	 * Set editable to true.  The default is to load the asset read only.
	 * Use setOption(String) instead.
	 */
	public void setEditable(boolean bEditable)
	{
		// Whichever of setEditable and setOption runs last decides the option.
		if (bEditable)
		{
			m_iLoadOption = IAsset.LOAD_EDITABLE;
		}
		else
		{
			m_iLoadOption = IAsset.LOAD_READONLY;
		}

		return;
	}

	/**
	* Set editable option to one of EDITABLE, READONLY or READONLY_COMPLETE
	*/
	public void setOption(String loadoption)
	{
		// Matching ignores case, and an unrecognised value leaves the current option unchanged.
		if (loadoption.equalsIgnoreCase("EDITABLE"))
		{
			m_iLoadOption = IAsset.LOAD_EDITABLE;
		}
		if(loadoption.equalsIgnoreCase("READONLY"))
		{
			m_iLoadOption = IAsset.LOAD_READONLY;
		}
		if(loadoption.equalsIgnoreCase("READONLY_COMPLETE"))
		{
			m_iLoadOption = IAsset.LOAD_READONLY_COMPLETE;
		}
	}

	/**
	 * Produce uncacheable page if null or void object is obtained
	 */
	public void setFlushonvoid(boolean bFlush)
	{
		this.m_bFlushOnVoid = bFlush;
		return;
	}

	/**
	 * Sets the site used when loading by field and value.
	 */
	public void setSite(String sSite)
	{
		// The site is passed only to the field/value Load overload and is ignored when loading by
		// id.
		this.m_sSite = sSite;
	}

	private String         m_sType        =  null;
	/**
	 * Null means no scope was requested, which lets doEndTag choose one from the render mode.
	 */
	private Integer        m_iDepType     =  null;
	private int            m_iLoadOption  =  IAsset.LOAD_READONLY;
	private boolean        m_bFlushOnVoid =  false;
	private String         m_sSite        =  null;
	private Log            m_assetLogger  =  null;
}

/*
 * Adds in-context editing to the render CallTemplate tag it extends. At start it detects edit
 * mode, fills empty attributes from an enclosing ListTag, assigns a unique id, and falls back to
 * the cid and c variables when only a field is given. At end, a non-empty slotname makes it look
 * up a slot through the Slots asset manager, which may supply tname, c, cid and extra arguments.
 * Outside edit mode it only renders through the parent tag and advances the list counter. In edit
 * mode it wraps a pagelet in an InsiteField whose editor parameters come from all of this state,
 * streams it, and then resets the per-use fields.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.composition.slots.ISlot;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.exceptions.RenderingException;
import com.ralbevex.insite.ui.InsiteField;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.TemplatePath;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * InSite instrumented version of the OpenMarket CallTemplate tag.
 */
public class CallTemplate extends com.zalralix.xcelerate.jsp.render.CallTemplate
{
	private static final long serialVersionUID = 2378790357392971825L;
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
	/**
	 * Tag attribute values; when the tag sits inside a ListTag, the empty ones are filled from the
	 * list's attributes in _getMissingAttributes.
	 */
	private String slotName = null;
	private String clegal = null;
	private String assetId = null;
	private String assetType = null;
	private String field = null;

	private String roles = null;
	private String emptyText = null;
	private String title = null;
	private String variant = null;
	private String cssStyle = null;
	private String buttons = null;
	private String index = null;

	/**
	 * Enclosing ListTag, or null when the tag stands alone; its counter drives the field index,
	 * the slot-name suffix and the slot id suffix.
	 */
	ListTag parentTag = null;
	/**
	 * Id of the slot matched by readSlotData, sent to the editor as slotId.
	 */
	private AssetId slotId = null;
	/**
	 * Names among tname, c, cid and d that count as preset; the overridden setters add them, and
	 * readSlotData takes a name out again when only the slot supplied its value.
	 */
	private List<String> presetFields = new ArrayList<String>();
	/**
	 * Taken from the parent list, or generated in edit mode; buildSlotId embeds it in every slot
	 * id.
	 */
	private String uniqueId = null;

	private static final String ATTRIBUTE_SLOTNAME = "slotname";
	private static final String ATTRIBUTE_CLEGAL = "clegal";
	private static final String ATTRIBUTE_ASSETID = "assetid";
	private static final String ATTRIBUTE_ASSETTYPE = "assettype";
	private static final String ATTRIBUTE_FIELD = "field";
	private static final String ATTRIBUTE_ROLES = "roles";
	private static final String ATTRIBUTE_EMPTYTEXT = "emptytext";
	private static final String ATTRIBUTE_TNAME = "tname";
	private static final String ATTRIBUTE_TITLE = "title";
	private static final String ATTRIBUTE_VARIANT = "variant";
	private static final String CSELEMENT = "CSElement";
	private static final String SITEENTRY = "SiteEntry";
	private boolean isEditMode;
	private boolean isPageBuildingMode;
	/**
	 * Arguments the matched slot supplies; getTagArguments and getEditorParams both read it.
	 */
	private Map<String, List<String>> slotArguments;

	/**
	 * Save the template name before the slot is looked up, in case it is overridden, so that it can
	 * be included in the editor parameters.
	 */
	private String defaultTName;

	/**
	 * Start tag method
	 * @throws Exception
	 */
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception
	{
		// The base tag's start result is returned unchanged.
		int result = super.doStartTag(ics, debug);

		// initialize isEditMode, parentTag, parentid,.., uniqueId
		isEditMode = InSiteEditingUtil.isEditMode(ics);
		parentTag = (ListTag) findAncestorWithClass(this, ListTag.class);
		if (parentTag != null)
		{
			// Must run before isPageBuildingMode is computed below, so a slotname inherited from
			// the list also switches on page-building mode.
			_getMissingAttributes(ics);
			parentTag.updateCounter(ics);

			// The template is a part of a repeating structure:
			uniqueId = parentTag.getUniqueId();
		}

		// buildSlotId needs a unique id in edit mode; without this the id would hold the text
		// "null".
		if (isEditMode && uniqueId == null)
		{
			// The template is not part of a repeating structure but is not render-only either. Generate a uniqueid:
			uniqueId = ics.genID(true);
		}

		// Only applies when a field is given and neither asset attribute is set; setting just one
		// of them leaves the other null.
		if (Utilities.goodString(field) && assetId == null && assetType == null)
		{
			// parentid, parenttype are not provided: fall back to the current cid and c
			assetId = ics.GetVar("cid");
			assetType = ics.GetVar("c");
		}

		isPageBuildingMode = StringUtils.isNotEmpty(this.slotName);
		// Captured here because readSlotData in doEndTag may replace tname with the slot's
		// template name.
		defaultTName = getTname();

		return result;
	}

	/**
	 * End tag method
	 * @throws Exception
	 */
	@Override
	protected int doEndTag(ICS ics, boolean debug) throws Exception
	{
		String context = getFixedContext(ics);
		// The slot name carries the counter suffix from getFixedSlotName; a missing context
		// becomes an empty string in the cache tag.
		String slotName = getFixedSlotName(ics);
		String site = getSite();
		String slotCachingTag = SlotsManager.generateCacheTag(slotName, site, context);
		if (isPageBuildingMode)
		{
			ISlot slot = readSlotData(ics);
			// The cache tag is recorded with the cache manager only when no slot matched.
			if (slot == null)
			{
				CacheManager.RecordItem(ics, slotCachingTag);
			}
		}
		else
		{
			if (log.isDebugEnabled())
				log.debug("no value for slotname - insite:calltemplate is in content editing mode only");
		}

		// render-only mode:
		if (!isEditMode)
		{
			// Render-only path: the parent tag does the rendering, and the list counter advances
			// once for this item.
			int result = super.doEndTag(ics, debug);
			ListTag parentTag = (ListTag) findAncestorWithClass(this, ListTag.class);
			if (parentTag != null)
			{
				parentTag.incCounter(ics);
			}
			return result;
		}

		//content-editing mode:
		String tname = getTname();
		String cid = getCid();
		FTValList inputArgs = getTagArguments(ics);
		// Check template path:
		if (tname != null && cid != null && TemplatePath.makeAdd(ics, tname, cid, inputArgs))
		{
			return EVAL_PAGE;
		}

		// Display your pagelet here:
		try
		{
			// create a pagelet --this is a kind of pagelet --it simply renders the tname with cid!
			CallTemplate.Pagelet pagelet = buildPagelet(ics);
			pagelet.setVariant(this.variant);
			// wrap the pagelet in an Insite field:
			InsiteField field = _buildInsiteField(ics);
			field.setValue(pagelet);
			// stream the insite field:
			field.stream(ics);
		}
		catch (InsiteException e)
		{
			// Errors either propagate as a JspException or are only logged; the finally block runs
			// in both cases.
			if (enableErrorPropagation)
			{
				throw new JspException(e);
			}
			log.error(e);
		}
		finally
		{
			// Clean up:
			if (tname != null && cid != null)
			{
				TemplatePath.removeLast(ics);
			}
			if (parentTag != null)
			{
				parentTag.incCounter(ics);
			}
			// Clears per-use state after edit-mode rendering; the render-only path above returns
			// without calling it here.
			cleanUp();
		}

		return EVAL_PAGE;
	}

	@Override
	public void release()
	{
		super.release();
		// Resets this tag's own fields as well as the parent's when the tag is released.
		cleanUp();
	}

	@Override
	protected void cleanUp()
	{
		super.cleanUp();

		this.slotName = null;
		this.clegal = null;
		this.assetId = null;
		this.assetType = null;
		this.field = null;
		this.emptyText = null;
		this.roles = null;

		this.parentTag = null;
		this.slotId = null;
		this.uniqueId = null;
		this.isEditMode = false;
		this.isPageBuildingMode = false;
		this.slotArguments = null;

		title = null;
		variant = null;
		cssStyle = null;
		buttons = null;

		// The list is cleared rather than replaced, so the setters keep adding to the same
		// instance.
		presetFields.clear();
		defaultTName = null;
	}

	/**
	 * Validate inputs
	 */
	@Override
	protected boolean validate() throws RenderingException
	{
		// Without a slotname the tag edits content only, so it needs a template name of its own.
		if (slotName == null && getTname() == null)
			throw new RenderingException(
					"tname unspecified for insite:calltemplate. This value is illegal in this case as tag is in content editing mode only (since slotname is null)");
		String site = getSite();
		if (site == null)
			throw new RenderingException(
					"site cannot be found in ICS scope. Check Template or CSElement settings");
		String cid = getCid();
		// An empty cid passes, since the slot lookup can still supply one.
		if (StringUtils.isNotEmpty(cid) && !isValid(cid))
		{
			throw new RenderingException("invalid value for cid: " + cid);
		}
		if (parentTag != null)
		{
			// Inside a list, the asset id, type and field are all required; they may have come
			// from the list's attributes.
			if (!isValid(assetId) || assetType == null || field == null)
			{
				throw new RenderingException("Invalid values for parentid, parenttype, parentfield: '"
						+ assetId + ", '" + assetType + "', " + field);
			}
		}
		return true;
	}

	/**
	 * Determines the Insite Field
	 */
	private InsiteField _buildInsiteField(ICS ics)
	{
		AssetId pId = null;
		// A parent asset id exists only when both id and type are set; a non-numeric assetId makes
		// Long.parseLong throw NumberFormatException.
		if (StringUtils.isNotEmpty(assetId) && StringUtils.isNotEmpty(assetType))
		{
			pId = new AssetIdImpl(assetType, Long.parseLong(assetId));
		}
		if (!isAssetBacked())
		{
			// Without a backing asset the field is named after the slot, e.g. slotname "Main"
			// gives "Slot_Main"; this overwrites the field attribute itself.
			field = "Slot_" + slotName;
		}
		InsiteField field = new InsiteField(pId, this.field);

		field.setEnclosed(true);

		// No slotname selects the asset editor, any slotname selects the slot editor.
		boolean isInsiteMode = slotName == null;

		String editor = isInsiteMode ? InsiteField.Renderer.ASSET.getName() : InsiteField.Renderer.SLOT.getName();

		field.setEditor(editor, getEditorParams(ics));

		// An explicit index wins, then the list counter, then 1.
		if (StringUtils.isNotEmpty(this.index))
		{
			field.setIndex(Integer.parseInt(this.index));
		}
		else
		{
			if (parentTag != null)
			{
				field.setIndex(parentTag.getCounter(ics));
			}
			else
			{
				field.setIndex(1);
			}
		}

		return field;
	}

	/**
	 * Builds the parameters passed to the insite editor.
	 */
	private Map<String, String> getEditorParams(final ICS ics)
	{
		Map<String, String> params = new HashMap<String, String>();
		// Recomputed from the current slotName and shadows the field of the same name.
		final boolean isPageBuildingMode = StringUtils.isNotEmpty(slotName);

		if (StringUtils.isNotEmpty(getCid()))
			params.put("assetId", getCid());

		String c = getC();
		if (StringUtils.isNotEmpty(c))
		{
			params.put("assetType", c);
			params.put("assetTypeDescription", AssetUtil
					.getAssetTypeDescription(c));
		}

		String d = getD();
		if (StringUtils.isNotEmpty(d))
		{
			params.put("d", d);
		}

		// For example, a standalone slot "Main" with unique id "42" and no list gives
		// "fwslots.standalone.cs-42-Main".
		String jsId = "fwslots." + getSlotType() + "." + buildSlotId(ics);
		params.put("jsId", jsId);

		if (StringUtils.isNotEmpty(clegal))
			params.put("legalTypes", clegal);

		if (StringUtils.isNotEmpty(emptyText))
			params.put("emptyText", ics.ResolveVariables(emptyText, true));

		if (StringUtils.isNotEmpty(title))
			params.put("title", ics.ResolveVariables(title, true));

		params.put("id", buildSlotId(ics));

		FTValList inputArgs = getTagArguments(ics);
		String argsHash = InSiteEditingUtil.getJsonFromList(inputArgs);
		// In page-building mode this entry is overwritten below with the slot's arguments or "{}".
		params.put("args", argsHash);

		if (getTname() != null)
			params.put("tname", getTname());

		if (defaultTName != null)
			params.put("defaultTName", defaultTName);

		params.put("site", getSite());

		// Stored even when null, which a HashMap accepts.
		params.put("cssStyle", this.cssStyle);

		if (!this.presetFields.isEmpty())
		{
			params.put("presetFields", StringUtils.join(presetFields, ","));
		}

		if (StringUtils.isNotEmpty(buttons))
			params.put("buttons", buttons);

		if (isPageBuildingMode)
		{
			if (roles != null)
				params.put("roles", roles);

			String context = getCurrentContext(ics);
			if (context != null)
			{
				params.put("context", context);
			}

			if (slotName != null)
				params.put("slotName", slotName);

			if (slotId != null)
				params.put("slotId", String.valueOf(slotId.getId()));

			// "true" when the slot is not backed by an asset field.
			params.put("presentation", String.valueOf(!isAssetBacked()));

			if (variant != null)
			{
				params.put("variant", variant);
			}

			if (slotArguments != null)
			{
				// Provide the arguments as a JSON hash:
				String slotArgumentFTVals = InSiteEditingUtil.toJsonArray(slotArguments);
				params.put("args", slotArgumentFTVals);
			}
			else
			{
				params.put("args", "{}");
			}
		}

		return params;
	}

	@Override
	protected void logMessage(ICS ics)
	{
		if (log.isDebugEnabled())
		{
			// Lists which of c, cid and tname are missing when the pagelet renders empty.
			StringBuilder builder = new StringBuilder(
					"insite:calltemplate is rendering an empty pagelet for slot ").append(slotName);
			builder.append(" since the following parameters are not provided").append(
					getC() == null ? " c" : "");
			builder.append(getCid() == null ? " cid" : "");
			builder.append(getTname() == null ? " tname" : "");
			builder.append(" in pagename: " + ics.GetVar("pagename"));
			log.debug(builder.toString());
		}
	}

	private ISlot readSlotData(ICS ics)
	{
		// Only used in the error message below.
		final String ttype = getTtype();

		ISlot slot = null;
		try
		{
			String context = getCurrentContext(ics);
			String c = getC();
			String cid = getCid();

			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			final SlotsManager manager = (SlotsManager) atm.locateAssetManager("Slots");
			String slotName = getFixedSlotName(ics);
			if (log.isDebugEnabled())
			{
				log.debug("Attempting to find a match for slot: '" + slotName + "', site: '"
						+ getSite() + "', context: '" + context + "'");
			}
			// The lookup key is the suffixed slot name, the site and the current context.
			slot = manager.read(slotName, getSite(), context);
			if (slot != null)
			{
				if (log.isDebugEnabled())
					log.debug("Found a matching slot with id: " + slot.getId());

				slotId = slot.getId();

				// If the slot specifies a template name, use it:
				if (slot.getTemplateName() != null)
				{
					if (log.isDebugEnabled())
						log.debug("Overriding tname with tname returned by slot: " + slot.getTemplateName());
					// Values taken from the slot do not count as preset unless they already were:
					boolean isPreset = this.presetFields.contains(ATTRIBUTE_TNAME);
					this.setTname(slot.getTemplateName());
					if (!isPreset)
						this.presetFields.remove(ATTRIBUTE_TNAME);
				}

				// If no c or cid was explicitly specified, use the ones specified by the
				// slot:
				if (StringUtils.isEmpty(c) || StringUtils.isEmpty(cid))
				{
					AssetId assetId = slot.getAsset();
					if (assetId != null)
					{
						if (log.isDebugEnabled())
							log.debug("Overriding c and cid with: " + assetId.getType() + " and "
									+ assetId.getId());

						if (StringUtils.isEmpty(c))
						{
							boolean isPreset = this.presetFields.contains("c");
							this.setC(assetId.getType());
							if (!isPreset)
								this.presetFields.remove("c");
						}
						if (StringUtils.isEmpty(cid))
						{
							boolean isPreset = this.presetFields.contains("cid");
							this.setCid(String.valueOf(assetId.getId()));
							if (!isPreset)
								this.presetFields.remove("cid");
						}
					}
				}

				// Save the arguments that the slot specifies:
				slotArguments = slot.getArguments();
				if (log.isDebugEnabled())
				{
					if (slotArguments == null || slotArguments.isEmpty())
						log.debug("Slot did not return any arguments");
					else
					{
						StringBuilder builder = new StringBuilder("Slot returned arguments:\n");
						Set<String> keys = slotArguments.keySet();
						for (String key : keys)
						{
							builder.append(key + ": " + slotArguments.get(key));
						}
						log.debug(builder.toString());
					}
				}
			}
			else
			{
				if (log.isDebugEnabled())
					log.debug("No match found");
			}
		}
		catch (AssetException ex)
		{
			log.error(
					"Insite CallTemplate: Exception locate asset manager for " + ttype + " pagename:"
							+ ics.GetVar("pagename"), ex);
		}
		catch (NullPointerException e)
		{
			// Errors are logged and do not propagate, so doEndTag carries on with whatever slot
			// was returned.
			log.error("Insite CallTemplate: error retrieving slot data: ", e);
		}

		return slot;
	}

	/**
	 * Fills in field, assettype, assetid and the other attributes that are not set from the
	 * parentTag, regardless of whether they are set on the parentTag
	 * @param ics
	 */
	private void _getMissingAttributes(ICS ics)
	{
		// Each attribute is copied from the list only when empty here; copying tname goes through
		// setTname and marks it preset.
		if (parentTag != null)
		{
			if (StringUtils.isEmpty(field))
				setField(parentTag.getAttribute(ATTRIBUTE_FIELD));

			if (StringUtils.isEmpty(assetType))
				setAssettype(parentTag.getAttribute(ATTRIBUTE_ASSETTYPE));

			if (StringUtils.isEmpty(assetId))
				setAssetid(parentTag.getAttribute(ATTRIBUTE_ASSETID));

			if (StringUtils.isEmpty(clegal))
				setClegal(parentTag.getAttribute(ATTRIBUTE_CLEGAL));

			if (StringUtils.isEmpty(emptyText))
				setEmptytext(parentTag.getAttribute(ATTRIBUTE_EMPTYTEXT));

			if (StringUtils.isEmpty(slotName))
				setSlotname(parentTag.getAttribute(ATTRIBUTE_SLOTNAME));

			if (StringUtils.isEmpty(getTname()))
				setTname(parentTag.getAttribute(ATTRIBUTE_TNAME));

			if (StringUtils.isEmpty(roles))
				setRoles(parentTag.getAttribute(ATTRIBUTE_ROLES));

			if (StringUtils.isEmpty(variant))
			{
				setVariant(parentTag.getAttribute(ATTRIBUTE_VARIANT));
			}
		}
	}

	private String buildSlotId(final ICS ics)
	{
		// For example, unique id "7", slotname "Main" and list counter 3 give "cs-7-Main.inner.3";
		// with no slotname the field name is used instead.
		StringBuilder id = new StringBuilder();

		id.append("cs-").append(this.uniqueId).append("-");
		if (StringUtils.isNotEmpty(slotName))
		{
			id.append(slotName);
		}
		else
		{
			id.append(field);
		}

		if (parentTag != null)
		{
			id.append(".inner.").append(parentTag.getCounter(ics));
		}

		return id.toString();
	}

	private boolean isAssetBacked()
	{
		// Backed by an asset only when id, type and field are all non-empty.
		return StringUtils.isNotEmpty(this.assetId) && StringUtils.isNotEmpty(this.assetType)
				&& StringUtils.isNotEmpty(this.field);
	}

	private String getSlotType()
	{
		String slotType = null;
		if (!isAssetBacked())
		{
			// Any tag inside a list is "multivalued"; standalone tags are "standalone" or, when
			// asset-backed, "singlevalued".
			slotType = parentTag != null ? "multivalued" : "standalone";
		}
		else
		{
			slotType = parentTag != null ? "multivalued" : "singlevalued";
		}
		return slotType;
	}

	@Override
	protected FTValList getTagArguments(final ICS ics)
	{
		FTValList args = super.getTagArguments(ics);
		// Slot arguments are written under their own names after the base arguments; a value list
		// such as ["a","b"] becomes "a;b", and null lists are skipped.
		if (slotArguments != null)
		{
			for (String argName : slotArguments.keySet())
			{
				List<String> argValues = slotArguments.get(argName);
				if (argValues != null)
				{
					String argValue = StringUtils.join(argValues.toArray(), ";");
					args.setValString(argName, argValue);
				}
			}
		}
		return args;
	}

	private String getFixedSlotName(final ICS ics)
	{
		String slotName = this.slotName;
		int count = 1;

		if (parentTag != null)
		{
			count = parentTag.getCounter(ics);
		}
		else if (index != null)
		{
			// A non-numeric index makes Integer.parseInt throw NumberFormatException.
			count = Integer.parseInt(index);
		}

		// The suffix is one less than the count: no list and no index gives "Main0", index "3"
		// gives "Main2", list counter 2 gives "Main1".
		slotName = slotName + String.valueOf(count - 1);
		return slotName;
	}

	private String getFixedContext(final ICS ics)
	{
		String ct = this.getCurrentContext(ics);
		return ct == null ? "" : ct;
	}

	public void setClegal(String clegal)
	{
		this.clegal = clegal;
	}

	@Override
	public void setSlotname(String slotname)
	{
		this.slotName = slotname;
	}

	/** @deprecated Use {@link #setAssetid(String)} instead **/
	@Deprecated
	public void setParentid(String parentid)
	{
		// The deprecated setters write the same fields as their replacements.
		this.assetId = parentid;
	}

	public void setAssetid(String assetid)
	{
		this.assetId = assetid;
	}

	public void setField(String field)
	{
		this.field = field;
	}

	/** @deprecated Use {@link #setField(String)} instead **/
	@Deprecated
	public void setParentfield(String parentfield)
	{
		this.field = parentfield;
	}

	/** @deprecated Use {@link #setAssettype(String)} instead **/
	@Deprecated
	public void setParenttype(String parenttype)
	{
		this.assetType = parenttype;
	}

	public void setAssettype(String assettype)
	{
		this.assetType = assettype;
	}

	/**
	 * @param emptyText The emptyText to set.
	 */
	public void setEmptytext(String emptyText)
	{
		this.emptyText = emptyText;
	}

	public void setRoles(String roles)
	{
		this.roles = roles;
	}

	/**
	 * Set the title of the slot
	 * @param title the title to set
	 */
	public void setTitle(final String title)
	{
		this.title = title;
	}

	/**
	 * @param variant the variant to set
	 */
	public void setVariant(String variant)
	{
		this.variant = variant;
	}

	public void setCssstyle(String cssstyle)
	{
		this.cssStyle = cssstyle;
	}

	public void setButtons(String buttons)
	{
		this.buttons = buttons;
	}

	public void setIndex(String index)
	{
		this.index = index;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTname(String sTName)
	{
		super.setTname(sTName);
		// Adds the name only once, so presetFields holds no duplicates.
		if (!this.presetFields.contains(ATTRIBUTE_TNAME))
		{
			this.presetFields.add(ATTRIBUTE_TNAME);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setC(String c)
	{
		super.setC(c);
		if (!this.presetFields.contains("c"))
		{
			this.presetFields.add("c");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCid(String cid)
	{
		super.setCid(cid);
		if (!this.presetFields.contains("cid"))
		{
			this.presetFields.add("cid");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setD(String d)
	{
		super.setD(d);
		if (!this.presetFields.contains("d"))
		{
			this.presetFields.add("d");
		}
	}
}

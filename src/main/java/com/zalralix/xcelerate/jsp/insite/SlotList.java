/*
 * Emits the begin and end markup of an editable list slot when the page is in edit mode, and
 * otherwise only starts the list counter inherited from ListTag. doStartTag works out the parent
 * asset from the attributes or the cid/c variables, builds the widget ids, the title and the
 * allowed type:subtype list, stores them in a map under the "cs" attribute and calls the begin
 * element. doEndTag calls the end element only if doStartTag saw edit mode, then clears the
 * attribute fields. Each setter keeps the value in a field and also passes it to setAttribute
 * under its lowercase attribute name.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.utils.FieldDefinition;
import com.ralbevex.insite.utils.FieldDefinitionBuilder;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Custom JSP tag (insite:slotlist) for single-asset parent field or display list (without parent)
 */
public class SlotList extends ListTag
{
	private static final long serialVersionUID = -9017971357338209033L;
	private String slotName;
	private String field;
	private String assetId;
	private String assetType;
	private String ttype;
	private String style;
	private String tname;
	private String variant;
	private String clegal;
	private String context;
	private String emptyText;
	private String roles;
	private String title;

	private String ELEMENT_SLOTBEGIN = "UI/Insite/Widgets/slot/beginlist";
	private String ELEMENT_SLOTEND = "UI/Insite/Widgets/slot/endlist";
	/**
	 * Buttons used for a slot tied to a parent field when no buttons attribute is given; a slot
	 * with no field falls back to "edit" alone.
	 */
	private String DEFAULT_BUTTONS = "edit,reorderSlot";
	private static final String ATTRIBUTE_ASSETID = "assetid";
	private static final String ATTRIBUTE_ASSETTYPE = "assettype";
	private static final String ATTRIBUTE_TTYPE = "ttype";
	private static final String ATTRIBUTE_SLOTNAME = "slotname";
	private static final String ATTRIBUTE_FIELD = "field";
	private static final String ATTRIBUTE_STYLE = "style";
	private static final String ATTRIBUTE_VARIANT = "variant";
	private static final String ATTRIBUTE_CLEGAL = "clegal";
	private static final String ATTRIBUTE_CONTEXT = "context";
	private static final String ATTRIBUTE_EMPTYTEXT = "emptytext";
	private static final String ATTRIBUTE_ROLES = "roles";
	private static final String ATTRIBUTE_TNAME = "tname";
	private static final String ATTRIBUTE_TITLE = "title";
	private static final String ATTRIBUTE_CS = "cs";
	/**
	 * Set only by the asset id and type setters, so doStartTag can tell an explicit parent from
	 * one that must be read from the cid and c variables.
	 */
	private boolean hasAssetId;
	private boolean hasAssetType;
	/**
	 * Captured in doStartTag and read again in doEndTag, so the end element is called only when
	 * the begin element was.
	 */
	private boolean isEditMode;
	private static final String CONTAINER_WIDGET_JSID_PREFIX = "fwslots.multivalued.";
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs");

	@Override
	public int doStartTag(final ICS ics, final boolean bDebug)
		throws Exception
	{
		isEditMode = InSiteEditingUtil.isEditMode(ics);
		// A new id on each start keeps the widget ids of several slot lists on one page apart.
		setUniqueId(ics.genID(true));

		if (field != null)
		{
			// Both values are read from cid and c only when neither attribute was given; if just
			// one was set, the other keeps its own value, and a null there fails the check below.
			if (hasAssetId == false && hasAssetType == false)
			{
				assetId = ics.GetVar("cid");
				assetType = ics.GetVar("c");
			}

			if (assetId == null || assetType == null || field == null)
				throw new Exception("insite:slotlist - field is specified but for assetid or assettype is missing (assetid: " + assetId + ", assettype: " + 
						assetType + ", field:" + field);

		}

		if (isEditMode)
		{
			final FieldDefinition fieldDef;
			final Map<String, String> slotArgs = new HashMap<String, String>();
			// The widget id prefers slotName while the slotName argument prefers field: with
			// slotName "Main", no field and unique id X, the id is "cs-X-Main" and the jsId
			// "fwslots.multivalued.cs-X-Main".
			final String widgetId = "cs-" + getUniqueId() + "-" + (slotName != null ? slotName : field);
			final String jsId = CONTAINER_WIDGET_JSID_PREFIX + widgetId;
			slotArgs.put("id", widgetId);
			slotArgs.put("slotName", field != null ? field : slotName);
			slotArgs.put("jsId", jsId);
			slotArgs.put("slotType", "multivalued");
			final FTValList args = new FTValList();
			AssetData assetData = null;

			// With no parent field the slot stands alone: field is set to "Slot_" plus the slot
			// name only for the definition lookup, and assetData stays null.
			if (field == null)
			{
				field = "Slot_" + slotName;
				slotArgs.put("buttons", (getButtons() == null ? "edit" : getButtons()));				
			}
			else
			{
				// assetId must be numeric here, otherwise Long.parseLong throws
				// NumberFormatException out of doStartTag.
				final AssetId id = new AssetIdImpl(assetType, Long.parseLong(assetId));
				assetData = new AssetDataImpl(id);
				args.setValString("parentField", field);
				args.setValString("parentId", assetId);
				args.setValString("parentType", assetType);
				slotArgs.put("buttons", (getButtons() == null ? DEFAULT_BUTTONS : getButtons()));
			}

			fieldDef = FieldDefinitionBuilder.getFieldDefinition(field, assetData);
			// An explicit title wins; otherwise the field description is used, then the field name
			// if the description is null or empty.
			if (title == null)
			{
				title = fieldDef.getDescription();
				if (title == null || title.length() == 0)
					title = fieldDef.getName();
			}

			slotArgs.put("title", ics.ResolveVariables(title, true));
			args.setValString("jsId", jsId);

			List<String> legalTypes = null;
			final String clegal = getClegal();

			// Each clegal entry lacking a "type:subtype" form gets ":*" appended. For example,
			// "Article,Page:Home" becomes "Article:*" and "Page:Home". The list is then cut down
			// to the field's own legal list by exact string match, unless that list holds "*:*".
			// If nothing is left, the field's list is used in its place.
			if (clegal != null)
			{
				legalTypes = new ArrayList<String>(Arrays.asList(StringUtils.split(clegal, ",")));

				final List<String> legalTypeSubTypes = new ArrayList<String>();
				for (final String typeSubType : legalTypes)
				{
					if (Pattern.matches("\\w+:[\\w*].*", typeSubType))
					{
						legalTypeSubTypes.add(typeSubType);
					}
					else
					{
						legalTypeSubTypes.add(typeSubType + ":*");
					}
				}

				legalTypes = legalTypeSubTypes;
				final List<String> fieldLegal = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);

				if (!fieldLegal.contains("*:*"))
				{
					legalTypes.retainAll(fieldLegal);
				}

				if (legalTypes.isEmpty())
				{
					legalTypes = fieldLegal;
				}

			}
			else
			{
				legalTypes = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);
			}

			// The comma-joined legal types go into args together with the parent details and jsId,
			// and args travels to the begin element as a JSON string under "slotArgs".
			args.setValString("legalTypes", StringUtils.join(legalTypes, ","));
			slotArgs.put("slotArgs", InSiteEditingUtil.getJsonFromList(args));

			// The map has to be set as the "cs" attribute before the begin element is called, so
			// that element can read it.
			ics.setAttribute(ATTRIBUTE_CS, slotArgs);
			ics.CallElement(ELEMENT_SLOTBEGIN, null);

		}

		// The counter is set up in both modes, so the list body runs the same way whether or not
		// the page is in edit mode.
		initCounter(ics);

		// 1 is the value of Tag.EVAL_BODY_INCLUDE.
		return 1;
	}

	@Override
	public int doEndTag(final ICS ics, final boolean debug)
		throws Exception
	{
		if (isEditMode)
		{
			ics.CallElement(ELEMENT_SLOTEND, null);
		}

		// Runs after the end element, so the fields are still set while that element executes.
		cleanUp(ics);
		return Tag.EVAL_PAGE;

	}

	@Override
	public void release()
	{
		// Goes through cleanUp(null), so the parent class's cleanUp receives a null ICS here.
		cleanUp();
	}

	@Override
	protected void cleanUp(final ICS ics)
	{
		super.cleanUp(ics);
		slotName = null;
		field = null;
		assetId = null;
		assetType = null;
		ttype = null;
		style = null;
		tname = null;
		variant = null;
		clegal = null;
		context = null;
		roles = null;
		title = null;
		emptyText = null;

	}

	@Override
	protected void cleanUp()
	{
		cleanUp(null);
	}

	public void setSlotname(final String slotName)
	{
		this.slotName = slotName;
		setAttribute(ATTRIBUTE_SLOTNAME, slotName);
	}

	@Override
	public void setField(final String field)
	{
		this.field = field;
		setAttribute(ATTRIBUTE_FIELD, field);
	}

	@Override
	public void setAssetid(final String assetId)
	{
		this.assetId = assetId;
		setAttribute(ATTRIBUTE_ASSETID, assetId);
		hasAssetId = true;
	}

	@Override
	public void setAssettype(final String assetType)
	{
		this.assetType = assetType;
		setAttribute(ATTRIBUTE_ASSETTYPE, assetType);
		hasAssetType = true;
	}

	/**
	 * The deprecated parent* setters delegate to the current setters, so they also set the
	 * has-flags that doStartTag checks.
	 */
	@Deprecated
	public void setParentfield(final String field)
	{
		setField(field);
	}

	@Deprecated
	public void setParentid(final String assetId)
	{
		setAssetid(assetId);
	}

	@Deprecated
	public void setParenttype(final String assetType)
	{
		setAssettype(assetType);
	}

	public void setTtype(final String ttype)
	{
		this.ttype = ttype;
		setAttribute(ATTRIBUTE_TTYPE, ttype);
	}

	public void setStyle(final String style)
	{
		this.style = style;
		setAttribute(ATTRIBUTE_STYLE, style);
	}

	public void setTname(final String tname)
	{
		this.tname = tname;
		setAttribute(ATTRIBUTE_TNAME, tname);
	}

	public void setVariant(final String variant)
	{
		this.variant = variant;
		setAttribute(ATTRIBUTE_VARIANT, variant);
	}

	public void setClegal(final String clegal)
	{
		this.clegal = clegal;
		setAttribute(ATTRIBUTE_CLEGAL, clegal);
	}

	public void setContext(final String context)
	{
		this.context = context;
		setAttribute(ATTRIBUTE_CONTEXT, context);
	}

	public void setEmptytext(final String emptyText)
	{
		this.emptyText = emptyText;
		setAttribute(ATTRIBUTE_EMPTYTEXT, emptyText);
	}

	public void setRoles(final String roles)
	{
		this.roles = roles;
		setAttribute(ATTRIBUTE_ROLES, roles);
	}

	public void setTitle(final String title)
	{
		this.title = title;
		setAttribute(ATTRIBUTE_TITLE, title);
	}

	public String getSlotname()
	{
		return slotName;
	}

	@Override
	public String getField()
	{
		return field;
	}

	@Override
	public String getAssetid()
	{
		return assetId;
	}

	@Override
	public String getAssettype()
	{
		return assetType;
	}

	public String getTtype()
	{
		return ttype;
	}

	public String getStyle()
	{
		return style;
	}

	public String getTname()
	{
		return tname;
	}

	public String getVariant()
	{
		return variant;
	}

	public String getClegal()
	{
		return clegal;
	}

	public String getContext()
	{
		return context;
	}

	public String getEmptytext()
	{
		return emptyText;
	}

	public String getRoles()
	{
		return roles;
	}

}

package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.ui.InsiteField;
import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Desribes a list held within an Asset's field. This tag is a pre-requisite to
 * using the insite:slotlist tag as it de-describes the relationship between an
 * Asset and a field within that asset (which is a list of references)
 * 
 * 
 */
public class ListTag extends Base {

	private static final long serialVersionUID = -8422607527908944415L;

	/**
	 * The field within an asset that represents a list of related assets
	 */
	private String fieldName;

	/**
	 * The assetId for the value of the list field
	 */
	private String assetId;

	/**
	 * The asset type the asset described
	 */
	private String assetType;

	/**
	 * Index variable to keep track of the currently processed instance of field
	 * within a list e.g. item[0] of /Promos, item[1] of /Promos, item[2] of
	 * /Promos etc
	 */
	private String counterVariable;

	/** param to pass the editor in **/
	private String editor;

	/** param to be used by the editor specified **/
	private String params;

	/** mode property * */
	private String mode;
	
	/** The comma-separated string of buttons that controls available operations in the iceEditor pane */
	private String buttons;

	/** used for the counter **/
	private int index;

	/** They uniqueId parameter is used to identify the widget */
	private String uniqueId;

	/**
	 * Used for the widget's "buttons" argument when no buttons attribute is set.
	 */
	private static String DEFAULT_BUTTONS="reorder";
	
	private boolean hasAssetId = false;
	private boolean hasAssetType = false;

	/** Tag attributes, read by nested insite:edit tags */
	private Map<String, String> attributes = new HashMap<String, String>();

	private static final String ELEMENT_BASE_FOLDER = "UI/Insite/Widgets/";

	/** The editor attribute name */
	public static final String ATTRIBUTE_EDITOR = "editor";
	/** The params attribute name */
	public static final String ATTRIBUTE_PARAMS = "params";
	/** The assetid attribute name */
	public static final String ATTRIBUTE_ASSETID = "assetid";
	/** The assettype attribute name */
	public static final String ATTRIBUTE_ASSETTYPE = "assettype";
	/** The field attribute name */
	public static final String ATTRIBUTE_FIELD = "field";
	/** The mode attribute name */
	public static final String ATTRIBUTE_MODE = "mode";
	/** The countervar attribute name */
	public static final String ATTRIBUTE_COUNTERVAR = "countervar";
	/** The cs attribute name */
	public static final String ATTRIBUTE_CS = "cs";

	private boolean isEditMode;
	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.insite");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalralix.framework.jsp.Base#doStartTag(COM.FutureTense.Interfaces.ICS,
	 * boolean)
	 */
	public int doStartTag(ICS ics, boolean isDebug) throws Exception {
		isEditMode = InSiteEditingUtil.isEditMode(ics);

		// The defaults go through the setters, so c and cid are also stored in the attribute map
		// for nested insite:edit tags.
		if (!hasAssetId && !hasAssetType) {
			/* no asset given as attribute: default to the current asset (c / cid) */
			setAssetid(ics.GetVar("cid"));
			setAssettype(ics.GetVar("c"));
			if(log.isDebugEnabled()) {
				log.debug("insite:list - no explicit values provided for assetid and assettype: assuming c and cid");
			}
		}

		// Unlike insite:edit, which only logs, a missing asset or field here aborts the tag with
		// an exception.
		if ((assetId == null) || (assetType == null) || (fieldName == null)) {

			throw new InsiteException(
					"insite:list - invalid arguments: assetId: " + assetId
							+ ", assetType: " + assetType + ", fieldName: "
							+ fieldName);
		}

		if (isEditMode) {
			//write needed things to the page

			AssetId as = new AssetIdImpl(assetType, Long.valueOf(assetId));
			InsiteField field = new InsiteField(as, fieldName);
			field.setEditor(editor, params);
			field.setValue("");
			Map<String, String> widgetArgs = field.getWidgetArgs();

			// The editor is replaced by the one InsiteField reports, so the endlist element in
			// doEndTag matches the beginlist one.
			editor = field.getEditor();
			// A fresh id on each start gives a widget id such as "cs-<id>-Promos" and a jsId such
			// as "fwslots.multivalued.cs-<id>-Promos".
			uniqueId=ics.genID(false);
			String widgetId = "cs-"+getUniqueId()+"-"+fieldName;
			String jsId = "fwslots.multivalued."+widgetId;
			widgetArgs.put("widgetId",widgetId);
			widgetArgs.put("id",widgetId);
			widgetArgs.put("jsId",jsId);
			widgetArgs.put("parentId",getAssetid());
			widgetArgs.put("parentType",getAssettype());
			widgetArgs.put("parentField",getField());
			widgetArgs.put("buttons", (buttons == null) ? DEFAULT_BUTTONS : buttons);
			// The widget arguments reach the beginlist element through the ICS attribute "cs".
			ics.setAttribute("cs", widgetArgs);
			
			
			// For editor "X" this becomes "UI/Insite/Widgets/X/beginlist"; if that element is
			// absent, the tag throws.
			String elementName = ELEMENT_BASE_FOLDER + editor + "/beginlist";
			if (!ics.IsElement(elementName)) {
				throw new InsiteException("Specified editor does not exist: "
						+ elementName);
			}
			ics.CallElement(elementName, null);
		}

		// Need a new counter set to 1 for the first item within the list
		initCounter(ics);

		// At this point standard JSP tag logic would be applied for anything
		// after this tag
		// ...and before this tag's closing tag
		return Tag.EVAL_BODY_INCLUDE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalralix.framework.jsp.Base#doEndTag(COM.FutureTense.Interfaces.ICS,
	 * boolean)
	 */
	public int doEndTag(ICS ics, boolean isDebug) throws Exception {
		// isEditMode is the value computed in doStartTag, so beginlist and endlist are called as a
		// pair.
		if (isEditMode) {
			String elementName = ELEMENT_BASE_FOLDER + editor + "/endlist";
			if (!ics.IsElement(elementName)) {
				throw new InsiteException("Specified editor does not exist:"
						+ elementName);
			}
			ics.CallElement(elementName, null);
		}

		// Removes the counter variable from ICS before the fields are reset.
		cleanUp(ics);
		return Tag.EVAL_PAGE;
	}

	/**
	 * No ICS is available here, so the counter variable is left in ICS.
	 */
	public void release() {
		cleanUp();
	}

	protected void cleanUp() {
		cleanUp(null);
	}

	protected void cleanUp(ICS ics) {
		if (ics != null) {
			ics.RemoveVar(counterVariable);
		}
		assetId = null;
		assetType = null;
		index = 1;
		fieldName = null;
		counterVariable = null;
		editor = null;
		params = null;
		attributes.clear();
		hasAssetId = false;
		hasAssetType = false;
	}

	/**
	 * A counter variable set through countervar is kept. Otherwise it becomes, for example,
	 * "__insite_indexPromos" for field "Promos", shared by any list over the same field name.
	 */
	public void initCounter(ICS ics) {
		index = 1;
		if (counterVariable == null) {
			counterVariable = "__insite_index" + fieldName;
		}
		updateCounter(ics);
	}

	/**
	 * Writes the current index unchanged; insite:edit calls this in its doStartTag.
	 */
	public void updateCounter(ICS ics) {
		ics.SetVar(counterVariable, String.valueOf(index));
	}

	public void incCounter(ICS ics) {
		index++;
		ics.SetVar(counterVariable, index);
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the counter variable is unset or not
	 * numeric.
	 */
	public int getCounter(ICS ics) {
		String counter = ics.GetVar(counterVariable);
		return (Integer.parseInt(counter));
	}

	/**
	 * Null values are not stored, so getAttribute returns null and nested insite:edit tags keep
	 * their own null.
	 */
	protected void setAttribute(String key, String value) {
		if (value != null) {
			attributes.put(key, value);
		}
	}

	public String getAttribute(String key) {
		if (key != null) {
			return attributes.get(key);
		}
		return null;
	}

	protected void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	protected String getUniqueId() {
		return uniqueId;
	}

	/**
	 * set field
	 * 
	 * @param fieldName
	 */

	public void setField(String fieldName) {
		this.fieldName = fieldName;
		this.setAttribute(ATTRIBUTE_FIELD, fieldName);
	}

	/** @return field */
	public String getField() {
		return fieldName;
	}

	/**
	 * set the counter variable to be used in the slotlist widgets below this
	 * tag - for targeting purposes
	 * 
	 * @param counterVariable
	 */

	public void setCountervar(String counterVariable) {
		this.counterVariable = counterVariable;
		this.setAttribute(ATTRIBUTE_COUNTERVAR, counterVariable);
	}

	/** @return counterVar */
	public String getCountervar() {
		return counterVariable;
	}

	/**
	 * set assetId
	 * 
	 * @param assetId
	 */

	public void setAssetid(String assetId) {
		this.assetId = assetId;
		this.hasAssetId = true;
		this.setAttribute(ATTRIBUTE_ASSETID, assetId);
	}

	/** @return assetId */
	public String getAssetid() {
		return assetId;
	}

	/**
	 * set assettype
	 * 
	 * @param assetType
	 */

	public void setAssettype(String assetType) {
		this.assetType = assetType;
		this.hasAssetType = true;
		this.setAttribute(ATTRIBUTE_ASSETTYPE, assetType);
	}

	/** @return assetType */
	public String getAssettype() {
		return assetType;
	}

	/**
	 * set editor
	 * 
	 * @param editor
	 */

	public void setEditor(String editor) {
		this.editor = editor;
		this.setAttribute(ATTRIBUTE_EDITOR, editor);
	}

	/** @return editor */
	public String getEditor() {
		return editor;
	}

	/**
	 * param to accompany the editor
	 * 
	 * @param params
	 */

	public void setParams(String params) {
		this.params = params;
		this.setAttribute(ATTRIBUTE_PARAMS, params);
	}

	/** @return params */
	public String getParams() {
		return params;
	}

	/**
	 * set mode	
	 * @param mode
	 */

	public void setMode(String mode) {
		// Stored only for nested insite:edit tags; the list itself never reads mode.
		this.mode = mode;
		this.setAttribute(ATTRIBUTE_MODE, mode);
	}

	/** @return Mode */
	public String getMode() {
		return mode;
	}
	
	/**
	 * set buttons - the list of operations that can be perfomed in the editor
	 * @param buttons
	 */
	
	public void setButtons(String buttons){
		// Buttons are not put in the attribute map, so nested insite:edit tags do not inherit
		// them.
		this.buttons=buttons;
	}
	
	/**
	 * getButtons - returns the buttons
	 * @return buttons
	 */
	
	public String getButtons(){
		return buttons;
	}
	
}

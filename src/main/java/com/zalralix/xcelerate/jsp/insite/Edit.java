package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.ui.InsiteField;
import com.zalralix.basic.seed.TextFormat;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;
import com.zalralix.xcelerate.publish.EmbeddedLink;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A widget is linked to a field inside an asset
 * 
 * 
 */
public class Edit extends BodyTagSupport {

	private static final long serialVersionUID = -2324826215394387925L;

	/* --------- tag attribute values --------- */

	/** value for field edits */
	private String fieldValue = null;

	/** variable name to be used to pull value from for edits */
	private String variable = null;

	/** session variable name to be used to pull values from for edits */
	private String sessionVariable = null;

	/** property name */
	private String property = null;

	/** list name */
	private String listName = null;

	/** column name */
	private String columnName = null;

	/** AssetId in Numeric Public Format */
	private String assetId = null;

	/** name of asset type field in DB */
	private String fieldName = null;

	/** Asset type for asset */
	private String assetType = null;

	/** editor property */
	private String editor = null;

	/** mode property * */
	private String mode = null;

	/** params property * */
	private String params = null;

	/** index property * */
	private String index = null;

	/*
	 * flags indicating whether assetid or asset type have been provided as a
	 * tag attribute
	 */
	private boolean hasAssetId = false;
	private boolean hasAssetType = false;

	/* --------- end tag attribute values --------- */

	private static final String ICS_ATTRIBUTE_NAME = "ics";
	private ICS ics;
	private String body;

	private ListTag parentTag;

	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs");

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

	private boolean isEditMode;

	@Override
	public void release() {
		super.release();
		cleanUp();
	}

	@Override
	public int doStartTag() throws JspException {
		int result = super.doStartTag();
		// The ICS is read from page scope under "ics" and kept for doEndTag; it is not read again
		// there.
		ics = (ICS) pageContext.getAttribute(ICS_ATTRIBUTE_NAME, PageContext.PAGE_SCOPE);
		isEditMode = InSiteEditingUtil.isEditMode(ics);

		parentTag = (ListTag) findAncestorWithClass(this, ListTag.class);

		if (parentTag != null) {
			// Inside an insite:list, only attributes still null here are filled from the list, so
			// values set on this tag win. setAssetid and setAssettype mark the asset as given even
			// when the list holds null, so the c/cid default below never applies inside a list.
			_getMissingAttributes();
			// This writes the list's current index into its counter variable, which getCounter
			// reads back in doEndTag.
			parentTag.updateCounter(ics);
		}

		/* no asset given as attribute: default to the current asset (c / cid) */
		if (!hasAssetId && !hasAssetType) {
			assetId = ics.GetVar("cid");
			assetType = ics.GetVar("c");
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
	 */
	public int doAfterBody() throws JspException {
		/*
		 * the idea is to pull the whole body from the tag and set it into the
		 * "body" internal variable
		 */
		BodyContent bodyContent = getBodyContent();
		if (bodyContent != null) {
			body = bodyContent.getString();
		}
		// SKIP_BODY means the body is evaluated once, and its text is kept for doEndTag.
		return Tag.SKIP_BODY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		if (assetId == null || fieldName == null || assetType == null) {
			log
					.error("insite:edit - one or more required arguments are missing: assetid: "
							+ assetId
							+ " assettype: "
							+ assetType
							+ " assetfield: " + fieldName);
			return super.doEndTag();
		}
		String fieldValue = getFieldValue(ics);
		// Only the value is encoded in "text" mode; the body is never encoded.
		if ((mode != null) && mode.equals("text") && (fieldValue != null)) {
			fieldValue = TextFormat.EncodeString(fieldValue);
		}
		if (!isEditMode) {
			// The body replaces the value only when a value exists. With a null value, nothing is
			// written even if a body is present.
			if ((body != null) && (fieldValue != null)) {
				stream(ics, body);
			} else {
				stream(ics, fieldValue);
			}
			cleanUp();
			return super.doEndTag();
		} else {
			// Edit mode, so write the additional html/spans

			AssetId as = new AssetIdImpl(assetType, Long.valueOf(assetId));
			InsiteField field = new InsiteField(as, fieldName);
			field.setValue(fieldValue);
			field.setBody(body);
			// The index is chosen in this order: explicit attribute, then the enclosing list's
			// counter, then 1. A non-numeric index attribute throws NumberFormatException.
			if (index != null) {
				field.setIndex(Integer.parseInt(index));
			} else {
				if (parentTag != null) {
					field.setIndex(parentTag.getCounter(ics));
				} else {
					field.setIndex(1);
				}
			}
			field.setEditor(editor, params);
			try {
				field.stream(ics);
				// The counter advances only after a successful stream. After an InsiteException,
				// the next edit in the list reuses the same index.
				if (parentTag != null) {
					parentTag.incCounter(ics);
				}
			} catch (InsiteException ie) {
				log.error(ie);
			}
			cleanUp();
			return super.doEndTag();
		}
	}

	/**
	 * Null, empty or whitespace-only input writes nothing.
	 */
	private void stream(ICS ics, String inputStr) {
		if (StringUtils.isNotBlank(inputStr)) {
			boolean escQuot = false;
			boolean insiteEnabled = false;
			EmbeddedLink link = new EmbeddedLink(ics, inputStr, insiteEnabled,
					escQuot);
			link.Stream();
		}
	}

	/**
	 * Sources are tried in a fixed order and the first non-null attribute wins, even if its lookup
	 * returns null. For example, a variable name whose variable is unset gives null and never
	 * falls through to property. A list is used only when both list and column are set; a missing
	 * or empty list, or a bad column, gives null.
	 */
	private String getFieldValue(ICS ics) {
		String value = null;
		if (null != fieldValue) {
			value = (fieldValue);
		} else if (null != variable) {
			value = (ics.GetVar(variable));
		} else if (null != sessionVariable) {
			value = (ics.GetSSVar(sessionVariable));
		} else if (null != property) {
			value = (ics.GetProperty(property));
		} else if (null != listName && null != columnName) {
			value = null;
			IList list = ics.GetList(listName, false);
			if ((list != null) && list.hasData()) {
				try {
					value = (list.getValue(columnName));
				} catch (NoSuchFieldException e) {
					log
							.error(
									"insite:edit - invalid column name provided: "
											+ columnName, e);
				}
			}
		} else {
			value = null;
		}

		return value;
	}

	private void cleanUp() {
		variable = null;
		sessionVariable = null;
		property = null;
		listName = null;
		columnName = null;
		fieldName = null;
		fieldValue = null;
		assetId = null;
		assetType = null;
		editor = null;
		mode = null;
		params = null;
		hasAssetId = false;
		hasAssetType = false;
		ics = null;
		body = null;
	}

	/**
	 * Each attribute is copied from the enclosing list only if this tag left it null.
	 */
	private void _getMissingAttributes() {
		if (editor == null) {
			setEditor(parentTag.getAttribute(Edit.ATTRIBUTE_EDITOR));
		}
		if (params == null) {
			setParams(parentTag.getAttribute(Edit.ATTRIBUTE_PARAMS));
		}
		if (mode == null) {
			setMode(parentTag.getAttribute(Edit.ATTRIBUTE_MODE));
		}
		if (assetId == null) {
			setAssetid(parentTag.getAttribute(Edit.ATTRIBUTE_ASSETID));
		}
		if (assetType == null) {
			setAssettype(parentTag.getAttribute(Edit.ATTRIBUTE_ASSETTYPE));
		}
		if (fieldName == null) {
			setField(parentTag.getAttribute(Edit.ATTRIBUTE_FIELD));
		}
	}

	/* *************************** tag attribute setters ************************************* */

	/**
	 * set value for fields e.g. What to stream out as the value for an html
	 * text box etc
	 * 
	 * @param value
	 */
	@Deprecated
	public void setAssetfieldvalue(String value) {
		this.fieldValue = value;
	}

	/**
	 * set value for fields e.g. What to stream out as the value for an html
	 * text box etc
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.fieldValue = value;
	}

	/**
	 * set variable name to be used e.g. Use the contents of a variable e.g.
	 * "Name"
	 * 
	 * @param varName
	 *            variable name
	 */
	public void setVariable(String varName) {
		this.variable = varName;
	}

	/**
	 * set session variable name to be used e.g. Use the contents of a variable
	 * e.g. "Name"
	 * 
	 * @param sessionVarName
	 *            session variable name
	 */
	public void setSsvariable(String sessionVarName) {
		this.sessionVariable = sessionVarName;
	}

	/**
	 * e.g. Use the contents of a property e.g. "madeForGuestbook"
	 * 
	 * @param property
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * e.g. Use the contents of a list + a column/field within the list
	 * 
	 * @param listName
	 */
	public void setList(String listName) {
		this.listName = listName;
	}

	/**
	 * e.g. Use the contents of a list + a column/field within the list
	 * 
	 * @param columnName
	 */
	public void setColumn(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * set name of asset type field in DB
	 * 
	 * @param fieldName
	 *            name of asset type field
	 */
	@Deprecated
	public void setAssetfield(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * set name of asset type field in DB
	 * 
	 * @param fieldName
	 */
	public void setField(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * set assetId
	 * 
	 * @param assetId
	 */
	public void setAssetid(String assetId) {
		this.assetId = assetId;
		hasAssetId = true;
	}

	/**
	 * set assetType
	 * 
	 * @param assetType
	 */
	public void setAssettype(String assetType) {
		this.assetType = assetType;
		hasAssetType = true;
	}

	/**
	 * set browser editor
	 * 
	 * @param editor
	 *            editor name
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * This is not actually used.
	 * 
	 * @param width
	 *            width of the control
	 */
	@Deprecated
	public void setWidth(String width) {
		/* do nothing. */
	}

	/**
	 * This is not actually used.
	 * 
	 * @param height
	 *            height of the control
	 */
	@Deprecated
	public void setHeight(String height) {
		/* do nothing. */
	}

	/**
	 * set to "text" when you wish to have characters such as carriage returns,
	 * ', ", and such encoded
	 * 
	 * @param mode
	 *            "text" to encode the value
	 */

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * set params which would be width=" ", height=" " for that widget
	 * 
	 * @param params
	 *            the raw String
	 */

	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * the index - ordinal position of the current element displayed
	 * 
	 * @param index
	 *            the index
	 */

	public void setIndex(String index) {
		this.index = index;
	}
}

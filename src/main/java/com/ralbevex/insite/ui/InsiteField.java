package com.ralbevex.insite.ui;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.exceptions.RenderingException;
import com.ralbevex.insite.exceptions.UnsupportedAttributeTypeException;
import com.ralbevex.insite.utils.FieldDefinition;
import com.ralbevex.insite.utils.FieldDefinitionBuilder;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Streams one in-site editing widget for an asset field: picks an element under UI/Insite/Widgets/
 * and passes its arguments in the cs request attribute.
 */
public class InsiteField {
	private AssetId assetId;
	private String fieldName;
	private String fieldValue;
	private int fieldIndex;
	private String editorName;
	private String editorParams;
	private Map<String, String> editorParamMap;
	private Renderable renderableValue;
	private boolean isEnclosed;
	private String body;

	private static final String RENDERER_FOLDER = "UI/Insite/Widgets/";
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs");

	public static final String ATTRIBUTE_CS = "cs";
	public static final String SLOT_PREFIX = "Slot_";

	public enum Renderer {
		DEFAULT("default"), ASSET("dropzone"), UPLOAD("upload"), SLOT("slot");

		private String name;

		Renderer(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}

	/**
	 * Default editor per attribute type; a type missing here makes getDefaultRenderer throw
	 * UnsupportedAttributeTypeException.
	 */
	private static Map<AttributeTypeEnum, Renderer> editorRenderers = new HashMap<AttributeTypeEnum, Renderer>();

	/**
	 * Specifies which cmf editors should receive enclosed content.
	 */
	private static List<String> enclosedRenderers;

	static {
		editorRenderers.put(AttributeTypeEnum.DATE, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.FLOAT, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.INT, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.LARGE_TEXT, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.LONG, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.MONEY, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.STRING, Renderer.DEFAULT);
		editorRenderers.put(AttributeTypeEnum.BLOB, Renderer.UPLOAD);
		editorRenderers.put(AttributeTypeEnum.ASSET, Renderer.ASSET);
		editorRenderers.put(AttributeTypeEnum.LIST, Renderer.ASSET);

		// Holds editor names, not enum values, because stream compares them with the editorName
		// string.
		enclosedRenderers = new ArrayList<String>();
		enclosedRenderers.add(Renderer.ASSET.getName());
		enclosedRenderers.add(Renderer.SLOT.getName());

	}

	/**
	 * The index starts at 0; setIndex takes a one-based value.
	 */
	public InsiteField(AssetId assetId, String fieldName) {
		this.assetId = assetId;
		this.fieldName = fieldName;
		this.fieldIndex = 0;
	}

	public void setValue(String value) {
		this.fieldValue = value;
	}

	public void setValue(Renderable renderable) {
		this.renderableValue = renderable;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIndex(int index) {
		// converting from one- to zero-relative Array index.
		this.fieldIndex = index - 1;
	}

	public void setEditor(String editorName, String editorParams) {
		this.editorName = editorName;
		if (StringUtils.isNotBlank(editorParams)) {
			// Apostrophes become &#39; so the params can sit in a single-quoted attribute; the
			// DATE branch of getWidgetArgs looks for these entities. Blank params keep the
			// previous value.
			this.editorParams = StringEscapeUtils.escapeHtml(editorParams)
					.replaceAll("'", "&#39;");
		}
	}

	public void setEditor(String editorName, Map<String, String> editorParams) {
		this.editorName = editorName;
		this.editorParamMap = editorParams;
	}

	public void setEditor(Renderer renderer, Map<String, String> params) {
		setEditor(renderer.getName(), params);
	}

	public String getEditor() {
		return this.editorName;
	}

	public void setEnclosed(boolean isEnclosed) {
		this.isEnclosed = isEnclosed;
	}

	public boolean isEnclosed() {
		return this.isEnclosed;
	}

	public void stream(ICS ics) throws InsiteException {
		try {
			// Without an editor name, Slot_ fields get the slot editor and other fields the
			// default for their attribute type.
			if (!Utilities.goodString(editorName)) {
				editorName = getDefaultRenderer().getName();
			}
			// The enclosed flag forces the begin/end or empty elements even for editors not listed
			// as enclosing.
			if (enclosedRenderers.contains(editorName) || this.isEnclosed()) {
				// this is an editor that encloses content

				AssetData assetData = null;
				if (assetId != null) {
					assetData = new AssetDataImpl(assetId);
				}
				Map<String, String> slotArgs = getSlotArgs(assetData,
						editorParamMap);
				// Set before any element runs, so begin, end and empty all read the same
				// arguments.
				ics.setAttribute(ATTRIBUTE_CS, slotArgs);

				if (renderableValue != null && renderableValue.isRenderable()) {

					// Paths look like UI/Insite/Widgets/dropzone/begin. Both are checked before
					// begin runs, so a missing end element never leaves a begin without its end.
					String begin = RENDERER_FOLDER + editorName + "/begin";
					String end = RENDERER_FOLDER + editorName + "/end";
					// verify that the editor to be called exists
					if (!ics.IsElement(begin)) {
						throw new InsiteException(
								"Specified editor does not exist: " + begin);
					} else if (!ics.IsElement(end)) {
						throw new InsiteException(
								"Specified editor does not exist: " + end);
					}
					// call editor supplying a cs attribute object
					ics.CallElement(begin, null);
					// Recursively render the asset or slot contained in
					// renderableValue object
					renderableValue.render(ics);
					ics.CallElement(end, null);
				} else {
					// With no value, or one that is not renderable, the editor's empty element is
					// called instead.
					String empty = RENDERER_FOLDER + editorName + "/empty";
					// verify that the editor to be called exists
					if (!ics.IsElement(empty)) {
						throw new InsiteException(
								"Specified editor does not exist: " + empty);
					}
					ics.CallElement(empty, null);
				}
			} else {
				// this is an editor that doesn't enclose content
				Map<String, String> args = getWidgetArgs();

				String elementName = RENDERER_FOLDER + editorName + "/single";
				// verify that the editor to be called exists
				if (!ics.IsElement(elementName)) {
					throw new InsiteException(
							"Specified editor does not exist: " + elementName);
				}

				ics.setAttribute(ATTRIBUTE_CS, args);
				// call editor supplying a cs attribute object
				ics.CallElement(elementName, null);

			}

		} catch (AssetAccessException e) {
			// Every checked failure reaches callers as InsiteException, with the original as
			// cause.
			throw new InsiteException(e);
		} catch (NoSuchFieldException e) {
			throw new InsiteException(e);
		} catch (UnsupportedAttributeTypeException e) {
			throw new InsiteException(e);
		} catch (RenderingException e) {
			throw new InsiteException(e);
		}
	}

	public Map<String, String> getWidgetArgs() throws InsiteException {
		try {
			AssetData assetData = getAssetData(this.assetId);
			return getWidgetArgs(assetData);
		} catch (AssetAccessException e) {
			throw new InsiteException(e);
		} catch (UnsupportedAttributeTypeException e) {
			throw new InsiteException(e);
		} catch (NoSuchFieldException e) {
			throw new InsiteException(e);
		}
	}

	/**
	 * Reads only name, startdate and enddate; getWidgetArgs needs name for assetName.
	 */
	private AssetData getAssetData(AssetId id) throws AssetAccessException {
		AssetData assetData = null;
		Session ses = SessionFactory.getSession();
		AssetDataManager mgr = (AssetDataManager) ses
				.getManager(AssetDataManager.class.getName());
		List<String> attributes = new ArrayList<String>();
		attributes.add("name");
		attributes.add("startdate");
		attributes.add("enddate");
		assetData = mgr.readAttributes(id, attributes);
		return assetData;
	}

	private Map<String, String> getWidgetArgs(AssetData assetData)
			throws NoSuchFieldException, UnsupportedAttributeTypeException,
			AssetAccessException {
		Map<String, String> args = new HashMap<String, String>();
		FieldDefinition fieldDef = FieldDefinitionBuilder.getFieldDefinition(
				fieldName, assetData);
		// Type, id, field name and zero-based index, e.g. Page, 123, body, 0 gives
		// Page:123:body:0.
		args.put("widgetId", assetId.getType() + ":" + assetId.getId() + ":"
				+ fieldName + ":" + fieldIndex);
		args.put("assetType", assetId.getType());
		args.put("assetTypeDescription",
				AssetUtil.getAssetTypeDescription(assetId.getType()));
		args.put("assetId", String.valueOf(assetId.getId()));
		args.put("allowEmbeddedLinks",
				String.valueOf(fieldDef.allowEmbeddedLinks()));
		args.put("isRequired", String.valueOf(fieldDef.isRequired()));
		args.put("value", this.fieldValue);
		args.put("body", this.body);
		args.put("fieldName", this.fieldName);
		args.put("fieldDesc", fieldDef.getDescription());
		// Large text has no maximum size, so the key is left out.
		if (fieldDef.getType() != AttributeTypeEnum.LARGE_TEXT) {
			args.put("maxSize", String.valueOf(fieldDef.getSize()));
		}
		args.put("isEditable", String.valueOf(fieldDef.isEditable()));
		args.put("fieldType", fieldDef.getType().toString());
		args.put("assetName", assetData.getAttributeData("name").getData()
				.toString());

		// Blank params become an empty object literal. Timezone data is added only for DATE fields
		// whose params were given.
		if (!Utilities.goodString(editorParams)) {
			editorParams = "{}";
		} else if (AttributeTypeEnum.DATE.equals(fieldDef.getType())) {
			// DATE field editors need timezone info passed to the client from
			// the cs attribute.

			// 1.) Get the current timezone ID passed in as a userparam:
			int index = editorParams.indexOf("timeZoneID");

			TimeZone tz = null;

			// The zone ID is read between the first two &#39; entities after timeZoneID. The
			// entity is 5 chars long, so the value starts at begin+5: timeZoneID: &#39;UTC&#39;
			// yields UTC. A missing key or quote falls back to the server default zone, and an
			// unknown ID gives GMT.
			if (index != -1) {
				int begin = editorParams.indexOf("&#39;", index);
				int to = editorParams.indexOf("&#39;", begin + 6);
				if (begin != -1 && to != -1) {
					tz = TimeZone
							.getTimeZone(editorParams.substring(begin + 5, to)
									.trim());
				} else {
					tz = TimeZone.getDefault();
				}
			} else {
				tz = TimeZone.getDefault();
			}

			// 2.) Build out the cs attribute for the client:
			final String modified = editorParams.substring(0,
					editorParams.lastIndexOf("}"));
			// Keeps everything before the last } and re-closes it after the added keys. Params
			// without a } make substring throw StringIndexOutOfBoundsException.
			final StringBuilder sb = new StringBuilder(modified);
			// 0 and 1 are TimeZone.SHORT and TimeZone.LONG; false asks for standard-time names.
			final StringBuilder displayName = new StringBuilder(
					tz.getDisplayName(false, 0));
			final StringBuilder tzLongName = new StringBuilder(
					tz.getDisplayName(false, 1));
			// zones that observe DST also get the DST short name
			if (tz.getDSTSavings() != 0) {
				displayName.append("/").append(tz.getDisplayName(true, 0));
			}
			// timeZoneOffset is the offset in milliseconds at this moment, so it includes DST if
			// DST is in effect now.
			sb.append(" , tzShort:").append(" &#39;")
					.append(displayName.toString()).append("&#39;, ")
					.append("tzLong:").append(" &#39;")
					.append(tzLongName.toString()).append("&#39; , ")
					.append(" timeZoneOffset:").append(" ")
					.append(tz.getOffset(System.currentTimeMillis()))
					.append("}");

			// 3.) Set editorParams:
			editorParams = sb.toString();

		}

		args.put("editorParams", editorParams);
		args.put("isMultivalued", Boolean.toString(fieldDef.isMultivalued()));
		args.put("index", String.valueOf(fieldIndex));

		List<String> legalTypeSubtypes = InSiteEditingUtil
				.mergeTypeAndSubtypes(fieldDef);
		// A null or empty list is sent as an empty string, not left out.
		if (legalTypeSubtypes != null && !legalTypeSubtypes.isEmpty()) {
			args.put("legalTypes", StringUtils.join(legalTypeSubtypes, ","));
		} else {
			args.put("legalTypes", "");
		}

		args.put("parentId", String.valueOf(this.assetId.getId()));
		args.put("parentType", this.assetId.getType());
		args.put("parentField", this.fieldName);

		// fall back on the default editor for the field type
		if (!Utilities.goodString(editorName)) {
			// Side effect: a blank editorName is also filled here, so getEditor returns a value
			// after the public getWidgetArgs.
			editorName = getDefaultRenderer(fieldDef.getType()).getName();
		}
		return args;
	}

	/**
	 * Builds the cs attribute arguments for editors that enclose content.
	 * 
	 * @param assetData
	 * @param params
	 * @return
	 * @throws AssetAccessException
	 * @throws NoSuchFieldException
	 */
	private Map<String, String> getSlotArgs(AssetData assetData,
			Map<String, String> params) throws AssetAccessException,
			NoSuchFieldException {
		final Map<String, String> args = new HashMap<String, String>();
		final FieldDefinition fieldDef = FieldDefinitionBuilder
				.getFieldDefinition(fieldName, assetData);

		// Read the name of the asset held by the renderableValue
		if (renderableValue != null) {
			AssetId id = renderableValue.getAssetId();
			// skip placeholder ids whose type starts with @@

			if (id != null && !id.getType().startsWith("@@")) {
				AssetData data = getAssetData(id);
				AttributeData nameData = data.getAttributeData("name");
				// assetName and subType are set only when the enclosed asset has a name attribute.
				if (nameData != null) {
					args.put("assetName", nameData.getData() != null ? nameData
							.getData().toString() : "");
					args.put("subType", data.getAssetTypeDef().getSubtype());
				}
			}
		}
		args.put("index", String.valueOf(fieldIndex));
		if (this.assetId != null) {
			args.put("parentId", String.valueOf(this.assetId.getId()));
			args.put("parentType", this.assetId.getType());
		}
		args.put("parentField", this.fieldName);
		args.put("multiple", String.valueOf(fieldDef.isMultivalued()));
		args.put("fieldDesc", fieldDef.getDescription());
		args.put("isEditable", String.valueOf(fieldDef.isEditable()));
		args.put("fieldType", fieldDef.getType().toString());
		args.put("isRequired", String.valueOf(fieldDef.isRequired()));
		args.put("isMultivalued", Boolean.toString(fieldDef.isMultivalued()));

		// copy all arguments passed in via the slot file
		if (params != null) {
			// Slot-file params overwrite the computed keys above. legalTypes is then recomputed,
			// and title is defaulted only if it is absent.
			args.putAll(params);
		}

		String incomingLegalTypes = null;
		if (params != null) {
			incomingLegalTypes = params.get("legalTypes");
		}

		List<String> legalTypes = null;

		// normalize the 'legalTypes' parameter in the slot arguments
		if (StringUtils.isNotEmpty(incomingLegalTypes)) {
			// if legalTypes were passed in, then use those and limit the set of
			// legal types
			// only to the ones that were passed in and are in the field intersect
			
			legalTypes = new ArrayList<String>(Arrays.asList(StringUtils.split(incomingLegalTypes, ",")));
			
			// if args contains legalTypes, ensure that they are fully qualified
			// names by adding :* to any types that don't have subtypes

			List<String> legalTypeSubTypes = new ArrayList<String>();
			for (String typeSubType : legalTypes) {
				// An entry with no subtype is qualified: Page becomes Page:*, while Page:Home
				// stays as it is.
				if (Pattern.matches("\\w+:[\\w*].*", typeSubType)) {
					legalTypeSubTypes.add(typeSubType);
				} else {
					legalTypeSubTypes.add(typeSubType + ":*");
				}
			}
			legalTypes = legalTypeSubTypes;
			
			List<String> fieldLegal = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);
			// a field of legal type *:* accepts any legal type list given by
			// the slot file
			if (!fieldLegal.contains("*:*"))
				legalTypes.retainAll(fieldLegal);
			
			// An empty intersection means none of the given types fit the field, so the field's
			// own list is used.
			if (legalTypes.isEmpty()) { // restore the original legalTypes
				legalTypes = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);
				if (log.isErrorEnabled()) {
					log.error("Invalid asset type provided: "
							+ incomingLegalTypes + ". Falling back on: "
							+ legalTypes);
				}
			}
		} else {
			legalTypes = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);
		}

		args.put("legalTypes", StringUtils.join(legalTypes, ","));
		args.put("legalTypesDescription", StringUtils.join(
				InSiteEditingUtil.getAssetTypeSubTypeDescriptions(legalTypes),
				","));

		// initialize slot title to field description if none was given

		final String title = args.get("title");
		// Set only when absent, so a title from the slot file wins.
		if (title == null) {
			args.put("title", fieldDef.getDescription());
		}

		// Only these keys go into the slotArgs JSON; all other keys stay as plain entries in cs.
		final String[] expectedSlotArgs = { "roles", "context", "slotName",
				"presetFields", "slotId", "id", "presentation", "assetId",
				"assetType", "assetTypeDescription", "args", "legalTypes",
				"legalTypesDescription", "jsId", "tname", "variant", "site",
				"parentId", "parentType", "parentField", "index", "fieldDesc",
				"assetName", "buttons", "defaultTName", "d" };

		Map<String, String> packedSlotArgs = new HashMap<String, String>();

		for (String slotArg : expectedSlotArgs) {
			if (args.containsKey(slotArg)) {
				packedSlotArgs.put(slotArg, args.get(slotArg));
			}
		}

		// packed slot arguments as a json string
		args.put("slotArgs", InSiteEditingUtil.toJson(packedSlotArgs));

		return args;
	}

	private Renderer getDefaultRenderer() throws AssetAccessException,
			NoSuchFieldException, UnsupportedAttributeTypeException {
		// Slot_ fields skip the field definition lookup entirely.
		if (fieldName != null && fieldName.startsWith(SLOT_PREFIX)) {
			return Renderer.SLOT;
		}
		AssetData assetData = null;
		if (this.assetId != null) {
			assetData = new AssetDataImpl(this.assetId);
		}
		FieldDefinition fieldDef = FieldDefinitionBuilder.getFieldDefinition(
				fieldName, assetData);
		return getDefaultRenderer(fieldDef.getType());
	}

	private Renderer getDefaultRenderer(AttributeTypeEnum type)
			throws UnsupportedAttributeTypeException, AssetAccessException,
			NoSuchFieldException {
		// A null type yields a null renderer, not an exception.
		if (type == null) {
			return null;
		}
		Renderer renderer = editorRenderers.get(type);
		if (renderer == null) {
			throw new UnsupportedAttributeTypeException(
					"No default editor for attribute of type "
							+ type.toString());
		}
		return renderer;
	}
}

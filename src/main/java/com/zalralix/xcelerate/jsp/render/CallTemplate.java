package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.RenderingException;
import com.ralbevex.insite.ui.Renderable;
import com.ralbevex.satellite.Satellite;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.TemplatePath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSP tag that renders an asset through a Template, CSElement or SiteEntry. The tag instance is
 * reused, so every path through doEndTag that renders clears its per-call state via cleanUp.
 */
public class CallTemplate extends BaseArgs {

	private static final long serialVersionUID = 5439264198927256102L;
		private String cid = null;
		private String assetType = null;
		private String device = null;
		private String packedArgs = null;
		private String tid = null;
		private String context = null;
		private String site = null;
		private String ttype = null;
		private String tname = null;
		private String style = null;
		private String resolvetemplatefordevice = "true";
		private FTValList inputArgs = null;

		/**
		 * Constant for the attribute value {@code ttype="CSElement"}
		 */
		protected static final String CSElement = "CSElement";
		/**
		 * Constant for the attribute value {@code ttype="Template"}
		 */
		protected static final String Template = "Template";
		/**
		 * Constant for the attribute value {@code ttype="SiteEntry"}
		 */
		protected static final String SiteEntry = "SiteEntry";

		private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");

		/**
		 * When true, rendering errors caught in {@link #doEndTag(ICS, boolean)} are rethrown wrapped in a
		 * {@link JspException}. When false, they are logged and execution continues.
		 */
		protected static boolean enableErrorPropagation = false;
		static {
			// Read once, when the class loads. Only the exact string "true" enables propagation;
			// "TRUE" or a missing property leaves it off.
			enableErrorPropagation = "true".equals(System.getProperty("enableErrorPropagation"));
		}

		public static final String STYLE_PAGELET = "pagelet";
		public static final String STYLE_EMBEDDED = "embedded";
		public static final String STYLE_ELEMENT = "element";

		public CallTemplate() {

		}

		/**
		 * If the mandatory attributes (cid and c) cannot be found, check the BaseArgs class to see if they are being
		 * provided as parameters.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public int doStartTag() throws JspException {
			// The superclass runs first so that the attributes map is filled before cid, c and d
			// are taken out of it.
			int result = super.doStartTag();
			Map<String,Object> attributes = (Map<String,Object>)getAttributes();

			if (attributes != null) {
				if (cid == null || cid.length() == 0) {
					// These are removed rather than read so getTagArguments does not forward them
					// again as input arguments.
					String cidFromArgs = (String)attributes.remove("cid");
					if (cidFromArgs != null) {
						setCid(cidFromArgs);
					}
				}

				if (assetType == null || assetType.length() == 0) {
					String cFromArgs = (String)attributes.remove("c");
					if (cFromArgs != null) {
						setC(cFromArgs);
					}
				}

				if (device == null || device.length() == 0) {
					String cFromArgs = (String)attributes.remove("d");
					if (cFromArgs != null) {
						setD(cFromArgs);
					}
				}
			}

			return result;
		}

		/**
		 * Background information: tid and site can be found in ICS scope if {@link Template} and {@link CSElement}
		 * tags were used to open this parent page. ICS scope lookups are performed if no value was provided for these
		 * attributes separately.
		 * <p>
		 * c should always be set by the caller as an absolute value.
		 * <p>
		 * Furthermore if d was set, it also overrules whatever is available in the ICS scope
		 */
		@Override
		protected int doStartTag(ICS ics, boolean debug) throws Exception {
			int result = super.doStartTag(ics, debug);

			// An empty tid counts as missing, like null.
			if (tid == null || tid.length() == 0) {
				// make sure we don't look for the tid attribute when ttype is CSElement because $tid may contain some
				// template id trapped from an upstream Template tag
				tid = CSElement.equals(ttype) ? ics.GetVar("eid") : ics.GetVar("tid");
			}

			if (site == null || site.length() == 0) {
				site = ics.GetVar("site");
			}

			// Only a null device is filled from ICS; an empty d set on the tag is kept.
			if (ics.GetVar("d") != null && device == null)
				setD(ics.GetVar("d"));

			return result;
		}

		/**
		 * The renderer should ensure that some mandatory arguments have been provided before rendering content:
		 * cid, c, tname and site.
		 */
		@Override
		protected int doEndTag(ICS ics, boolean debug) throws Exception {
			// If validate throws and propagation is off, valid stays true. The pagelet is then
			// still built, and isRenderable is the remaining guard.
			boolean valid = true;
			try {
				valid = validate();
			} catch (RenderingException e) {
				if (enableErrorPropagation) {
					throw new JspException(e);
				} else {
					log.error(e);
				}
			}

			// A false result means only that cid or c is blank. That is logged as a warning and
			// nothing is rendered.
			if (!valid) {
				cleanUp();
				return super.doEndTag(ics, debug);
			}

			Pagelet pagelet = buildPagelet(ics);

			if (!pagelet.isRenderable()) {
				logMessage(ics);
				cleanUp();
				return super.doEndTag(ics, debug);
			}

			// A true result means the tname/cid/args combination is already on the template path.
			// Nothing was added in that case, so there is nothing to remove.
			if (TemplatePath.makeAdd(ics, tname, cid, inputArgs)) {
				if (log.isErrorEnabled()) {
					log.error("Unable to render pagelet. Circular reference detected when trying to render pagelet " + "tname: " + tname + " assetId: " + cid + " inputArgs: " + inputArgs + " in pagename: " + ics.GetVar("pagename"));
				}
				cleanUp();
				return super.doEndTag(ics, debug);
			}

			try {
				pagelet.render(ics);
			} catch (RenderingException e) {
				if (enableErrorPropagation) {
					throw new JspException(e);
				} else {
					log.error(e);
				}
			} finally {
				// Runs even when render throws, so the path entry added by makeAdd is always
				// removed once the render attempt is made.
				TemplatePath.removeLast(ics);
				cleanUp();
			}

			return super.doEndTag(ics, debug);
		}

		@Override
		public void release() {
			super.release();
			cleanUp();
		}

		/* setters */
		public void setPackedargs(String sPackedArgs) {
			this.packedArgs = sPackedArgs;
		}

		public void setCid(String sAssetId) {
			this.cid = sAssetId;
		}

		public void setC(String sType) {
			this.assetType = sType;
		}

		public void setD(String sDevice) {
			this.device = sDevice;
		}

		public void setTid(String sTid) {
			this.tid = sTid;
		}

		public void setSlotname(String sSlotName) {
		}

		public void setContext(String sContext) {
			this.context = sContext;
		}

		public void setSite(String sSite) {
			this.site = sSite;
		}

		public void setTtype(String sTType) {
			this.ttype = sTType;
		}

		public void setTname(String sTName) {
			this.tname = sTName;
		}

		public void setStyle(String sStyle) {
			this.style = sStyle;
		}

		public void setResolvetemplatefordevice(String sResolvetemplatefordevice) {
			this.resolvetemplatefordevice = sResolvetemplatefordevice;
		}

		/* getters */
		public String getPackedArg() {
			return packedArgs;
		}

		public String getCid() {
			return cid;
		}

		public String getC() {
			return assetType;
		}

		public String getD() {
			return device;
		}

		public String getContext() {
			return context;
		}

		public String getSite() {
			return site;
		}

		public String getTtype() {
			return ttype;
		}

		public String getTname() {
			return tname;
		}

		public String getStyle() {
			return style;
		}

		public String getResolvetemplatefordevice() {
			return resolvetemplatefordevice;
		}

		public FTValList getInputArgs() {
			return inputArgs;
		}

		/**
		 * The checks run in this order. A blank site or tname throws even when cid or c is also
		 * missing, whereas a missing cid or c alone only returns false.
		 */
		protected boolean validate() throws RenderingException {
			if (StringUtils.isBlank(site)) {
				throw new RenderingException("site cannot be found in ICS scope. Check Template or CSElement settings");
			}

			// cid must parse as a long, for example "123" or "-5". "12a" and values beyond the
			// long range are rejected.
			if (StringUtils.isNotBlank(cid) && !isValid(cid)) {
				throw new RenderingException("Invalid value for cid: " + cid);
			}

			if (StringUtils.isBlank(tname)) {
				throw new RenderingException("Invalid value for tname: " + tname);
			}

			if (StringUtils.isBlank(cid) || StringUtils.isBlank(assetType)) {
				log.warn("cid or c is null for template: " + tname + ". c: " + assetType + " cid: " + cid);
				return false;
			}

			return true;
		}

		/**
		 * Build a list of name-value pair structures to be supplied to the Template or CSElement that this tag will
		 * invoke. The list complies with any incoming packedArgs values and will also be extended using any incoming
		 * attributes to this tag that were not used by the tag superclass. The list is built once and kept for
		 * successive calls. In preview or insite mode, the deviceid variable from ICS scope is added as an input
		 * argument.
		 *
		 * @param ics
		 * @return FTValList
		 */
		@SuppressWarnings("unchecked")
		protected FTValList getTagArguments(ICS ics) {
			// check if the input args list has already been built
			if (null != inputArgs) {
				// in preview or insite mode, make sure the deviceid is present
				if (!inputArgs.keySet().contains("deviceid") && DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null)
					inputArgs.setValString("deviceid", ics.GetVar("deviceid"));

				// The cached list is returned as is, apart from deviceid. Attributes or packedargs
				// changed after the first build are not picked up until cleanUp clears the list.
				return inputArgs;
			} else {
				// otherwise, instantiate a list to hold the input args
				inputArgs = new FTValList();
			}

			// Entries are written in this order: deviceid, then decoded packedargs, then leftover
			// tag attributes. A later source with the same name is written last.
			if (DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null)
				inputArgs.setValString("deviceid", ics.GetVar("deviceid"));

			// check for packedArgs and inflate it into the input args
			if (packedArgs != null && packedArgs.length() > 0) {
				ics.decode(packedArgs, inputArgs);
			}

			Map<String,Object> attributes = (Map<String,Object>)getAttributes();

			// add any attributes that were not handled by the tag superclass
			Iterator<Map.Entry<String,Object>> iterator = attributes.entrySet().iterator();
			// cid, c and d were removed in doStartTag, so only attributes the tag does not consume
			// reach the callee.
			while (iterator.hasNext()) {
				Map.Entry<String,Object> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue().toString();
				inputArgs.setValString(key, value);
			}

			return inputArgs;
		}

		protected void cleanUp() {
			this.cid = null;
			this.assetType = null;
			this.device = null;
			this.packedArgs = null;
			this.tid = null;
			this.context = null;
			this.site = null;
			this.ttype = null;
			this.tname = null;
			this.style = null;
			this.inputArgs = null;
		}

		/**
		 * Build a new renderer:calltemplate context variable given the c, cid and tname attribute values
		 *
		 * @param ics
		 *            the context
		 * @return the new context variable value
		 */
		protected String getNewContext(ICS ics) {
			// Example: context "Page:12:Layout" with c "Article", cid "45", tname "Body" gives
			// "Page:12:Layout;Article:45:Body". With no current context, the result is just
			// "Article:45:Body".
			String context = getCurrentContext(ics);
			StringBuilder newContext = new StringBuilder(assetType + ":" + cid + ":" + tname);
			if (context != null && context.length() > 0)
				newContext.insert(0, context + ";");
			return newContext.toString();
		}

		protected String getCurrentContext(ICS ics) {
			return this.context == null ? ics.GetVar("context") : this.context;
		}

		/**
		 * Any string Long.parseLong accepts is valid, including signed values.
		 */
		protected boolean isValid(String cid) {
			boolean isValid = true;

			try {
				Long.parseLong(cid);
			} catch (NumberFormatException e) {
				isValid = false;
			}

			return isValid;
		}

		protected void logMessage(ICS ics) {
			if (log.isErrorEnabled()) {
				StringBuilder builder = new StringBuilder("Unable to render pagelet. One or more required arguments are missing: ");
				builder.append(assetType == null ? " c" : "");
				builder.append(cid == null ? " cid" : "");
				builder.append(tname == null ? " tname" : "");
				builder.append(site == null ? " site" : "");
				builder.append(device == null ? " d" : "");
				builder.append(" in pagename: " + ics.GetVar("pagename"));
				log.error(builder.toString());
				ErrorCode.Set(ics, -10010);
			}
		}

		/**
		 * The asset type decides what gets rendered. CSElement and SiteEntry look up the asset by
		 * cid and force the style. Every other type renders tname with the tag's style.
		 */
		protected Pagelet buildPagelet(ICS ics) {
			Pagelet pagelet = new Pagelet();

			if (CSElement.equals(assetType)) {
				FTValList args = new FTValList();
				args.setValString("id", cid);
				@SuppressWarnings("deprecation")
				IList assetList = Asset.List(ics, args, null, CSElement);

				// If the lookup finds no row, the element or page name stays null and isRenderable
				// returns false.
				if (null != assetList && assetList.hasData()) {
					try {
						pagelet.setElementName(assetList.getValue("rootelement"));
					} catch (NoSuchFieldException e) {
						// should never get here but we'll consider this exception as non-fatal for now
					}
					pagelet.setStyle("element");
				}
			} else if (SiteEntry.equals(assetType)) {
				FTValList args = new FTValList();
				args.setValString("id", cid);
				@SuppressWarnings("deprecation")
				IList assetList = Asset.List(ics, args, null, SiteEntry);

				if (null != assetList && assetList.hasData()) {
					try {
						pagelet.setPageName(assetList.getValue("pagename"));
					} catch (NoSuchFieldException e) {
						// should never get here but we'll consider this exception as non-fatal for now
					}
					pagelet.setStyle("pagelet");
				}
			} else {
				// tname is used as given. A leading "/" makes it typeless; see isTypeless.
				pagelet.setTemplateName(tname);
				pagelet.setStyle(style);
			}

			pagelet.setC(assetType);
			pagelet.setCid(cid);
			pagelet.setSite(site);
			pagelet.setD(device);
			pagelet.setResolvetemplatefordevice(resolvetemplatefordevice);
			// Computed here, before the tag state is cleared, so the pagelet holds the context
			// that includes this call.
			pagelet.setContext(getNewContext(ics));
			// The pagelet holds the same list the tag caches. Values that render adds to it are
			// therefore visible through getInputArgs until cleanUp.
			pagelet.setInputArgs(getTagArguments(ics));

			return pagelet;
		}

		protected static class Pagelet implements Renderable {
			private String assetType;
			private String device;
			private String cid;
			private String templateName;
			private String variant;
			private String style;
			private String site;
			private String context;
			private FTValList inputArgs;
			private String pagename;
			private String elementName;
			private String resolvetemplate;

			public Pagelet() {
			}

			public void setC(String assetType) {
				this.assetType = assetType;
			}

			public void setD(String device) {
				this.device = device;
			}

			public void setCid(String assetId) {
				this.cid = assetId;
			}

			public void setTemplateName(String templateName) {
				this.templateName = templateName;
			}

			public void setElementName(String elementName) {
				this.elementName = elementName;
			}

			public void setPageName(String pagename) {
				this.pagename = pagename;
			}

			public void setStyle(String style) {
				this.style = style;
			}

			public void setInputArgs(FTValList args) {
				this.inputArgs = args;
			}

			public void setSite(String site) {
				this.site = site;
			}

			public void setVariant(String variant) {
				this.variant = variant;
			}

			public void setContext(String context) {
				this.context = context;
			}

			public String getC() {
				return assetType;
			}

			public String getD() {
				return device;
			}

			public String getCid() {
				return cid;
			}

			public String getTemplateName() {
				return templateName;
			}

			public String getStyle() {
				return style;
			}

			public FTValList getInputArgs() {
				return inputArgs;
			}

			public String getSite() {
				return site;
			}

			public String getVariant() {
				return variant;
			}

			public String getContext() {
				return context;
			}

			public String getResolvetemplatefordevice() {
				return resolvetemplate;
			}

			public void setResolvetemplatefordevice(String sResolvetemplatefordevice) {
				this.resolvetemplate = sResolvetemplatefordevice;
			}

			@Override
			public boolean isRenderable() {
				// c, cid and site are required for every type. The template branch only checks for
				// null, because validate has already rejected a blank tname.
				if (!StringUtils.isEmpty(assetType) && !StringUtils.isEmpty(cid) && !StringUtils.isEmpty(site)) {
					if (SiteEntry.equals(assetType)) {
						return StringUtils.isNotEmpty(pagename);
					} else if (CSElement.equals(assetType)) {
						return StringUtils.isNotEmpty(elementName);
					} else {
						return templateName != null;
					}
				}

				return false;
			}

			@Override
			public void render(ICS ics) throws RenderingException {
				// Values are read into locals before propagateSystemVariables writes into the
				// shared input list.
				String assetType = getC();
				String cid = getCid();
				String style = getStyle();
				String device = getD();
				FTValList inputArgs = getInputArgs();

				// add a few system-dependent variables to the list
				propagateSystemVariables(ics);
				// Lookup is by exact, case-sensitive symbol. A null or unknown style falls back to
				// PAGELET below, and only a non-null unknown style is logged.
				RenderingMethod renderingStyle = RenderingMethod.fromString(style);

				// c and cid are passed only to templates. CSElement and SiteEntry calls receive
				// just the tag's own arguments.
				if (!CSElement.equals(assetType) && !SiteEntry.equals(assetType)) {
					inputArgs.setValString("c", assetType);
					inputArgs.setValString("cid", cid);
				}

				if (renderingStyle == null) {
					renderingStyle = RenderingMethod.PAGELET;
					if (style != null) {
						log.warn("Invalid value for the style attribute: " + style + ". Defaulting to 'pagelet'");
					}
				}

				if (device != null) {
					inputArgs.setValString("d", device);
				}

				renderingStyle.render(ics, this);
			}

			@Override
			public AssetId getAssetId() {
				// Returns null when c or cid is empty or when cid is not numeric.
				AssetId assetId = null;
				/* if c is not null */
				if (StringUtils.isNotEmpty(assetType)) {
					/* and if cid exists */
					if (StringUtils.isNotEmpty(cid)) {
						try {
							long id = Long.parseLong(cid);
							assetId = new AssetIdImpl(assetType, id);
						} catch (NumberFormatException e) {
							log.error("calltemplate tag found an invalid value for cid: " + cid);
						}
					}
				}

				return assetId;
			}

			protected void propagateSystemVariables(ICS ics) {
				inputArgs.setValString("context", context);

				// now take care of the rendermode
				String rm = ics.GetVar("rendermode");
				if (rm != null) {
					inputArgs.setValString("rendermode", rm);
				}
			}

			/**
			 * Determines the proper element name given the incoming c and tname parameters. Non-existent elements
			 * are allowed and will be handled at execution time
			 */
			private String getElementName() {
				// CSElement uses the rootelement read from the asset; other types derive the name
				// from c and tname.
				if (CSElement.equals(assetType)) {
					return this.elementName;
				}

				StringBuilder elementName = new StringBuilder();
				// Example: tname "/Layout" gives "/Layout", while c "Article" with tname "Body"
				// gives "Article/Body".
				if (isTypeless()) {
					elementName.append(templateName);
				} else {
					elementName.append(assetType).append("/").append(templateName);
				}

				return elementName.toString();
			}

			private String getPageName(ICS ics) {
				if (SiteEntry.equals(assetType)) {
					return this.pagename;
				}

				// Example: with site "Main", tname "/Layout" gives "Main/Layout", and c "Article"
				// with tname "Body" gives "Main/Article/Body".
				StringBuilder pagename = new StringBuilder();
				if (isTypeless()) {
					pagename.append(site).append(templateName);
				} else {
					pagename.append(site).append("/").append(assetType)
							.append("/").append(templateName);
				}

				// A null resolvetemplate is not "false", so device resolution stays on. With d
				// "m", "Main/Article/Body_m" is used only if that page is registered; otherwise
				// the plain name is used.
				if (device != null && !"false".equalsIgnoreCase(resolvetemplate)) {
					String temppagename=pagename.toString()+"_"+device;
					PageData data = null;
					if (ics != null && (data = ics.getPageData(temppagename)) != null && data.isRegistered()) {
							pagename.append("_" + device);
					}
				}

				return pagename.toString();
			}

			private boolean isTypeless() {
				// The strategy for choosing page name when design type is null
				return (templateName != null) && templateName.startsWith("/");
			}

		}

		/**
		 * Convenience enum type to simplify the rendering of Pagelets based on the style
		 * attribute.
		 *
		 */
		protected enum RenderingMethod {
			ELEMENT("element") {
				@SuppressWarnings("deprecation")
				@Override
				public void render(ICS ics, Pagelet pagelet) throws RenderingException {
					// save local scope
					CallElement.saveVariableScope(ics, "local");
					// now issue the tag
					boolean result = ics.CallElement(pagelet.getElementName(), pagelet.getInputArgs());
					// restore local scope
					CallElement.restoreVariableScope(ics, "local", null);

					// Local scope is restored before this check, so it is restored on a false
					// result as well as on success.
					if (!result) {
						String message = "render:calltemplate tag failed to invoke element " + pagelet.getElementName();
						FTValList	inputArgs = pagelet.getInputArgs();
						if (null == inputArgs)
							message += " [no argument provided]";
						else message += " " + inputArgs.toString();
						throw new RenderingException(message);
					}
				}
			},
			EMBEDDED ("embedded") {

				@SuppressWarnings("deprecation")
				@Override
				public void render(ICS ics, Pagelet pagelet)
						throws RenderingException {
							//	Save local scope variables
							ics.PushVars();
							// Removed after PushVars, so the inserted page does not see the
							// caller's tid, and PopVars brings it back.
							ics.RemoveVar("tid");
							String pagename = pagelet.getPageName(ics);
							boolean result = ics.InsertPage(pagename, pagelet.getInputArgs());
							//	restore local scope vars
							ics.PopVars();

							if (!result) {
								String message = "render:calltemplate tag failed to invoke pagelet " + pagename;
								FTValList inputArgs = pagelet.getInputArgs();
								if (null == inputArgs)
									message += " [no arguments provided]";
								else message += " " + inputArgs.toString();

								throw new RenderingException(message);
							}
						}
			},
			PAGELET ("pagelet") {
				@SuppressWarnings("deprecation")
				@Override
				public void render(ICS ics, Pagelet pagelet)
						throws RenderingException {
							String pagename = pagelet.getPageName(ics);
							String rval = Satellite.pageEndTag(ics, pagelet.getInputArgs(), pagename);

				             // Any errno other than 0 and -106 is treated as failure, and the
				             // output is then not streamed.
				             if ((0 != ics.GetErrno()) && (-106 != ics.GetErrno()) ) {
								String message = "render:calltemplate tag failed to invoke pagelet " + pagename;
								FTValList inputArgs = pagelet.getInputArgs();
								if (null == inputArgs)
									message += " [no arguments provided]";
								else message += " " + inputArgs.toString();
								throw new RenderingException(message);
							}

							// The returned text is evaluated into the current output only after
							// the errno check passes.
							if (rval != null) {
								ics.StreamEvalBytes(rval);
							}

				}
			};

			private String symbol;
			/**
			 * Filled from the symbols ("element", "embedded", "pagelet") when the enum class
			 * initializes. A null key simply finds nothing.
			 */
			private static final Map<String,RenderingMethod> styles = new HashMap<String,RenderingMethod>();
			static {
				for (RenderingMethod style : RenderingMethod.values()) {
					styles.put(style.toString(), style);
				}
			}

			RenderingMethod(String symbol) {
				this.symbol = symbol;
			}

			public abstract void render(ICS ics, Pagelet pagelet) throws RenderingException;

			@Override
			public String toString() {
				return symbol;
			}

			public static RenderingMethod fromString(String symbol) {
				return styles.get(symbol);
			}
		}
}

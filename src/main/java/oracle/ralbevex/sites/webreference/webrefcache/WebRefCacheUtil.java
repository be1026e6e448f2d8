/*
 * Turns a stored web reference bean into a WebReference and computes the URL a request should go
 * to. toRef copies the bean's fields, then builds the resolved URL in one of three ways: as a
 * redirect target, as a Satellite blob URL with response headers added by addBlobHeaders, or as a
 * Satellite asset URL carrying template, wrapper and device group. locateAndSerializeWebReference
 * reads lookuphost and lookuppage from the ICS variables. It runs toRef, or makes a bare 404
 * reference when nothing is found, and streams the result as XML using the JAXB context built once
 * in the static block.
 */
package oracle.ralbevex.sites.webreference.webrefcache;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.cache.WebReference;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.transformer.config.MimeTypeUtil;
import com.zalralix.xcelerate.asset.WebReferencesManager;
import com.zalralix.xcelerate.asset.WebRootsManager;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import oracle.ralbevex.sites.webreference.LogPropertyDescriptions;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class WebRefCacheUtil {
	private static JAXBContext jaxbContext = null;
	private static Log _log = LogFactory
			.getLog(LogPropertyDescriptions.LOG_NAME);

	static{
		try {
			// The context is created once for the class and shared, while a new Marshaller is made
			// for each call in locateAndSerializeWebReference.
			jaxbContext = JAXBContext.newInstance(WebReference.class);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
	
	
	public static WebReference toRef(ICS ics, WebReferencesBean bean) {

		WebReference ref = new WebReference();
		ref.setAssetid(bean.getAssetid());
		ref.setAssettype(bean.getAssettype());
		ref.setDefault(bean.getDefault());
		ref.setField(bean.getField());
		ref.setWebRoot(bean.getWebRoot());
		ref.setHttpstatus(bean.getHttpstatus());
		ref.setRedirectURL(bean.getRedirectURL());
		ref.setRedirectWebRoot(bean.getRedirectWebRoot());
		ref.setModifieddate(bean.getModifieddate());
		ref.setParams(bean.getParams());
		ref.setPatternid(bean.getPatternid());
	ref.setStartDate(bean.getStartDate());
		ref.setEndDate(bean.getEndDate());

		String deviceGroup = bean.getDeviceGroup();
		String params = bean.getParams();
		ref.setDevicegroup(deviceGroup);

		// Redirect references resolve to their target URL; all other references build a Satellite
		// URL in the else branch.
		if (ref.isRedirect()) {
			String redirectHost = bean.getRedirectWebRoot();
			
			// When a redirect web root is named, its host is looked up and joined to the redirect
			// URL.
			if(StringUtils.isNotEmpty(redirectHost)) {
			
				WebRootsManager webRootsManager = new WebRootsManager(ics);
				
			String redirectURL = bean.getRedirectURL();
				String host = webRootsManager.getWebRoot(redirectHost);
			
			if (host.endsWith("/") && redirectURL.startsWith("/")) {
				redirectURL = redirectURL.substring(1);
			} else if (!host.endsWith("/") && !redirectURL.startsWith("/")) {
				redirectURL = "/" + redirectURL;
			}
			String resolvedURL = host + redirectURL;
			

				if (_log.isDebugEnabled()) {
					_log.debug("url redirected to : " + resolvedURL);
				}
				
			ref.setResolvedURL(resolvedURL);
			
		}else{
			
				if (_log.isDebugEnabled()) {
					_log.debug("url redirected to : "
							+ bean.getRedirectURL());
				}
				// Without a redirect web root, the redirect URL is used exactly as stored.
				ref.setResolvedURL(bean.getRedirectURL());
			}
			}else{
			StringBuilder urlbuilder = new StringBuilder("");
			if (StringUtils.isNotBlank(bean.getField())) {
					if (_log.isDebugEnabled()) {
						_log.debug("this is a blob url");
					}
				// The field value is expected as a table name and a row id separated by a colon;
				// for example T:42 gives blobtable=T and blobwhere=42.
				String[] fieldValArr = bean.getFieldValue().split(":");
				// Blobs in the MungoBlobs table are read from the urldata column, and any other
				// table uses the bean's field name as the column.
				String blobcol = "MungoBlobs".equals(fieldValArr[0]) ? "urldata"
							: bean.getField();
				urlbuilder.append("/Satellite?blobwhere=").append(
						fieldValArr[1]);
				urlbuilder.append("&blobcol=").append(blobcol);
				urlbuilder.append("&blobtable=").append(fieldValArr[0]);
				urlbuilder
						.append("&csblobid=").append(ics.GetSSVar("csblobid"));
				urlbuilder.append("&blobkey=").append("id");
				urlbuilder.append("&").append("ssbinary").append("=").append(
						"true");
					if (_log.isDebugEnabled()) {
						_log.debug("blobcol: " + blobcol);
						_log.debug("blobtable: " + fieldValArr[0]);
						_log.debug("blobwhere: " + fieldValArr[1]);
					}
				// now add the parameters that can be for the headers
				String[] parameterString = StringUtils.split(StringUtils.defaultString(params), ",");
				Map<String, String> parameterMap = new HashMap<String, String>();
				for (String parameters : parameterString) {
					String[] parameter = StringUtils.split(parameters, "=");
					if (parameter.length == 2)
						parameterMap.put(parameter[0], parameter[1]);

				}
				addBlobHeaders(urlbuilder, parameterMap);

					if (_log.isDebugEnabled()) {
						_log.debug("url: " + urlbuilder.toString());
					}

				ref.setResolvedURL(urlbuilder.toString());

			} else {
					if (_log.isDebugEnabled()) {
						_log.debug("this is a asset url");
					}
				urlbuilder.append("/Satellite?c=").append(
						bean.getAssettype()).append("&cid=").append(
						bean.getAssetid());
				String templateName = bean.getTemplate();

				String wrapperName = bean.getWrapper();

				// With a wrapper, the wrapper becomes pagename and the template becomes
				// childpagename; without one, the template is the pagename.
				if (StringUtils.isNotBlank(bean.getWrapper())) {
						if (StringUtils.isNotEmpty(deviceGroup)) {
							// For device group g, wrapper W is swapped for W_g only when a catalog
							// entry of that name exists, but d=g is added to the URL either way.
							String deviceWrapperName = wrapperName + "_"
									+ deviceGroup;
							if (DeviceHelper.isCatalogExist(ics,
									deviceWrapperName)) {
							wrapperName = deviceWrapperName;
						}
							urlbuilder.append("&").append("d=").append(
									deviceGroup);

						}

						if (_log.isDebugEnabled()) {
							_log.debug("templateName: " + templateName);
							_log.debug("wrapperName: " + wrapperName);
						}
					urlbuilder.append("&childpagename=").append(templateName)
							.append("&pagename=").append(wrapperName);

				} else {
					// The same device-group rule applies to the template name when there is no
					// wrapper.
					if (StringUtils.isNotEmpty(deviceGroup)) {
							String deviceTemlateName = templateName + "_"
									+ deviceGroup;
							if (DeviceHelper.isCatalogExist(ics,
									deviceTemlateName)) {
							templateName = deviceTemlateName;
					}
							urlbuilder.append("&").append("d=").append(
									deviceGroup);
				}
					if (_log.isDebugEnabled()) {
						_log.debug("templateName: " + templateName);
					}
					urlbuilder.append("&pagename=").append(templateName);
				}

				if (StringUtils.isNotEmpty(params)) {
					// Params are appended as stored, without encoding, after the page names.
					urlbuilder.append("&").append(params);
					}
						if (_log.isDebugEnabled()) {
							_log.debug("params: " + params);
						}

					if (_log.isDebugEnabled()) {
						_log.debug("url: " + urlbuilder.toString());
					}
					ref.setResolvedURL(urlbuilder.toString());
			}
			}
					
		
		// These fields are copied after the URL branch, so every kind of reference gets them.
		ref.setWebreferenceURL(bean.getAssetURL());
		ref.setTemplate(bean.getTemplate());
		ref.setWrapper(bean.getWrapper());
		ref.setCreateddate(bean.getCreateddate());

		return ref;
	}

	
	

	/**
	 * Appends blob header pairs: fixed headers 1 to 3 for content type, content disposition and
	 * MDT-Type, then one pair for each remaining map entry, numbered from 4.
	 */
	private static void addBlobHeaders(final StringBuilder headerBuilder,
			final Map<String, String> parameterMap) {
		try {
			// Removing filename and content-disposition from the map keeps them from being
			// repeated as extra headers in the loop below.
			String fileName = parameterMap.remove("filename");
			String contentDisposition = parameterMap
					.remove("content-disposition");

			String mimeType = "unknown";

			headerBuilder.append("&blobheadername1=content-type");
			headerBuilder.append("&blobheadername2=content-disposition");
			headerBuilder.append("&blobheadername3=MDT-Type");

			if (StringUtils.isEmpty(contentDisposition))
				contentDisposition = "inline";

			if (StringUtils.isNotBlank(fileName)) {
				final MimeTypeUtil mimeTypeUtil = new MimeTypeUtil(fileName);
				mimeType = mimeTypeUtil.getMimetype();
			}

			// This check also covers a blank result from MimeTypeUtil, so header 1 always has a
			// value.
			if (StringUtils.isBlank(mimeType))
				mimeType = "unknown";

			headerBuilder.append("&blobheadervalue1=").append(
					URLEncoder.encode(mimeType, "UTF-8"));

			// For filename r.pdf and no disposition this gives
			// inline;filename=r.pdf;filename*=UTF-8''r.pdf; with no filename, header 2 is inline
			// even if a disposition was given.
			if (StringUtils.isNotBlank(fileName)) {
				fileName = URLEncoder.encode(fileName, "UTF-8");

				final String headervalue2 = contentDisposition + ";filename="
						+ fileName + ";filename*=UTF-8''" + fileName;

				headerBuilder.append("&blobheadervalue2=").append(headervalue2);
			} else {
				headerBuilder.append("&blobheadervalue2=inline");
			}

			headerBuilder.append("&blobheadervalue3=abinary;charset=UTF-8");

			int headerIndex = 4;

			// Extra headers follow HashMap iteration order, so which entry gets number 4 is not
			// fixed.
			for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
				headerBuilder.append("&blobheadername").append(headerIndex)
						.append("=").append(entry.getKey());
				headerBuilder.append("&blobheadervalue").append(headerIndex)
						.append("=").append(
								URLEncoder.encode(entry.getValue(), "UTF-8"));
				headerIndex++;
			}

			if (_log.isDebugEnabled()) {
				_log.debug("blob headers: " + headerBuilder.toString());
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this path is not expected; if
			// it is reached, the builder keeps whatever was appended before the failure.
			_log.error(e);
		}
	}
	
	
	
	public static void locateAndSerializeWebReference(ICS ics) {
		String lookupHost = ics.GetVar("lookuphost");
		String lookupPage = ics.GetVar("lookuppage");
		
		WebReferencesManager mgr = new WebReferencesManager(ics);
		WebReference ret = null;
		try {
			WebReferencesBean webRef = mgr.getWebReference(lookupHost,
					lookupPage);
			if (null != webRef) {
				// A found bean goes through the same conversion that the cached resolver uses.
				ret = toRef(ics, webRef);
			} else {
				//since we are not able to locate it, we will send a custom http status of 404
				ret = new WebReference();
				ret.setHttpstatus(HttpServletResponse.SC_NOT_FOUND);
			}
			// Any failure in lookup, conversion or marshalling lands in the catch below, where it
			// is logged and nothing is streamed.
			StringWriter writer = new StringWriter();
			jaxbContext.createMarshaller().marshal(ret, writer);
			// The marshalled XML is trimmed before being written out through StreamText.
			ics.StreamText(writer.getBuffer().toString().trim());
		} catch (Exception ex) {
			_log.error("Unable to serialize WebReference " + ret, ex);
		}
	}
}

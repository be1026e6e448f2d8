/*
 * Static helpers for the mobility features of the content server: they read device groups, device
 * images (skins) and siteplans through hand-built SQL, the asset data API and asset loaders, and
 * turn the rows into bean objects. Template lists are trimmed by matching template names against
 * device group suffixes joined with "_", so a base template hides its device-specific variants.
 * Other helpers create the default siteplan, relink device images to the group matching their user
 * agent, flush device-detection caches, validate XML against a schema, and paste a copied page
 * subtree under a destination node. pasteSiteNavigation takes a file lock, then runs the copy
 * inside a transaction block. The only shared mutable state is the lazily cached default device
 * group id.
 */
package com.ralbevex.mobility.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Cache.CacheHelper;
import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Cache.DeviceGroupCacheFlusher;
import COM.FutureTense.Cache.EHCacheInvalidationMemory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceCacheOverObjectCache;
import COM.FutureTense.Mobility.DeviceService;
import COM.FutureTense.Mobility.IMobilityUtils;
import COM.FutureTense.Servlet.ServletRequest;
import COM.FutureTense.Util.ftFileLock;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.mobility.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.mobility.beans.DeviceGroupBean;
import com.ralbevex.mobility.beans.DeviceImageBean;
import com.ralbevex.mobility.beans.SkinInfoBean;
import com.ralbevex.mobility.beans.deviceimage.DeviceGroupInfo;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageCapabilities;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageInfo;
import com.ralbevex.mobility.beans.deviceimage.PhysicalDimensions;
import com.ralbevex.mobility.beans.deviceimage.PixelDimensions;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.util.BlobUtil;
import com.zalralix.basic.common.FiveColumnStringList;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.DeviceGroup;
import com.zalralix.xcelerate.asset.DeviceImage;
import com.zalralix.xcelerate.asset.Page;
import com.zalralix.xcelerate.asset.SitePlanAsset;
import com.zalralix.xcelerate.data.TemplateData;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <b>MobilityUtils</b> contains all the utility mobility methods.
 *
 */
public final class MobilityUtils implements IMobilityUtils {

  public static final String ASSETTYPE_SITEPLAN = "SitePlan";
  public static final String ASSETTYPE_DEVICEGROUP = "DeviceGroup";
  public static final String ASSETTYPE_TEMPLATE = "Template";
  /**
   * Device images are stored in the same Device table and asset type, so TBL_SKINS and
   * ASSETTYPE_DEVICEIMAGE hold the same value and the SQL below uses them interchangeably.
   */
  public static final String TBL_SKINS = "Device";
  public static final String ASSETTYPE_DEVICEIMAGE = "Device";

  /**
   * Column and attribute names of Device rows, placed directly into the SQL strings built by
   * _getDeviceImagesSQL and getSkinsForDeviceGroup.
   */
  public static final String ATTR_DEVICEIMAGE_ID = "id";
  public static final String ATTR_DEVICEIMAGE_STATUS = "status";

  public static final String ATTR_DEVICEIMAGE_ENABLED = "enabled";

  public static final String ATTR_DEVICEIMAGE_OWNERID = "ownerid";
  public static final String ATTR_DEVICEIMAGE_DESC = "description";
  public static final String ATTR_DEVICEIMAGE_NAME = "name";

  /**
   * The devicegroups attribute of a SitePlan holds a delimited list of device group ids, which
   * _toIdList normalises before it is put into an SQL IN clause.
   */
  public static final String ATTR_SITEPLAN_ID = "id";
  public static final String ATTR_SITEPLAN_STATUS = "status";
  public static final String ATTR_SITEPLAN_DEVICEGROUPS = "devicegroups";

  public static final String ATTR_DEVICEGROUP_ID = "id";
  public static final String ATTR_DEVICEGROUP_NAME = "name";
  public static final String ATTR_DEVICEGROUP_ACTIVE = "active";
  public static final String ATTR_DEVICEGROUP_DESCRIPTION = "description";
  /**
   * The suffix is the part of a template name after TEMPLATE_SEPARATOR that ties a template
   * variant to this group, e.g. "Article_Mobile" for suffix "Mobile".
   */
  public static final String ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX = "devicegroupsuffix";
  public static final String ATTR_DEVICEGROUP_STATUS = "status";
  public static final String ATTR_DEVICEGROUP_PRIORITY = "priority";
  public static final String ATTR_DEVICEGROUP_CUSTOMFILTERS = "customfilters";
  public static final String ATTR_DEVICEGROUP_USERAGENT = "useragent";
  public static final String ATTR_DEVICEGROUP_SITEPLANS = "siteplans";
  public static final String ATTR_DEVICEGROUP_DOMAIN = "domain";

  public static final String ATTR_DEVICEGROUP_CAPABILITIES = "capabilities";
  public static final String ATTR_DEVICEGROUP_SCREENDIMENTIONS = "screendimensions";
  public static final String ATTR_DEVICEGROUP_SKINS = "skins";
  public static final String ATTR_DEVICEGROUP_DEVICENAMELIST = "devicenamelist";
  public static final String ATTR_DEVICEGROUP_DEFAULTSKINID = "defaultskinid";

  public static final String ATTR_TEMPLATE_STATUS = "status";
  public static final String ATTR_TEMPLATE_NAME = "name";

  /**
   * Columns read from each Device row when building SkinInfoBean and DeviceImageBean; width,
   * height and the offsets are parsed with Integer.parseInt and pixelratio with Float.parseFloat,
   * so empty values throw NumberFormatException.
   */
  public static final String COL_SKINS_OWNERID = "ownerid";
  public static final String COL_SKINS_ENABLED = "enabled";
  public static final String COL_SKINS_ID = "id";
  public static final String COL_SKINS_NAME = "name";
  public static final String COL_SKINS_DESCRIPTION = "description";
  public static final String COL_SKINS_WIDTH = "width";
  public static final String COL_SKINS_HEIGHT = "height";
  public static final String COL_SKINS_LEFTOFFSET = "leftoffset";
  public static final String COL_SKINS_TOPOFFSET = "topoffset";
  public static final String COL_SKINS_URLIMAGE = "urlimage";
  public static final String COL_SKINS_USERAGENT = "useragent";
  public static final String COL_SKINS_PIXELRATIO = "pixelratio";
  public static final String COL_SKINS_PIXELRATIO_DEFAULT_VALUE = "1";

  /**
   * Selectors for getImageDimensions; any selector other than WIDTH (compared case-insensitively)
   * yields the height.
   */
  public static final String BLOB_IMAGE_WIDTH = "WIDTH";
  public static final String BLOB_IMAGE_HEIGHT = "HEIGHT";
  /**
   * The Default siteplan name is used by addDefaultSitePlanForSite and _getDefaultSitePlanUID.
   */
  public static final String DEFAULT_SITEPLAN_NAME = "Default";
  /**
   * getDefaultdeviceGroupId finds the default group by this name, and relinkDeviceImages falls
   * back to it when a user agent resolves to no group.
   */
  public static final String DEFAULT_DEVICEGROUP_NAME = "Desktop";
  /**
   * The image with this name takes its dimensions from its own row instead of from the fetched
   * image, and relinkDeviceImages never moves it.
   */
  public static final String DESKTOP_DEVICEIMAGE_NAME = "Desktop";
  /**
   * Cached by getDefaultdeviceGroupId; once it is non-null it is returned for the life of the
   * class without another query.
   */
  private static String DEFAULT_DEVICEGROUP_ID = null;

  /**
   * Category value set on the siteplan created by addDefaultSitePlanForSite.
   */
  public static final String DEFAULT_SITEPLAN_CATEGORY = "m";

  /**
   * Fallback for a device with no physical_screen_width or physical_screen_height capability; it
   * parses to 0.
   */
  public static final String DEFAULT_SCREEN_HEIGHT_WIDTH = "0";

  /**
   * Tree depth passed to _getChildrenOfNode when the source subtree is collected for copying.
   */
  public static final int MAX_CHILDREN_PROCESSED = 10000;

  /**
   * Separator between a base template name and a device group suffix, e.g. "plImgTmpl_PHONE".
   */
  public static final String TEMPLATE_SEPARATOR = "_";

  public static final Log MOBILITY_LOGGER = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

  /**
   * This Utility won't be instanciated.
   */
  private MobilityUtils() {

  }
  /**
   * Process and return the base name of the template.
   * 
   * @param templateName {@link String}
   * @return {@link String}
   * @throws AssetAccessException 
   */
  public final static String getBaseTemplateName(ICS ics, String templateName) throws AssetAccessException {

	  String tnameSuffix = null;
	  String tmpTemplateName = null;

	  // The name is split at its last separator. For "Article_Mobile", the suffix "Mobile" must
	  // belong to a non-void DeviceGroup and a non-void Template named "Article" must exist; only
	  // then is "Article" returned. Null names, names with no separator, or names for which either
	  // lookup is empty come back unchanged.
	  if ((null != templateName) && templateName.lastIndexOf(TEMPLATE_SEPARATOR) > -1) {
		  tnameSuffix = templateName.substring(templateName.lastIndexOf(TEMPLATE_SEPARATOR) + 1);

		  final Condition c1 = ConditionFactory.createCondition(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX,
				  OpTypeEnum.EQUALS, tnameSuffix);

		  final Condition c2 = ConditionFactory.createCondition(ATTR_DEVICEGROUP_STATUS, OpTypeEnum.NOT_EQUALS,
				  AssetBean.Status.VOID.getCode());

		  final Condition c = c1.and(c2);
		  Query query = new SimpleQuery(ASSETTYPE_DEVICEGROUP, null, c, Arrays.asList("id"));
		  query.getProperties().setIsBasicSearch(true);

		  // Only whether the query returns any row matters; the id column it asks for is never
		  // read.
		  Iterable<AssetData> dataItr = _getAssetDataManager().read(query);

		  if (dataItr.iterator().hasNext()) {
			  // Everything before the last separator is kept, so "a_b_Mobile" yields the candidate
			  // "a_b".
			  tmpTemplateName = templateName.substring(0, templateName.lastIndexOf(TEMPLATE_SEPARATOR));

			  final Condition cnd1 = ConditionFactory.createCondition(ATTR_TEMPLATE_STATUS, OpTypeEnum.NOT_EQUALS,
					  AssetBean.Status.VOID.getCode());

			  final Condition cnd2 = ConditionFactory.createCondition(ATTR_TEMPLATE_NAME, OpTypeEnum.EQUALS,
					  tmpTemplateName);

			  final Condition cnd = cnd1.and(cnd2);
			  Query qry = new SimpleQuery(ASSETTYPE_TEMPLATE, null, cnd, Arrays.asList("id"));
			  qry.getProperties().setIsBasicSearch(true);

			  dataItr = _getAssetDataManager().read(qry);

			  // Without a base template of that name, the suffix is treated as part of the
			  // template's own name.
			  if (dataItr.iterator().hasNext()) {
				  return tmpTemplateName;
			  }

		  }
	  }
	  return templateName;
  }

  /**
   * This function returns the siteplan details for the page asset, return null 
   * in case the provided asset is not of type page.
   * 
   * @param ics
   * @param sAssetType
   * @param lAssetId
   * @return {@link SitePlanAsset}
   * @throws AssetAccessException 
   */
  public final static SitePlanAsset getSiteplanForAsset(ICS ics, String sAssetType, Long lAssetId)
		  throws AssetAccessException {

	  // Stays null for non-Page types, for pages that are missing or void, and for pages whose top
	  // page ancestor is not under a SitePlan node.
	  SitePlanAsset spAsset = null;
	  if ("Page".equalsIgnoreCase(sAssetType)) {

		  final Condition c1 = ConditionFactory.createCondition("id", OpTypeEnum.EQUALS, lAssetId);

		  final Condition c2 = ConditionFactory.createCondition("status", OpTypeEnum.NOT_EQUALS,
				  AssetBean.Status.VOID.getCode());

		  final Condition c = c1.and(c2);
		  Query query = new SimpleQuery(sAssetType, null, c, Arrays.asList("id"));
		  query.getProperties().setIsBasicSearch(true);

		  Iterable<AssetData> dataItr = _getAssetDataManager().read(query);

		  if (dataItr.iterator().hasNext()) {
			  // The page's site node id comes from the loaded Page asset and is parsed as a long
			  // before the node is loaded.
			  Page pageAsset = (Page) Page.Load(ics, "id", String.valueOf(lAssetId), sAssetType);
			  SitePlanNode spNode = (SitePlanNode) SitePlanNode.Load(ics, Long.parseLong(pageAsset
					  .GetSiteNodeId(ics)));
			  // Climbs from the page's node through its parents while each node still refers to a
			  // Page, stopping at the first non-Page ancestor.
			  while ("Page".equalsIgnoreCase(spNode.Get("otype"))) {
				  spNode = (SitePlanNode) SitePlanNode.Load(ics, spNode.GetParentId());
			  }
			  // Only a SitePlan ancestor leads to a result; any other owner type leaves spAsset
			  // null.
			  if (ASSETTYPE_SITEPLAN.equalsIgnoreCase(spNode.Get("otype"))) {
				  spAsset = (SitePlanAsset) SitePlanAsset.Load(ics, ATTR_SITEPLAN_ID, spNode.Get("oid"),
						  ASSETTYPE_SITEPLAN, 0, 2, null);
			  }
		  }
	  }
	  return spAsset;
  }

  /**
   * This function returns the DeviceGroups assosiated for SitePlan.
   * 
   * @param ics
   * @param lSiteplanId
   * @return - Collection of the {@link DeviceGroupBean}.
   * @throws AssetAccessException 
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   */
  public final static List<DeviceGroupBean> getDeviceGroupsForSiteplan(ICS ics, Long lSiteplanId)
		  throws AssetAccessException, NumberFormatException, NoSuchFieldException {

	  return _getDeviceGroupsForSiteplan(ics, lSiteplanId, true);
  }

  /**
   * This function returns the DeviceGroups for the given SitePlan; the lookup currently
   * does not distinguish it from {@link #getDeviceGroupsForSiteplan(ICS, Long)}.
   * 
   * @param ics
   * @param lSiteplanId
   * @return
   * @throws AssetAccessException 
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   */
  public final static List<DeviceGroupBean> getDeviceGroupsNotForSiteplan(ICS ics, Long lSiteplanId)
		  throws AssetAccessException, NumberFormatException, NoSuchFieldException {

	  return _getDeviceGroupsForSiteplan(ics, lSiteplanId, false);
  }

  /**
   * This function returns the DeviceGroups assosiated with the SitePlan, using the
   * publication of the current session.
   * 
   * @param ics
   * @param lSiteplanId
   * @param bIncludeSiteplanSpecific - passed on, currently not evaluated.
   * 
   * @return - Collection of the {@link DeviceGroupBean}.
   * 
   * @throws AssetAccessException
   * @throws NoSuchFieldException
   * @throws NumberFormatException
   */
  private final static List<DeviceGroupBean> _getDeviceGroupsForSiteplan(ICS ics, Long lSiteplanId,
		  boolean bIncludeSiteplanSpecific) throws AssetAccessException, NumberFormatException, NoSuchFieldException {
    // The publication id is read from the session variable pubid.
    return _getDeviceGroupsForSiteplan(ics, lSiteplanId, bIncludeSiteplanSpecific, ics.GetSSVar("pubid"));
  }
  
  /**
   * This function returns the active DeviceGroups assosiated with the SitePlan. If no
   * SitePlan id is given, all active DeviceGroups are returned.
   * 
   * @param ics
   * @param lSiteplanId
   * @param bIncludeSiteplanSpecific - currently not evaluated.
   * 
   * @return - Collection of the {@link DeviceGroupBean}.
   * 
   * @throws AssetAccessException
   * @throws NoSuchFieldException
   * @throws NumberFormatException
   */
  public final static List<DeviceGroupBean> _getDeviceGroupsForSiteplan(ICS ics, Long lSiteplanId,
	      boolean bIncludeSiteplanSpecific, String publicationId)
		  throws AssetAccessException,
	      NumberFormatException, NoSuchFieldException {

	  SitePlanAsset spAsset = null;
	  final List<DeviceGroupBean> deviceGroupList = new ArrayList<DeviceGroupBean>();

	  // Base query: non-void, active DeviceGroup rows. The operator text comes from
	  // OpTypeEnum.toString, and the status column name comes from the SitePlan constant, which
	  // has the same value "status".
	  StringBuffer SQL_SELECT_DEVICEGROUPS = new StringBuffer("").append("SELECT * FROM ").append(
			  ASSETTYPE_DEVICEGROUP).append(" WHERE").append(
					  " " + ATTR_SITEPLAN_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '"
							  + AssetBean.Status.VOID.getCode() + "' AND").append(
									  " " + ATTR_DEVICEGROUP_ACTIVE + " " + OpTypeEnum.EQUALS.toString() + " '"
											  + "Y" + "'");

	  // With no siteplan id, the query covers every active non-void group; with one, the query is
	  // narrowed to the groups listed on that siteplan.
	  if (null != lSiteplanId) {
		  spAsset = (SitePlanAsset) SitePlanAsset.Load(ics, ATTR_SITEPLAN_ID, String.valueOf(lSiteplanId),
				  ASSETTYPE_SITEPLAN, 0, 2, null);
		  String deviceGroups = spAsset.Get(ATTR_SITEPLAN_DEVICEGROUPS);
		  // An empty devicegroups attribute returns the empty list without running any SQL.
		  if (deviceGroups.length() <= 0) {
			  return deviceGroupList;
		  }
		  // For example, "12; 34,,x" becomes "12,34". If nothing numeric is left, the method
		  // returns the empty list early, so an empty IN () clause is never built.
		  deviceGroups = _toIdList(deviceGroups);
		  if (deviceGroups.length() <= 0) {
			  return deviceGroupList;
		  }
		  SQL_SELECT_DEVICEGROUPS = SQL_SELECT_DEVICEGROUPS.append(" AND id IN ("
				  + deviceGroups + ")");
	  }

	  // The order by priority, then name, carries through to getSkinsForSiteplan and
	  // getDeviceGroups.
	  SQL_SELECT_DEVICEGROUPS = SQL_SELECT_DEVICEGROUPS.append(" ORDER BY " + ATTR_DEVICEGROUP_PRIORITY
			  + ", " + ATTR_DEVICEGROUP_NAME);

	  final StringBuffer errStr = new StringBuffer();
	  final IList deviceGroupsList = ics.SQL(ASSETTYPE_DEVICEGROUP, SQL_SELECT_DEVICEGROUPS.toString(),
			  "deviceGroupsList", -1, true, errStr);

	  if (null != deviceGroupsList && deviceGroupsList.hasData()) {
		  // IList rows are numbered from 1, and moveTo must set the cursor before getValue reads
		  // that row.
		  for (int i = 1; i <= deviceGroupsList.numRows(); i++) {
			  deviceGroupsList.moveTo(i);
			  // A non-numeric id throws NumberFormatException and a missing column throws
			  // NoSuchFieldException; both leave this method uncaught.
			  deviceGroupList.add(new DeviceGroupBean(Long.parseLong(deviceGroupsList
					  .getValue(ATTR_DEVICEGROUP_ID)), deviceGroupsList.getValue(ATTR_DEVICEGROUP_NAME),
					  deviceGroupsList.getValue(ATTR_DEVICEGROUP_DESCRIPTION), deviceGroupsList
					  .getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX)));
		  }
	  }
	  return deviceGroupList;
  }

  /**
   * Reads every non-void DeviceGroup through the asset data API, whether active or not. The
   * TemplateBean variant of getTemplates uses this list.
   */
  private final static List<DeviceGroupBean> _getDeviceGroups() throws AssetAccessException {

	  final Condition c = ConditionFactory.createCondition(ATTR_DEVICEGROUP_STATUS, OpTypeEnum.NOT_EQUALS,
			  AssetBean.Status.VOID.getCode());

	  // For Basic search.
	  Query query = new SimpleQuery(ASSETTYPE_DEVICEGROUP, null, c, Arrays.asList(ATTR_DEVICEGROUP_ID,
			  ATTR_DEVICEGROUP_NAME, ATTR_DEVICEGROUP_DESCRIPTION, ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX));
	  query.getProperties().setIsBasicSearch(true);

	  final List<DeviceGroupBean> deviceGroupList = new ArrayList<DeviceGroupBean>();

	  for (AssetData data : _getAssetDataManager().read(query)) {
		  // The cast to Object selects String.valueOf(Object), so null attribute data becomes the
		  // text "null" and does not throw.
		  deviceGroupList.add(new DeviceGroupBean(data.getAssetId().getId(), String.valueOf((Object) data.getAttributeData(
				  ATTR_DEVICEGROUP_NAME).getData()), String.valueOf((Object) data.getAttributeData(
				  ATTR_DEVICEGROUP_DESCRIPTION).getData()), String.valueOf((Object) data.getAttributeData(
				  ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX).getData())));
	  }
	  return deviceGroupList;
  }

  /**
   * Reads active, non-void groups of category 'm' with a prepared statement, walking the rows by
   * advancing the cursor after each one.
   */
  private static List<DeviceGroupBean> getDeviceGroupList(ICS ics) {

	  final List<DeviceGroupBean> deviceGroupList = new ArrayList<DeviceGroupBean>();
	  String selectSQL = "select id,name,description,devicegroupsuffix,useragent,screendimensions,capabilities,customfilters,devicenamelist,priority "
			  + "from DeviceGroup dg where dg.active='Y' and dg.status!='VO' and dg.category='m'";

	  PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.singletonList(ASSETTYPE_DEVICEGROUP));
	  StatementParam param = stmt.newParam();
	  IList result = ics.SQL(stmt, param, true);

	  if (null != result && result.hasData()) {
		  try {
			  int nomRows = result.numRows();
			  int count = 1;
			  result.moveTo(count);
			  while (count <= nomRows) {
				  String id = result.getValue("id");
				  long did = Long.parseLong(id);
				  String name = result.getValue("name");
				  String suffix = result.getValue("devicegroupsuffix");
				  String description = result.getValue("description");

				  deviceGroupList.add(new DeviceGroupBean(did, name, description, suffix));

				  count++;
				  result.moveTo(count);
			  }

		  } catch (Exception e) {
			  MOBILITY_LOGGER.error("  Error loading the device groups ", e);
		  }

	  }

	  return deviceGroupList;

  }

  /**
   * This method returns the list of {@link DeviceGroupBean}.
   * 
   * @param ics
   * @return {@link DeviceGroupBean}
   * @throws AssetAccessException 
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   */
  public final static List<DeviceGroupBean> getDeviceGroups(ICS ics) throws AssetAccessException,
  	  NumberFormatException, NoSuchFieldException {

	  // A null siteplan id means no siteplan filter, so this returns all active non-void groups
	  // ordered by priority and name.
	  return  getDeviceGroupsForSiteplan(ics, null);
  }

  /**
   * This function returns the DeviceImages for provided asset type and its asset id.
   * Like for asset type as SitePLan, it will fetch the device groups of siteplan, and then fetch the 
   * device images for all the device groups
   * 
   * @param ics
   * @param sAssetType
   * @param lAssetId
   * @return {@link Collection} - List of the {@link DeviceImageBean}.
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   * @throws IOException 
   */
  public final static List<DeviceImageBean> getDeviceImages(ICS ics, String sAssetType, long lAssetId) throws NumberFormatException, NoSuchFieldException, IOException {

	  // Unknown asset types give an empty SQL string, and siteplans without usable group ids give
	  // null; the query only runs when goodString accepts the SQL, otherwise a warning is logged
	  // and the list stays empty.
	  final List<DeviceImageBean> result = new ArrayList<DeviceImageBean>();
	  final StringBuffer errStr = new StringBuffer();
	  final String SQL_DEVICEIMAGE = _getDeviceImagesSQL(ics, sAssetType, lAssetId);
	  if (Utilities.goodString(SQL_DEVICEIMAGE)) {
		  final IList listDeviceImages = ics.SQL(ASSETTYPE_DEVICEIMAGE, SQL_DEVICEIMAGE, "listDeviceImages",
				  -1, true, errStr);
		  if (null != listDeviceImages && listDeviceImages.hasData()) {
			  for (int i = 1; i <= listDeviceImages.numRows(); i++) {
				  listDeviceImages.moveTo(i);

				  // Each row's user agent is resolved to a Device. Rows that resolve to nothing
				  // are logged and skipped, so the result can be shorter than the row count.
				  DeviceService srv = ServiceLocator.getService("DeviceService", DeviceService.class);
				  Device device = srv.getDevice(listDeviceImages.getValue("useragent"), ics);
				  if(null != device) {
					  // The asset type is passed on because it decides whether
					  // _createDeviceImageBean fetches the image to measure it.
					  final DeviceImageBean dib = _createDeviceImageBean(ics, listDeviceImages, device, sAssetType);
					  result.add(dib);
				  } else {
					  MOBILITY_LOGGER.warn("Cannot create deviceimagebean for device image with id: " + listDeviceImages.getValue("id"));
				  }
				  
			  }
		  }
	  } else {
		  MOBILITY_LOGGER.warn("Device images are not applicable for this asset type: "+ sAssetType); 
	  }

	  return result;
  }

  /**
   * This function returns the requested {@link DeviceImageBean} object by its asset id.
   * 
   * @param ics
   * @param lDeviceImageId
   * @return {@link DeviceImageBean}.
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   * @throws IOException 
   */
  public final static DeviceImageBean getDeviceImage(ICS ics, Long lDeviceImageId) throws NumberFormatException, IOException, NoSuchFieldException {

	  // The Device branch of _getDeviceImagesSQL filters on the image id, so the loop normally
	  // sees one row. If there are several, the last row that resolves to a device wins; the
	  // result is null when nothing matches.
	  DeviceImageBean result = null;
	  final StringBuffer errStr = new StringBuffer();
	  final String SQL_DEVICEIMAGE = _getDeviceImagesSQL(ics, ASSETTYPE_DEVICEIMAGE, lDeviceImageId);
	  final IList listDeviceImages = ics.SQL(ASSETTYPE_DEVICEIMAGE, SQL_DEVICEIMAGE, "listDeviceImages", -1,
			  true, errStr);
	  if (null != listDeviceImages && listDeviceImages.hasData()) {
		  for (int i = 1; i <= listDeviceImages.numRows(); i++) {
			  listDeviceImages.moveTo(i);
			  DeviceService srv = ServiceLocator.getService("DeviceService", DeviceService.class);
			  Device device = srv.getDevice(listDeviceImages.getValue("useragent"), ics);
			  if(null != device) {
				  // A null asset type makes _createDeviceImageBean read the dimensions from the
				  // image itself, unless the row is the Desktop image.
				  result = _createDeviceImageBean(ics, listDeviceImages, device, null);
			  } else {
				  MOBILITY_LOGGER.warn("Cannot create deviceimagebean for device image with id: " + listDeviceImages.getValue("id"));
			  }
		  }
	  }

	  return result;
  }

  /**
   * Builds the bean from the current row of listDeviceImages, so the caller must have moved the
   * cursor first. Device capabilities supply the physical size and the feature flags.
   */
  private final static DeviceImageBean _createDeviceImageBean(ICS ics, IList listDeviceImages, Device device, String sAssetType) throws NumberFormatException, NoSuchFieldException, IOException {

	  DeviceCapabilities deviceCapabilities = device.getDeviceCapabilities();
	  
	  // Portrait selects the urlimage column and any other orientation selects urlthumbnailimage,
	  // so both URLs point at the same asset id.
	  String po_imageUrl = getBlobUrl(ics, Long.parseLong(listDeviceImages.getValue(COL_SKINS_ID)), "Portrait");
	  String th_imageUrl = getBlobUrl(ics, Long.parseLong(listDeviceImages.getValue(COL_SKINS_ID)), "urlthumbnailimage");
	  
	  // A row with no thumbnail value reuses the portrait URL, so the thumbnail is never an
	  // address for an empty column.
	  if(!Utilities.goodString(listDeviceImages.getValue("urlthumbnailimage"))) {
		  th_imageUrl = po_imageUrl;	  
	  }
	  
	  // device image info.
	  DeviceImageInfo di = new DeviceImageInfo(Long.parseLong(listDeviceImages.getValue(COL_SKINS_ID)), 
			  listDeviceImages.getValue(COL_SKINS_NAME), 
			  listDeviceImages.getValue("manufacturer"), 
			  listDeviceImages.getValue(COL_SKINS_DESCRIPTION), 
			  po_imageUrl, 
			  th_imageUrl, 
			  "Portrait", 
			  Float.parseFloat(listDeviceImages.getValue(COL_SKINS_PIXELRATIO)));

	  // Finding dimensions of the device image
	  // The Desktop image takes its dimensions from the db; all others are read from the image itself.
	  int deviceWidth = 0;
	  int deviceHeight = 0;
	  // Non-Desktop images listed for a SitePlan or Publication keep 0 for both dimensions, so no
	  // image is fetched for them.
	  if(!MobilityUtils.DESKTOP_DEVICEIMAGE_NAME.equals(listDeviceImages.getValue(ATTR_DEVICEIMAGE_NAME))) {
		  // image dimensions are only read for DeviceGroup or an unspecified asset type.
		  deviceWidth = ("DeviceGroup".equalsIgnoreCase(sAssetType) || sAssetType == null) ? getImageDimensions(ics, po_imageUrl, MobilityUtils.BLOB_IMAGE_WIDTH) : 0;
		  deviceHeight = ("DeviceGroup".equalsIgnoreCase(sAssetType) || sAssetType == null) ? getImageDimensions(ics, po_imageUrl, MobilityUtils.BLOB_IMAGE_HEIGHT) : 0;
	  } else {
		  // The Desktop image uses its width and height columns both here and as the screen
		  // dimensions passed to PixelDimensions below.
		  deviceWidth = Integer.parseInt(listDeviceImages.getValue(COL_SKINS_WIDTH));
		  deviceHeight = Integer.parseInt(listDeviceImages.getValue(COL_SKINS_HEIGHT));
	  }
	  // device image pixel dimensions
	  PixelDimensions pi = new PixelDimensions(deviceWidth, deviceHeight, 
			  Integer.parseInt(listDeviceImages.getValue(COL_SKINS_WIDTH)), 
			  Integer.parseInt(listDeviceImages.getValue(COL_SKINS_HEIGHT)), 
			  Integer.parseInt(listDeviceImages.getValue(COL_SKINS_TOPOFFSET)), 
			  Integer.parseInt(listDeviceImages.getValue(COL_SKINS_LEFTOFFSET)));
	  // device images physical dimensions: scaled from the screen's physical size by the
	  // ratio of device to screen pixels; height falls back to 130 when unknown.
	  int ph_screenWidth = Integer.parseInt(deviceCapabilities.getCapability("physical_screen_width") != null ? deviceCapabilities.getCapability("physical_screen_width") : DEFAULT_SCREEN_HEIGHT_WIDTH);
      // A missing capability falls back to "0"; a non-numeric capability value throws
      // NumberFormatException.
      int ph_screenHeight = Integer.parseInt(deviceCapabilities.getCapability("physical_screen_height") != null ? deviceCapabilities.getCapability("physical_screen_height") : DEFAULT_SCREEN_HEIGHT_WIDTH);
      
      
      // Integer arithmetic truncates. With a device width of 400, a screen width of 320 and a
      // physical width of 50, the result is 400*50/320 = 62. The width formula needs a non-zero
      // screen width from the row.
      PhysicalDimensions ph = new PhysicalDimensions(
    		  (pi.getDeviceWidth() * ph_screenWidth) / pi.getScreenWidth(), 
    		  ph_screenHeight != 0 ? (pi.getDeviceHeight() * ph_screenHeight) / pi.getScreenHeight() : 130, 
    				  ph_screenWidth, 
    				  ph_screenHeight);
      
      // Device group info
	  DeviceGroupInfo dg = new DeviceGroupInfo(Long.parseLong(listDeviceImages.getValue(COL_SKINS_OWNERID)), 
			  listDeviceImages.getValue("dgname"), 
			  listDeviceImages.getValue("dgdesc"), 
			  listDeviceImages.getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX));
      
      // Device image capabilities
      DeviceImageCapabilities dic = new DeviceImageCapabilities(
    		  Boolean.parseBoolean(deviceCapabilities.getCapability("touchscreen")), 
    		  Boolean.parseBoolean(deviceCapabilities.getCapability("ajax_support_javascript")), 
    		  Boolean.parseBoolean(deviceCapabilities.getCapability("dual_orientation")), 
    		  Boolean.parseBoolean(deviceCapabilities.getCapability("is_tablet")), 
    		  Boolean.parseBoolean(deviceCapabilities.getCapability("full_flash_support")));
      
      // Capability flags go through Boolean.parseBoolean, so an absent capability or any text
      // other than "true" (any case) becomes false.
      return new DeviceImageBean(pi, ph, dg, di, dic);
	  
  }
  
  /**
   * Each branch joins Device with DeviceGroup on ownerid = DeviceGroup.id and keeps only non-void,
   * enabled images. SitePlan restricts the owner to the siteplan's groups, DeviceGroup to one
   * owner, Publication to none, and Device to one image id. Type names match case-insensitively, a
   * null type throws NullPointerException, and any other type returns "".
   */
  private final static String _getDeviceImagesSQL(ICS ics, String sAssetType, long lAssetId) {
	  StringBuffer result = new StringBuffer("");
	  if (sAssetType.equalsIgnoreCase(ASSETTYPE_SITEPLAN)) {
		  final SitePlanAsset spAsset = (SitePlanAsset) SitePlanAsset.Load(ics, ATTR_SITEPLAN_ID, String.valueOf(lAssetId), ASSETTYPE_SITEPLAN, IApprovalDependency.DEPTYPE_EXISTS, IAsset.LOAD_READONLY, null);
		  String deviceGroups = spAsset.Get(ATTR_SITEPLAN_DEVICEGROUPS);
		  // Returns null, which getDeviceImages rejects, when the siteplan lists no groups or none
		  // of its entries is numeric.
		  if (deviceGroups.length() <= 0) {
			  return null;
		  }
		  deviceGroups = _toIdList(deviceGroups);
		  if (deviceGroups.length() <= 0) {
			  return null;
		  }

		  // The group's name and description are aliased to dgname and dgdesc so that
		  // _createDeviceImageBean can read them apart from the Device columns that have the same
		  // names.
		  result = result.append("SELECT " + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_NAME + " AS dgname" + "," + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_DESCRIPTION + " AS dgdesc, " + ASSETTYPE_DEVICEIMAGE + ".*, DeviceGroup.* FROM " + ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP + " WHERE").append(" ownerid IN ("+ deviceGroups + ") AND").append(" " + ATTR_DEVICEIMAGE_OWNERID + " " + OpTypeEnum.EQUALS.toString() + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_ID + " AND").append(" " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '"+ AssetBean.Status.VOID.getCode() + "' AND").append(" " + ATTR_DEVICEIMAGE_ENABLED + " = 'Y' ORDER BY " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_DESC + ", " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_NAME);

	  } else if (sAssetType.equalsIgnoreCase(ASSETTYPE_DEVICEGROUP)) {
		  // Lists the enabled, non-void images owned by the single group lAssetId, ordered by
		  // description and then name.
		  result = result.append("SELECT " + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_NAME + " AS dgname" + "," + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_DESCRIPTION + " AS dgdesc, " + ASSETTYPE_DEVICEIMAGE + ".*, DeviceGroup.* FROM " + ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP + " WHERE").append(" ownerid = " + lAssetId + " AND").append(" " + ATTR_DEVICEIMAGE_OWNERID + " " + OpTypeEnum.EQUALS.toString() + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_ID + " AND").append(" " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '"+ AssetBean.Status.VOID.getCode() + "' AND").append(" " + ATTR_DEVICEIMAGE_ENABLED + " = 'Y' ORDER BY " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_DESC + ", " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_NAME);
	  } else if(sAssetType.equalsIgnoreCase("Publication")) {
		  // No owner filter here: every enabled, non-void image joined to its group is returned.
		  result = result.append("SELECT " + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_NAME + " AS dgname" + "," + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_DESCRIPTION + " AS dgdesc, " + ASSETTYPE_DEVICEIMAGE + ".*, DeviceGroup.* FROM " + ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP + " WHERE").append(" " + ATTR_DEVICEIMAGE_OWNERID + " " + OpTypeEnum.EQUALS.toString() + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_ID + " AND").append(" " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '"+ AssetBean.Status.VOID.getCode() + "' AND").append(" " + ATTR_DEVICEIMAGE_ENABLED + " = 'Y' ORDER BY " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_DESC + ", " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_NAME);

	  } else if (sAssetType.equalsIgnoreCase(ASSETTYPE_DEVICEIMAGE)) {
		  // Selects one image by id, with no ORDER BY because at most one row is expected.
		  result = result.append("SELECT " + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_NAME + " AS dgname" + "," + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_DESCRIPTION + " AS dgdesc, " + ASSETTYPE_DEVICEIMAGE + ".*, DeviceGroup.* FROM " + ASSETTYPE_DEVICEIMAGE + "," + ASSETTYPE_DEVICEGROUP + " WHERE").append(" " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_ID + " = " + lAssetId + " AND").append(" " + ASSETTYPE_DEVICEIMAGE + "." + ATTR_DEVICEIMAGE_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '"+ AssetBean.Status.VOID.getCode() + "' AND").append(" " + ATTR_DEVICEIMAGE_OWNERID + " " + OpTypeEnum.EQUALS.toString() + ASSETTYPE_DEVICEGROUP + "." + ATTR_DEVICEGROUP_ID + " AND").append(" " + ATTR_DEVICEIMAGE_ENABLED + " " + OpTypeEnum.EQUALS.toString() + " '" + "Y" + "'");
	  }

	  return result.toString();
  }

  /**
   * Splits on semicolons and commas, trims each part and drops empty ones. Parts that are not
   * numeric are logged and left out, so "12; 34,,abc, 56" becomes "12,34,56". Because the output
   * is rebuilt from parsed longs, only numeric text reaches the IN clauses that use it.
   */
  private static String _toIdList(String ids) {
	  StringBuilder sb = new StringBuilder();
	  for (String token : ids.split("[;,]")) {
		  String t = token.trim();
		  if (t.length() == 0) {
			  continue;
		  }
		  try {
			  long id = Long.parseLong(t);
			  if (sb.length() > 0) {
				  sb.append(',');
			  }
			  sb.append(id);
		  } catch (NumberFormatException e) {
			  MOBILITY_LOGGER.warn("Ignoring non-numeric device group id: " + t);
		  }
	  }
	  return sb.toString();
  }

  /**
   * The blob parameters set a Content-Type header of image/png, satellite and cache flags, and a
   * parentid of the form "asset-<id>:Device" that ties the blob to the image asset.
   */
  private static String getBlobUrl(ICS ics, long lDeviceImageId, String orientation) {

    Map<String, String> paramMap = new HashMap<String, String>();
	paramMap.put("blobheadername1", "Content-Type");
    paramMap.put("blobheadervalue1", "image/png");
    paramMap.put("satellite", "true");
    paramMap.put("blobnocache", "false");
    paramMap.put("parentid", "asset-" + lDeviceImageId + ":" + ASSETTYPE_DEVICEIMAGE);
    String blobURL = "";
    // Only "Portrait" (any case) reads the urlimage column; every other value reads
    // urlthumbnailimage.
    if("Portrait".equalsIgnoreCase(orientation)) {
        blobURL = BlobUtil.getBlobUrl(ics, ASSETTYPE_DEVICEIMAGE, COL_SKINS_ID, COL_SKINS_URLIMAGE, String.valueOf(lDeviceImageId), paramMap);
      } else {
        blobURL = BlobUtil.getBlobUrl(ics, ASSETTYPE_DEVICEIMAGE, COL_SKINS_ID, "urlthumbnailimage", String.valueOf(lDeviceImageId), paramMap);
      }
    // ssbinary=true is added as one more query parameter on the URL that BlobUtil returns.
    blobURL = blobURL + "&ssbinary=true";
	  return blobURL;
  }

  /**
   * Reads the image using {@link ImageIO} and returns the required dimension attribute of the provided image.
   * 
   * @param sDeviceImageUrl
   * @param sDimension_Attr
   * @return
   * @throws IOException
   */
  private static int getImageDimensions(ICS ics, String sDeviceImageUrl, String sDimension_Attr) throws IOException {
    // The blob URL is made absolute with the current request's scheme, host and port, so measuring
    // means an HTTP fetch back to this server and a full decode of the image. The servlet returned
    // by ics must be a ServletRequest.
    ServletRequest request = (ServletRequest) ics.getIServlet();
    URL url = new URL(request.getScheme(), request.getServerName(), request.getServerPort(), sDeviceImageUrl);
    BufferedImage image = ImageIO.read(url);
    if (sDimension_Attr.equalsIgnoreCase(BLOB_IMAGE_WIDTH)) {
      return image.getWidth();
    } else {
      return image.getHeight();
    }
  }

  /**
   * This function returns the Skins for given Device Group.
   * 
   * @param ics
   * @param lDeviceGroupId
   * @return
   * @throws AssetAccessException 
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   */
  public final static List<SkinInfoBean> getSkinsForDeviceGroup(ICS ics, Long lDeviceGroupId) throws AssetAccessException, NumberFormatException, NoSuchFieldException {

	  // The group is loaded once so that its suffix can be copied into every SkinInfoBean built
	  // below.
	  final DeviceGroup deviceGroup = (DeviceGroup) DeviceGroup.Load(ics, ATTR_DEVICEGROUP_ID,
			  String.valueOf(lDeviceGroupId), ASSETTYPE_DEVICEGROUP);

	  final List<SkinInfoBean> result = new ArrayList<SkinInfoBean>();
	  final StringBuffer errStr = new StringBuffer();
	  // Selects the enabled, non-void Device rows owned by this group, ordered by description and
	  // then name.
	  StringBuffer SQL_SELECT_SKINS = new StringBuffer("").append("SELECT * FROM " + ASSETTYPE_DEVICEIMAGE + " WHERE").append(" " + ATTR_DEVICEIMAGE_OWNERID + " = " + lDeviceGroupId + " AND").append(" " + ATTR_DEVICEIMAGE_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '" + AssetBean.Status.VOID.getCode() + "' AND").append(" " + ATTR_DEVICEIMAGE_ENABLED + " = 'Y' ORDER BY " + ATTR_DEVICEIMAGE_DESC + ", " + ATTR_DEVICEIMAGE_NAME);

	  final IList skinList = ics.SQL(TBL_SKINS, SQL_SELECT_SKINS.toString(), "skinList", -1, true, errStr);
	  Device device = null;
	  DeviceCapabilities deviceCapabilities = null;
	  if (null != skinList && skinList.hasData()) {
		  for (int i = 1; i <= skinList.numRows(); i++) {
			  skinList.moveTo(i);
			  // A fresh parameter map is built for each row because parentid differs per image;
			  // this map also adds an MDT-Type header that getBlobUrl does not set.
			  Map<String, String> paramMap = new HashMap<String, String>();
			  paramMap.put("blobheadername1", "Content-Type");
			  paramMap.put("blobheadervalue1", "image/png");
			  paramMap.put("blobheadername2", "MDT-Type");
			  paramMap.put("blobheadervalue2","abinary; charset=UTF-8");
			  paramMap.put("satellite", "true");
			  paramMap.put("blobnocache", "false");
			  DeviceService srv = ServiceLocator.getService("DeviceService", DeviceService.class);
			  // Rows whose user agent resolves to no device are skipped. device and
			  // deviceCapabilities are reassigned before use, so each bean gets its own row's
			  // capabilities.
			  device = srv.getDevice(skinList.getValue(COL_SKINS_USERAGENT), ics);
			  if(null != device) {
				  deviceCapabilities = device.getDeviceCapabilities();
				  paramMap.put("parentid", "asset-" + skinList.getValue(COL_SKINS_ID) + ":" + ASSETTYPE_DEVICEIMAGE);
				  
			      String blobURL = BlobUtil.getBlobUrl(ics, ASSETTYPE_DEVICEIMAGE, COL_SKINS_ID, COL_SKINS_URLIMAGE, skinList.getValue(COL_SKINS_ID), paramMap);
			      blobURL = blobURL + "&ssbinary=true"; 
				  // Width, height and the offsets are parsed as integers, dual_orientation as a
				  // boolean, and missing physical sizes default to 0.
				  result.add(new SkinInfoBean(Long.parseLong(skinList.getValue(COL_SKINS_ID)), skinList.getValue(COL_SKINS_NAME), skinList.getValue(COL_SKINS_DESCRIPTION), deviceGroup.Get(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX), 
								  blobURL, Integer.parseInt(skinList.getValue(COL_SKINS_WIDTH)), Integer.parseInt(skinList.getValue(COL_SKINS_HEIGHT)), Integer.parseInt(skinList.getValue(COL_SKINS_LEFTOFFSET)), Integer.parseInt(skinList.getValue(COL_SKINS_TOPOFFSET)), 
								  Boolean.parseBoolean(deviceCapabilities.getCapability("dual_orientation")), Integer.parseInt(deviceCapabilities.getCapability("physical_screen_width") != null ? deviceCapabilities.getCapability("physical_screen_width") : MobilityUtils.DEFAULT_SCREEN_HEIGHT_WIDTH), 
								  Integer.parseInt(deviceCapabilities.getCapability("physical_screen_height") != null ? deviceCapabilities.getCapability("physical_screen_height") : MobilityUtils.DEFAULT_SCREEN_HEIGHT_WIDTH)));
			  }
		  }
	  }
	  return result;
  }

  /**
   * This function returns the Skins for given SitePlan.
   * 
   * @param ics
   * @param lSiteplanId
   * @return
   * @throws AssetAccessException 
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   */
  public final static List<SkinInfoBean> getSkinsForSiteplan(ICS ics, Long lSiteplanId) throws AssetAccessException, NumberFormatException, NoSuchFieldException {

	  final List<SkinInfoBean> result = new ArrayList<SkinInfoBean>();

		  // Skins are appended group by group in priority and name order; a null siteplan id
		  // collects the skins of every active group.
		  List<DeviceGroupBean> deviceGroupList = getDeviceGroupsForSiteplan(ics, lSiteplanId);
		  for(int i = 0; i < deviceGroupList.size(); i ++) {
			  // Each group costs one DeviceGroup load and one skin query in
			  // getSkinsForDeviceGroup.
			  result.addAll(getSkinsForDeviceGroup(ics, Long.valueOf(deviceGroupList.get(i).getId())));
		  }

	  return result;
  }

  public final static List<SkinInfoBean> getSkinsForSite(ICS ics) throws AssetAccessException, NumberFormatException, NoSuchFieldException {

	  final List<SkinInfoBean> result = new ArrayList<SkinInfoBean>();
	  // Lists the DeviceGroup assets of the publication in the session variable pubid, which must
	  // be numeric, with no extra filters.
	  final IList deviceGroupList = Asset.List(ics, new FTValList(), null, ASSETTYPE_DEVICEGROUP,
			  Long.parseLong(ics.GetSSVar("pubid")));

	  if (null != deviceGroupList && deviceGroupList.hasData()) {
		  for (int i = 1; i <= deviceGroupList.numRows(); i++) {
			  deviceGroupList.moveTo(i);
			  result.addAll(getSkinsForDeviceGroup(ics, Long.parseLong(deviceGroupList.getValue("id"))));
		  }
	  }
	  return result;
  }

  /**
   * This method returns the pre-configured (by configuration file) implementation of
   * {@link AssetDataManager}
   * 
   * @return {@link AssetDataManager}
   */
  private final static AssetDataManager _getAssetDataManager() {

	  // The manager is looked up from the current session on every call and never held in a field.
	  final Session ses = SessionFactory.getSession();
	  return (AssetDataManager) ses.getManager(AssetDataManager.class.getName());
  }

  /**
   * This method returns the serialized string of the property values of a list of info objects.
   * 
   * @param infoObjList
   * @param property
   * @param delimiter
   * @param boundaryChar
   * @return {@link String}
   * @throws NoSuchMethodException
   */
  public final static String getPropertyValues(List<?> infoObjList, String property, char delimiter, char boundaryChar)
		  throws NoSuchMethodException {

	  Method m = null;
	  // The getter name comes from upper-casing the first letter, e.g. "deviceGroupSuffix" becomes
	  // "getDeviceGroupSuffix"; the property must be non-empty or substring throws.
	  String methodName = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);

	  StringBuffer serializedString = new StringBuffer();

	  for (Object infoObj : infoObjList) {
		  // The getter is looked up on each object's own class, so mixed types work while each has
		  // a public no-argument getter. A missing getter throws NoSuchMethodException out of the
		  // method, while a failed invoke is logged and that element is skipped.
		  m = infoObj.getClass().getMethod(methodName);
		  try {
			  // Values a and b with delimiter ',' and boundary '"' build "\"a\",\"b\",", a null
			  // value is written as the text "null", and an empty list leaves the buffer empty.
			  serializedString.append(boundaryChar).append(m.invoke(infoObj)).append(boundaryChar).append(delimiter);
		  } catch (Exception e) {
			  MOBILITY_LOGGER.error("Failed to execute the method: '" + methodName + "' from the object: " + infoObj);
			  MOBILITY_LOGGER.error(e);
		  }
	  }
	  if (serializedString.length() > 0) {
		  // Drops the delimiter after the last element, so the example becomes "\"a\",\"b\"".
		  serializedString.deleteCharAt(serializedString.length() - 1);
	  }
	  return serializedString.toString();
  }

  /**
   * This method returns the serialized string of the property values of a list of info objects.
   * 
   * @param infoObjList
   * @param property
   * @return {@link String}
   * @throws NoSuchMethodException
   */
  public final static String getPropertyValues(List<?> infoObjList, String property) throws NoSuchMethodException {
	  return getPropertyValues(infoObjList, property, ',', '\"');
  }

  /**
   * This function returns the FiveColumnStringList which contains the list of templates, which should
   * be displayed for given Asset.
   * Original Templates should be the templates for some device group.
   * 
   * @param listOfTemplates - the templates for all the device group.
   * @param assetType
   * @param assetId
   * @return
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   * @throws AssetAccessException 
   */
  public final static IList getTemplates(ICS ics, IList listOfTemplates, String assetType, String assetId) throws NumberFormatException, AssetAccessException, NoSuchFieldException {
    // Each template is kept only when its name equals its own base name. With "Article" and
    // "Article_Mobile" in the list and a group suffix "Mobile", only "Article" stays;
    // "Promo_Mobile" stays when there is no "Promo" in the list. The groups include inactive ones.
    List<TemplateData> listOfTemplateData = _createTemplateData(listOfTemplates);
    List<TemplateData> filteredTemplateData = new ArrayList<TemplateData>();
    List<DeviceGroupBean> allDeviceGroups = _getAllDeviceGroups(ics);
    for (TemplateData td : listOfTemplateData) {
      if(td.getTname().equals(_getBaseTemplateNameFromList(ics, td.getTname(), allDeviceGroups, listOfTemplateData))) {
        filteredTemplateData.add(td);
      }
    }
    // The kept templates go into a new five-column list; the incoming IList is not changed.
    return _createTemplateIList(filteredTemplateData, listOfTemplates);
  }
  
/**
 * This function returns the FiveColumnStringList which contains the list of templates, which should
 * be displayed for given Asset.
 * Original Templates should be the templates for some device group.
 * 
 * @param listOfTemplates - the templates for all the device group.
 * @param assetType
 * @param assetId
 * @return
 * @throws AssetAccessException 
 * @throws ArrayIndexOutOfBoundsException 
 * @throws NoSuchFieldException 
 */
  private final static IList getTemplates2(ICS ics, IList listOfTemplates, String assetType, String assetId) throws AssetAccessException, ArrayIndexOutOfBoundsException, NoSuchFieldException {

    // The asset id must be numeric. If the asset is not a Page that sits under a SitePlan, the
    // incoming list is returned as is.
    final SitePlanAsset spa = getSiteplanForAsset(ics, assetType, Long.parseLong(assetId));
    if (null == spa) {
      return listOfTemplates;
    }
    
    List<TemplateData> listOfTemplateData = _createTemplateData(listOfTemplates);
    List<TemplateData> filteredTemplateData = new ArrayList<TemplateData>();
    List<TemplateData> removedBaseTemplates = null;
    List<DeviceGroupBean> deviceGroupsOfSiteplan = getDeviceGroupsForSiteplan(ics, spa.GetObjectId());
    List<DeviceGroupBean> allDeviceGroups = getDeviceGroups(ics);
    
    // Steps in order: move the templates that carry a suffix of this siteplan's groups into the
    // result; pull their base templates out of the remainder; add back the leftovers that are
    // their own base; then sort.
    _addSiteplanTemplates(ics, deviceGroupsOfSiteplan, filteredTemplateData, listOfTemplateData);
    removedBaseTemplates = _removeBaseTemplatesOfList(ics, allDeviceGroups, filteredTemplateData, listOfTemplateData);
    _addBaseTemplatesOfLeftOver(ics, allDeviceGroups, filteredTemplateData, removedBaseTemplates, listOfTemplateData);
    _sortAndRemoveDuplicateTemplates(filteredTemplateData);
    return _createTemplateIList(filteredTemplateData, listOfTemplates);
    }

  public final static List<TemplateBean> getTemplates(List<TemplateBean> currentTemplates, String deviceGroupSuffix, String publicationId) throws AssetAccessException {

	  List<TemplateBean> tmplBeans = new ArrayList<TemplateBean>();
	  
	  // Groups come from the asset data API and include inactive ones; a group without a suffix
	  // has the suffix text "null".
	  List<DeviceGroupBean> deviceGroups = _getDeviceGroups();
	  // Keeps only the templates that are their own base name, as in getTemplates(ICS, IList,
	  // ...).
	  for(TemplateBean tb : currentTemplates) {
		  if(tb.getTname().equals(_getBaseTemplateNameFromList(tb.getTname(), currentTemplates, deviceGroups))) {
			  tmplBeans.add(tb);
		  }
	  }
	  
	  TemplateBean deviceGroupSpecificTemplate = null;
	  
	  // For each kept base template, the "<tname>_<suffix>" variant is looked up among all current
	  // templates, and its thumbnail is copied onto the base bean. This changes the bean objects
	  // from currentTemplates in place.
	  for(TemplateBean tb : tmplBeans) {
	      // lookup templates with devicegroupsuffix (e.g plImgTmpl_PHONEANDIPAD)
		  deviceGroupSpecificTemplate = _getTemplateWithName(tb.getTname() + "_" + deviceGroupSuffix, currentTemplates);
		  if(null != deviceGroupSpecificTemplate) {
			  tb.setThumbnailUrl(deviceGroupSpecificTemplate.getThumbnailUrl());
		  }
	  }

	  return tmplBeans;
  }
  
  /**
   * The first group whose non-empty suffix ends the name after "_" decides the base name, so group
   * order matters when suffixes overlap. The base is returned only if a template with exactly that
   * name is in currentTemplates; otherwise the name comes back unchanged.
   */
  private final static String _getBaseTemplateNameFromList(String templateName, List<TemplateBean> currentTemplates, List<DeviceGroupBean> deviceGroups) {
	  String baseTemplateName = "";
	  boolean isSuffixDeviceGroup = false;
	  for(DeviceGroupBean dgb : deviceGroups) {
		  // Empty suffixes are skipped, since "_" plus "" would match every name ending in an
		  // underscore.
		  if(templateName.endsWith(MobilityUtils.TEMPLATE_SEPARATOR + dgb.getDeviceGroupSuffix()) && !"".equalsIgnoreCase(dgb.getDeviceGroupSuffix())) {
			  baseTemplateName = templateName.substring(0, templateName.lastIndexOf(MobilityUtils.TEMPLATE_SEPARATOR + dgb.getDeviceGroupSuffix()));
			  isSuffixDeviceGroup = true;
			  break;
		  }
	  }
	  if(isSuffixDeviceGroup) {
		  for(TemplateBean tb : currentTemplates) {
			  if(tb.getTname().equals(baseTemplateName)) {
				  return baseTemplateName;
			  }
		  }
	  }
	  return templateName;
  }

/**
 * Exact, case-sensitive match; returns the first template with that name, or null.
 */
private final static TemplateBean _getTemplateWithName(String templateName, List<TemplateBean> templates) {
	  for(TemplateBean tb : templates) {
		  if(templateName.equals(tb.getTname())) {
			  return tb;
		  }
	  }
	  return null;
  }
  
  /**
   * Reads rows starting at 1 until moveToRow returns false; each row needs id, name, tname,
   * description and category, or NoSuchFieldException is thrown.
   */
  private final static List<TemplateData> _createTemplateData(IList listOfTemplates) throws NoSuchFieldException {
    int i = 1;
    List<TemplateData> listOfTemplateData = new ArrayList<TemplateData>();
    while(listOfTemplates.moveToRow(3, i++)) {
      listOfTemplateData.add(new TemplateData(listOfTemplates.getValue("id"), listOfTemplates.getValue("name"), listOfTemplates.getValue("tname"), listOfTemplates.getValue("description"), listOfTemplates.getValue("category")));
    }
    return listOfTemplateData;
  }
  
  /**
   * The pattern looks like ".*_Mobile$|.*_Tablet$" and matches() must cover the whole tname.
   * Matching templates move from listOfTemplateData into filteredTemplateData, and i-- keeps the
   * index on the element that shifts into the removed slot. An empty group list gives an empty
   * pattern, which matches only an empty name.
   */
  private final static void _addSiteplanTemplates(ICS ics, List<DeviceGroupBean> deviceGroupsOfSiteplan, List<TemplateData> filteredTemplateData, List<TemplateData> listOfTemplateData) throws AssetAccessException {
    String acceptedDeviceGroupRegex = _createDeviceGroupRegex(deviceGroupsOfSiteplan);
    Pattern acceptedDeviceGroupPattern = Pattern.compile(acceptedDeviceGroupRegex);
    Matcher acceptedDeviceGroupMatcher = null;
    for (int i = 0; i < listOfTemplateData.size(); i++) {
      acceptedDeviceGroupMatcher = acceptedDeviceGroupPattern.matcher(listOfTemplateData.get(i).getTname());
      if(acceptedDeviceGroupMatcher.matches()) {
        filteredTemplateData.add(listOfTemplateData.get(i));
        listOfTemplateData.remove(i--);
      }
    }
  }
  
  /**
   * Builds an alternation such as "^Article$|^Promo$" from the base names of the templates already
   * kept. Every remaining template whose own base name matches is removed and returned, so both
   * base templates and their other variants leave the remainder.
   */
  private final static List<TemplateData> _removeBaseTemplatesOfList(ICS ics, List<DeviceGroupBean> allDeviceGroups, List<TemplateData> filteredTemplateData, List<TemplateData> listOfTemplateData) throws AssetAccessException {
    StringBuffer baseTemplatesRegex = new StringBuffer();
    List<TemplateData> removedBaseTemplates = new ArrayList<TemplateData>();
    for (TemplateData td : filteredTemplateData) {
      baseTemplatesRegex.append("^").append(_getBaseTemplateNameFromList(ics, td.getTname(), allDeviceGroups, listOfTemplateData)).append("$|");
    }
    if (baseTemplatesRegex.length() > 0) {
      baseTemplatesRegex.deleteCharAt(baseTemplatesRegex.length() - 1);
    }
    Pattern baseTemplatesRegexPattern = Pattern.compile(baseTemplatesRegex.toString());
    Matcher baseTemplatesRegexMatcher = null;
    for(int i = 0; i < listOfTemplateData.size(); i++) {
      baseTemplatesRegexMatcher = baseTemplatesRegexPattern.matcher(_getBaseTemplateNameFromList(ics, listOfTemplateData.get(i).getTname(), allDeviceGroups, listOfTemplateData));
      if(baseTemplatesRegexMatcher.matches()) {
        removedBaseTemplates.add(listOfTemplateData.remove(i--));
      }
    }
    return removedBaseTemplates;
  }
  
  /**
   * For groups with suffixes Mobile and Tablet this returns ".*_Mobile$|.*_Tablet$"; the trailing
   * "|" is deleted so the last alternative is not empty.
   */
  private final static String _createDeviceGroupRegex(List<DeviceGroupBean> deviceGroups) {
    StringBuffer acceptedDeviceGroupRegex = new StringBuffer();
    for(DeviceGroupBean dgb : deviceGroups) {
      acceptedDeviceGroupRegex.append(".*").append(MobilityUtils.TEMPLATE_SEPARATOR).append(dgb.getDeviceGroupSuffix()).append("$|");
    }
    if (acceptedDeviceGroupRegex.length() > 0) {
      acceptedDeviceGroupRegex.deleteCharAt(acceptedDeviceGroupRegex.length() - 1);
    }
    return acceptedDeviceGroupRegex.toString();
  }
  
  /**
   * Base names are checked against the remainder plus the removed templates, so a variant whose
   * base was removed earlier is still seen as a variant and left out. Only the remainder is
   * scanned, so removed templates are never added back.
   */
  private final static void _addBaseTemplatesOfLeftOver(ICS ics, List<DeviceGroupBean> allDeviceGroups, List<TemplateData> filteredTemplateData, List<TemplateData> removedBaseTemplates, List<TemplateData> listOfTemplateData) throws AssetAccessException {
    List<TemplateData> leftOverTemplates = new ArrayList<TemplateData>();
    leftOverTemplates.addAll(listOfTemplateData);
    leftOverTemplates.addAll(removedBaseTemplates);
    for (TemplateData td : listOfTemplateData) {
      if(td.getTname().equals(_getBaseTemplateNameFromList(ics, td.getTname(), allDeviceGroups, leftOverTemplates))) {
        filteredTemplateData.add(td);
      }
    }
  }
  
  /**
   * Sorts in place by TemplateData's natural ordering; the list keeps all its entries.
   */
  private final static void _sortAndRemoveDuplicateTemplates(List<TemplateData> filteredTemplates) {
     Collections.sort(filteredTemplates);
  }

  
  /**
   * Same rule as the TemplateBean overload: the first group with a non-empty suffix ending the
   * name sets the candidate base, which is used only if a template with exactly that tname exists
   * in the given list.
   */
  private final static String _getBaseTemplateNameFromList(ICS ics,String templateName, List<DeviceGroupBean> allDeviceGroups, List<TemplateData> listOfTemplateData) {
    String baseTemplateName = null;
    for (DeviceGroupBean dgb : allDeviceGroups) {
      
      if (templateName.endsWith(MobilityUtils.TEMPLATE_SEPARATOR + dgb.getDeviceGroupSuffix()) && !"".equalsIgnoreCase(dgb.getDeviceGroupSuffix())) {
        baseTemplateName = templateName.substring(0, templateName.lastIndexOf(MobilityUtils.TEMPLATE_SEPARATOR + dgb.getDeviceGroupSuffix()));
        break;
      }
    }
    if (null != baseTemplateName) {
      for (TemplateData td : listOfTemplateData) {
        if(baseTemplateName.equals(td.getTname())) {
          templateName = baseTemplateName;
          break;
        }
      }
    }
    return templateName;
  }

  /**
   * Rows are numbered from 0 here, and the column order is name, tname, category, id, description.
   */
  private final static IList _createTemplateIList(List<TemplateData> filteredTemplates, IList listOfTemplates) {
    FiveColumnStringList fcsl = new FiveColumnStringList(filteredTemplates.size(), "name", "tname", "category", "id", "description"); 
    for (int i = 0; i < filteredTemplates.size(); i++) {
      TemplateData td = filteredTemplates.get(i);
      fcsl.setRow(i, td.getName(), td.getTname(), td.getCategory(), td.getId(), td.getDescription());
    }
    return fcsl;
  }

  public static String getDefaultdeviceGroupId(ICS ics) {
	  // A cached id short-circuits everything, including the null check on ics; a null ics with
	  // nothing cached returns null.
	  if(null != DEFAULT_DEVICEGROUP_ID) {
		  return DEFAULT_DEVICEGROUP_ID;
	  }

	  if(ics == null) {
		  return null;
	  }

	  // Looks up the non-void group named Desktop.
	  String sql = "Select id from "+ ASSETTYPE_DEVICEGROUP + " where name = '" + MobilityUtils.DEFAULT_DEVICEGROUP_NAME + "' and status != 'VO'";
	  IList idList = ics.SQL(MobilityUtils.ASSETTYPE_DEVICEGROUP, sql,"idList",-1,true, true, new StringBuffer());
	  if (null != idList && idList.hasData()) {
		  int i = 1;
		  // All rows are visited, so with several matches the id from the last row is cached; a
		  // missing id column is ignored. With no match the cache stays null and the next call
		  // queries again.
		  while (idList.moveTo(i++)) {
			  try {
				  DEFAULT_DEVICEGROUP_ID = idList.getValue("id");
			  } catch (NoSuchFieldException e) {
			  }
		  }
	  }

	  return DEFAULT_DEVICEGROUP_ID;

  }

  /**
   * Builds a new list on every call, so callers may change it freely.
   */
  public static List<String> getMobilityAssetTypes() {
	  List<String> assetTypes = new ArrayList<String>();
	  assetTypes.add(ASSETTYPE_DEVICEGROUP);
	  assetTypes.add(ASSETTYPE_DEVICEIMAGE);
	  assetTypes.add(ASSETTYPE_SITEPLAN);
	  return assetTypes;
  }

  public static boolean addDefaultSitePlanForSite(ICS ics,Long primarypubid) throws DataException {
	  // Returns false without creating anything when either argument is null.
	  if(ics == null || primarypubid == null) {
		  return false;
	  }
	  // primarypubid must be set before _getDefaultSitePlanId and _getDefaultSitePlanUID run,
	  // because both prefer it over the session's pubid.
	  ics.SetVar("primarypubid", String.valueOf(primarypubid));
	  //create default siteplan
	  SitePlanAsset asset = (SitePlanAsset)SitePlanAsset.Create(ics, ASSETTYPE_SITEPLAN);
	  asset.Set("name", DEFAULT_SITEPLAN_NAME);
	  asset.Set("description", DEFAULT_SITEPLAN_NAME);
	  asset.Set("category", DEFAULT_SITEPLAN_CATEGORY);
	  // The siteplan id is derived from the publication id by _getDefaultSitePlanId and is also
	  // used as the site node's nid.
	  String defaultSitePlanId = _getDefaultSitePlanId(ics);
	  
	  asset.Set("id", defaultSitePlanId);
	  // The uid has the form "Default:SitePlan:<publication name>".
	  asset.Set("fw_uid", _getDefaultSitePlanUID(ics, DEFAULT_SITEPLAN_NAME));
	  asset.GetSiteNode().Set("nid", defaultSitePlanId);	  
	  String defaultDeviceGroupId = MobilityUtils.getDefaultdeviceGroupId(ics);
	  // The Desktop group is linked only when its id could be found.
	  if(Utilities.goodString(defaultDeviceGroupId)){
		  asset.Set(ATTR_SITEPLAN_DEVICEGROUPS, defaultDeviceGroupId);
	  }

	  int result = asset.Save(ics);
	  // true only when Save returns 0.
	  return (result == 0) ? true : false;

  }

  public static Device getDevice(ICS ics){
	  // Resolves the device for the current request, unlike the other lookups here, which resolve
	  // a stored user agent.
	  DeviceService srv = ServiceLocator.getService("DeviceService", DeviceService.class);
	  return srv.getDevice(ics);
  }

  public static void validateXMLStr(String xmlString, ClassPathResource schemaSource) throws Exception {
	  // Does nothing when the XML string is rejected by goodString or no schema is given.
	  if(Utilities.goodString(xmlString) && schemaSource != null) {
		  final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
		  final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
		  final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  // The JAXP schema language property makes the validating parser check against W3C XML
		  // Schema instead of a DTD; the schema is supplied as an InputStream.
		  factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		  final InputStream schemaStream = schemaSource.getInputStream();
		  try {
		  factory.setAttribute(JAXP_SCHEMA_SOURCE, schemaStream);
		  factory.setNamespaceAware(true);
		  factory.setValidating(true);
		  // do not resolve external entities of the validated document
		  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  DocumentBuilder docBuilder = factory.newDocumentBuilder();
	      // Warnings are only logged at debug level; errors and fatal errors are rethrown, so
	      // parse stops with a SAXParseException at the first violation.
	      docBuilder.setErrorHandler(new ErrorHandler() {

	          public void warning(SAXParseException exception) throws SAXException {
	              MOBILITY_LOGGER.debug("Warning while parsing XML: " + exception.getMessage());
	          }

	          public void fatalError(SAXParseException exception) throws SAXException {
	              throw exception;
	          }

	          public void error(SAXParseException exception) throws SAXException {
	              throw exception;
	             
	          }
	      });
	      // The string is encoded as UTF-8 before parsing.
	      InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
	      docBuilder.parse(in);
		  } catch (Exception e) {
			  throw e;
		  } finally {
			  // The schema stream is closed whether parsing succeeds or fails.
			  schemaStream.close();
		  }

	  }
  }

  /**
   * This function returns all DeviceGroups which are not voided.
   * 
   * @param ics
   * @return - Collection of the {@link DeviceGroupBean}.
   * @throws AssetAccessException 
   * @throws NoSuchFieldException 
   * @throws NumberFormatException 
   */
public final static List<DeviceGroupBean> _getAllDeviceGroups(ICS ics) throws AssetAccessException, NumberFormatException, NoSuchFieldException {

	  // Like the four-argument _getDeviceGroupsForSiteplan but with no active filter and no
	  // siteplan filter: all non-void groups, ordered by priority and name.
	  final List<DeviceGroupBean> deviceGroupList = new ArrayList<DeviceGroupBean>();

	  StringBuffer SQL_SELECT_DEVICEGROUPS = new StringBuffer("").append("SELECT * FROM ").append(
			  ASSETTYPE_DEVICEGROUP).append(" WHERE").append(
					  " " + ATTR_SITEPLAN_STATUS + " " + OpTypeEnum.NOT_EQUALS.toString() + " '"
							  + AssetBean.Status.VOID.getCode() + "'");

	  SQL_SELECT_DEVICEGROUPS = SQL_SELECT_DEVICEGROUPS.append(" ORDER BY " + ATTR_DEVICEGROUP_PRIORITY
			  + ", " + ATTR_DEVICEGROUP_NAME);

	  final StringBuffer errStr = new StringBuffer();
	  final IList deviceGroupsList = ics.SQL(ASSETTYPE_DEVICEGROUP, SQL_SELECT_DEVICEGROUPS.toString(),
			  "deviceGroupsList", -1, true, errStr);

	  if (null != deviceGroupsList && deviceGroupsList.hasData()) {
		  for (int i = 1; i <= deviceGroupsList.numRows(); i++) {
			  deviceGroupsList.moveTo(i);
			  deviceGroupList.add(new DeviceGroupBean(Long.parseLong(deviceGroupsList
					  .getValue(ATTR_DEVICEGROUP_ID)), deviceGroupsList.getValue(ATTR_DEVICEGROUP_NAME),
					  deviceGroupsList.getValue(ATTR_DEVICEGROUP_DESCRIPTION), deviceGroupsList
					  .getValue(ATTR_DEVICEGROUP_DEVICEGROUPSUFFIX)));
		  }
	  }
	  return deviceGroupList;
  }

public void relinkDeviceImage(ICS ics)  {
	// With no ICS given, relinkDeviceImage() creates its own CS instance.
	if(ics != null) {
		relinkDeviceImages(ics);
	}
	else {
		relinkDeviceImage();
	}
}
public void relinkDeviceImage() {
         // Any failure, whether creating the CS or while relinking, is logged and not propagated.
         try {
        	 ICS ics = Factory.newCS();
     		 relinkDeviceImages(ics);
         }
         catch(Exception e){
        	 MOBILITY_LOGGER.error("  Error creating ICS ", e);
         }
}
   // reLink the device images.
public static void relinkDeviceImages(ICS ics) {
	// The Desktop image and disabled or void images are never relinked.
	String deviceImageSQL = "select id, useragent, ownerid FROM Device"
	+ " WHERE "
	+ " enabled = 'Y'" + " AND status != 'VO'" + " AND name != 'Desktop'";
	String idQuery = "select id from DeviceGroup where name=?";
	PreparedStmt stmt = new PreparedStmt(deviceImageSQL, Arrays.asList("Device"));
	StatementParam param = stmt.newParam();
	IList deviceImages = ics.SQL(stmt, param, true);
	if (null != deviceImages && deviceImages.hasData()) {
	for (int i = 1; i <= deviceImages.numRows(); i++) {
		deviceImages.moveTo(i);
		try {
			String userAgent = deviceImages.getValue("useragent");
			String oldOwnerid = deviceImages.getValue("ownerid");
			// The default target is the Desktop group, used when the user agent is empty,
			// unresolved or has no group.
			String newOwnerid = getDefaultdeviceGroupId(ics);
			String matchedGroup = DEFAULT_DEVICEGROUP_NAME;
			// For example, an image owned by group 5 whose user agent maps to a group named
			// "Tablet" with id 7 gets ownerid 7; an unresolved agent moves it to the Desktop
			// group's id.
			if(Utilities.goodString(userAgent)) {
			  DeviceService srv = ServiceLocator.getService("DeviceService", DeviceService.class);
			  Device device = srv.getDevice(userAgent, ics);
			  if(device != null) {
			    com.ralbevex.cs.core.mobility.device.DeviceGroup group = device.getDeviceGroup();
			    if (group != null) {
			      matchedGroup= group.getName();
			      // stmt and param are reused for the group-id lookup; the image rows were already
			      // fetched, so the outer loop is not affected.
			      stmt = new PreparedStmt(idQuery, Arrays.asList("DeviceGroup"));
			      stmt.setElement(0, "DeviceGroup", "name");
			      param = stmt.newParam();
			      param.setString(0, matchedGroup);
			      // Only the first row is used if several groups share the name.
			      IList results = ics.SQL(stmt, param, true);
			      if (null != results && results.hasData()) {
			        results.moveTo(1);
			        newOwnerid = results.getValue("id");
			      }
			     }
			  }
			}
			// Relink only when the matching device group differs from the current owner.
			if(Utilities.goodString(newOwnerid) && !newOwnerid.equals(oldOwnerid)) {
				String assetid = deviceImages.getValue("id");
				DeviceImage image = (DeviceImage) DeviceImage.Load(ics, Long.valueOf(Long.parseLong(assetid)),
						Integer.valueOf(-1), false, "Device", Integer.valueOf(-1), 1);
				image.Set("ownerid", newOwnerid);
				// matchedGroup and matchedGroupId exist as ICS variables only while Save runs,
				// then are removed.
				ics.SetVar("matchedGroup", matchedGroup);
				ics.SetVar("matchedGroupId", newOwnerid);
				image.Save(ics, false);
				ics.RemoveVar("matchedGroup");
				ics.RemoveVar("matchedGroupId");
				matchedGroup = DEFAULT_DEVICEGROUP_NAME;
				newOwnerid = getDefaultdeviceGroupId(ics);
			}
		} catch (NoSuchFieldException e) {}
		}
	  }
  }
public static void flushDeviceGroupCaches(ICS ics) {
	// Group caches and the device object cache are cleared before the relink runs; the pages with
	// id DEVICE_DETECTION are then flushed from the CS and SS engines.
	DeviceGroupCacheFlusher flusher = new DeviceGroupCacheFlusher();
	flusher.flushDeviceGroups(ics);
	DeviceCacheOverObjectCache.clear();
	relinkDeviceImages(ics);
    CacheManager cm = new CacheManager(ics);
    List<String> ids = new ArrayList<String>();
    ids.add("DEVICE_DETECTION");
    cm.setPagesByID(ics, ids.toArray(new String[]{}));
    cm.flushCSEngine(ics, 2);
    cm.flushSSEngines(ics);
    // With EHCache in use, an invalidation for DEVICE_DETECTION is also recorded with the current
    // time.
    if(CacheHelper.USEEHCACHE) {
        InvalidationData data = new InvalidationData(Arrays.asList(
                new String[] {"DEVICE_DETECTION"}),
                System.currentTimeMillis());
        EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
        invalidationMemory.addInvalidations(data);
    }
	
}

/**
 * statusCode values run from 0 to 4, and only ANOTHER_PROCESS_IN_PROGRESS carries a locale message
 * key.
 */
public static enum PasteSiteNavigationState {
	SUCCESS(0, ""), FAIL(1, ""), ANOTHER_PROCESS_IN_PROGRESS(2,
			"UI/UC1/JS/PasteSiteNavigationAlreadyRunning"), BAD_INPUT_PARAMETERS(
			3, ""), LOGGING_DEPENDENCIES_FAIL(4, "");

	public int statusCode;
	public String localeMessageKey;

	PasteSiteNavigationState(int statusCode, String localeMessageKey) {
		this.statusCode = statusCode;
		this.localeMessageKey = localeMessageKey;
	}
}

/**
 * Device column names; PORTRAIT_IMAGE has the same value as COL_SKINS_URLIMAGE.
 */
public static interface DeviceImageFields {
	public static final String ID="id";
	public static final String MANUFACTURER="manufacturer";
	public static final String PIXELRATIO="pixelratio";
	public static final String PORTRAIT_IMAGE = "urlimage";
	public static final String THUMBNAIL_IMAGE="urlthumbnailimage";	
}

public static boolean garbageValue(String data) {
	// Returns true for null and for any string that trims to empty; every other string returns
	// false.
	if (data == null || data.trim().length() == 0) {
		return true;
	}
	String temp = data.trim();
	if ("\n".equals(temp) || "\r".equals(temp)) {
		return true;
	}
	return false;
}
public static final PasteSiteNavigationState pasteSiteNavigation(
		final ICS ics, final String srcAssetType, final String srcId,
		final String destinationAssetType, final String destinationId) {

	/*
	 * The lock makes sure this method does not run twice at the same time
	 * for the same destination, e.g. when the same destination is pasted
	 * consecutively from two browser windows.
	 */
	String fileNameOfLock = destinationAssetType + destinationId;
	int fileLockStatus = ftFileLock.lockFileName(fileNameOfLock,true);

	// Only status 1 is treated as acquiring the lock; any other status returns
	// ANOTHER_PROCESS_IN_PROGRESS without pasting.
	if (fileLockStatus == 1) {
		try {

			/*
			 * The paste runs inside a transaction block; any error is
			 * reported as FAIL.
			 */
			final PasteSiteNavigationState[] retValue = new PasteSiteNavigationState[1];
			TransactionBlock block = TransactionBlockFct.newTransactionBlock();
			block.add(new TransactionUnit() {
				public void execute() throws TransactionAbortException {
					retValue[0] = _pasteSiteNavigation(ics, srcAssetType,
							srcId, destinationAssetType, destinationId);
				}
			});
			// Any exception from the block, including TransactionAbortException, is logged and
			// reported as FAIL.
			block.execute();
			return retValue[0];

		} catch(Exception e) {
			MOBILITY_LOGGER.error(e);
			return PasteSiteNavigationState.FAIL;
		} finally {
			// The lock is released on every path once it has been taken.
			ftFileLock.lockFileName(fileNameOfLock,false);
		}
	} else {
		MOBILITY_LOGGER.info("Another Paste Site Navigation is already in progress. Infromation => srcAssetType: "
				+ srcAssetType
				+ ", "
				+ "srcId: "
				+ srcId
				+ ", "
				+ "destinationAssetType: "
				+ destinationAssetType
				+ ", "
				+ "destinationId: " + destinationId);
		return PasteSiteNavigationState.ANOTHER_PROCESS_IN_PROGRESS;
	}
}

private final static PasteSiteNavigationState _pasteSiteNavigation(ICS ics,
		String srcAssetType, String srcId, String destinationAssetType,
		String destinationId) {


	PasteSiteNavigationState result = PasteSiteNavigationState.SUCCESS;
	// destinationAssetType is not checked here; a missing source id, source type or destination id
	// gives BAD_INPUT_PARAMETERS.
	if (Utilities.goodString(srcId) && Utilities.goodString(srcAssetType)
			&& Utilities.goodString(destinationId)) {

		final AssetData srcAssetData = getAttributesOfAsset(
				Long.parseLong(srcId), srcAssetType, "name");
		// The copy keeps the source's name. If reading or copying fails, the helpers return null,
		// the dereference that follows throws, and pasteSiteNavigation reports FAIL.
		final AssetData copiedSrcAssetData = _createCopy(ics, new AssetIdImpl(
				srcAssetType, Long.parseLong(srcId)), (String) srcAssetData
				.getAttributeData("name").getData());

		final SitePlanNode srcNode = _getSitePlanNode(ics, srcAssetType,
				Long.parseLong(srcId));
		final SitePlanNode copiedSrcNode = _getSitePlanNode(ics,
				copiedSrcAssetData.getAssetId().getType(), copiedSrcAssetData
						.getAssetId().getId());

		// Maps each original asset id to its copy's id, seeded with the source, so each child's
		// copied parent can be found.
		final Hashtable<Long, Long> mapOfExistingToCopiedIds = new Hashtable<Long, Long>();
		mapOfExistingToCopiedIds.put(Long.parseLong(srcId),
				copiedSrcAssetData.getAssetId().getId());

		// Collects the pages below the source node down to MAX_CHILDREN_PROCESSED levels; each
		// entry provides Id and AssetType.
		Vector<FTValList> srcChildrenList = _getChildrenOfNode(ics, srcNode,
				MobilityUtils.MAX_CHILDREN_PROCESSED);
		for (FTValList valList : srcChildrenList) {
			String Id = valList.getValString("Id");
			String AssetType = valList.getValString("AssetType");
			AssetData currentAssetData = getAttributesOfAsset(Long
					.parseLong(Id), AssetType, "name");
			AssetData copiedAssetData = _createCopy(ics, new AssetIdImpl(
					AssetType, Long.parseLong(Id)), (String) currentAssetData
					.getAttributeData("name").getData());
			mapOfExistingToCopiedIds.put(Long.parseLong(Id), copiedAssetData
					.getAssetId().getId());
			SitePlanNode currentNode = _getSitePlanNode(ics, AssetType, Long
					.parseLong(Id));
			SitePlanNode currentParentNode = (SitePlanNode) SitePlanNode.Load(
					ics, currentNode.GetParentId());
			// The parent's copy must already exist in the map, so the loop depends on ListPages
			// returning parents before their children.
			Long copiedParentNodeId = mapOfExistingToCopiedIds
					.get(currentParentNode.GetObjectId());
			// Copied parents are looked up as Page nodes.
			SitePlanNode copiedParentNode = _getSitePlanNode(ics,
					"Page", copiedParentNodeId);
			SitePlanNode copiedNode = _getSitePlanNode(ics, copiedAssetData
					.getAssetId().getType(), copiedAssetData.getAssetId()
					.getId());
			// Copies keep their original rank and are marked Placed under the copied parent.
			copiedNode.SetNodeRank(currentNode.GetNodeRank());
			copiedNode.SetNodeCode("Placed");
			copiedNode.SetParent(copiedParentNode);
			copiedNode.Save(ics);
		}

		// Rank 0 here gives the copy rank 1 when the destination has no children or is
		// UnplacedPages.
		int destinationLastChildRank = 0;
		SitePlanNode destinationNode = null;
		int noErrorsState = 0;
		int destinationSaveErrorNo = noErrorsState;
		int copiedSrcSaveErrorNo = noErrorsState;

		// no need to do following if destination is unplacedpages node
		if (!"UnplacedPages"
				.equalsIgnoreCase(destinationId)) {

			// Only the first level of the destination's children is read; the rank of the last
			// entry in that list sets the new rank, e.g. 5 gives 6.
			destinationNode = _getSitePlanNode(ics, destinationAssetType, Long
					.parseLong(destinationId));
			Vector<FTValList> destinationChildrenList = _getChildrenOfNode(ics,
					destinationNode, 1);

			if (destinationChildrenList.size() > 0) {
				Long destinationLastChildNid = Long
						.parseLong(destinationChildrenList.get(
								destinationChildrenList.size() - 1)
								.getValString("Nid"));
				SitePlanNode destinationLastChildNode = (SitePlanNode) SitePlanNode
						.Load(ics, destinationLastChildNid);
				// The new rank is derived from the last child's rank rather
				// than the number of children, since ranks may have gaps
				// after deletions.
				destinationLastChildRank = destinationLastChildNode
						.GetNodeRank();
			}

			// ClearErrno before each save makes GetErrno report only that save.
			copiedSrcNode.SetParent(destinationNode);
			ics.ClearErrno();
			destinationNode.Save(ics);
			destinationSaveErrorNo = ics.GetErrno();
		}

		// Pasting into UnplacedPages marks the copy UnPlaced and gives it no parent node.
		copiedSrcNode.SetNodeRank(destinationLastChildRank + 1);
		copiedSrcNode.SetNodeCode("UnplacedPages"
				.equalsIgnoreCase(destinationId) ? "UnPlaced" : "Placed");
		ics.ClearErrno();
		copiedSrcNode.Save(ics);
		copiedSrcSaveErrorNo = ics.GetErrno();

		// The destination asset is touched only for a real destination node and only when both
		// saves left errno at 0.
		if (null != destinationNode && (destinationSaveErrorNo == noErrorsState)
				&& (copiedSrcSaveErrorNo == noErrorsState)) {
			IAsset destinationAsset = (IAsset) Asset.Load(ics, Long
					.parseLong(destinationNode.Get("oid")), null, false,
					destinationNode.Get("otype"));
			ics.ClearErrno();
			// The touch result is stored as errno, and any non-zero value yields
			// LOGGING_DEPENDENCIES_FAIL.
			ics.SetErrno(destinationAsset.touch(ics, true, true));
			if (noErrorsState != ics.GetErrno()) {
				return PasteSiteNavigationState.LOGGING_DEPENDENCIES_FAIL;
			}
		}

		return result;
	} else {
		return PasteSiteNavigationState.BAD_INPUT_PARAMETERS;
	}
}

 /**
  * Read specific fields from an asset
  * 
  * @param assetId
  *            {@link Long} The ID of the asset.
  * @param assetType
  *            {@link String} The type of the asset.
  * @param attributes
  *            {@link String}... list of field names.
  * @return {@link AssetData} type casted object, or null if reading fails.
  */
 public final static AssetData getAttributesOfAsset(final Long assetId, final String assetType, final String... attributes) {
     // Reads only the named attributes; any failure is logged and null is returned.
     final AssetDataManager adm = _getAssetDataManager();
     final AssetId id = new AssetIdImpl(assetType, assetId);
     /*
      * Create a list of string with column names based on string array
      * query param.
      */
     final List<String> attrNames = new ArrayList<String>();
     for (final String attribute : attributes) {
         attrNames.add(attribute);
     }
     try {
         return adm.readAttributes(id, attrNames);
     } catch (final Exception e) {
    	 MobilityUtils.MOBILITY_LOGGER.error(e.getMessage(), e);
         return null;
     }
 }

 /**
  * 
  * @param ics
  * @param assetId
  *            {@link AssetIdImpl}.
  * @param copiedAssetName
  *            {@link String}.
  * @return copiedAssetAttributes
  *            {@link AssetData} type casted object.
  */
 private final static AssetData _createCopy(final ICS ics,
		 final AssetId assetId, final String copiedAssetName) {
     // Copies through the AssetService under the given name and returns the new asset's data, or
     // null after logging a ServiceException.
     final AssetService assetService = _getAssetService(ics);
     try {
         return assetService.copy(assetId, copiedAssetName,
        		 new MessageCollectors.SaveAssetsMessageCollector()).getAssetData();
     } catch (final ServiceException e) {
    	 MobilityUtils.MOBILITY_LOGGER.error(e.getMessage(), e);
         return null;
     }
 }

 private final static AssetService _getAssetService(ICS ics) {
     // Uses the session bound to this ICS, whereas _getAssetDataManager uses the no-argument
     // session lookup.
     final ServicesManager servicesManager = (ServicesManager) SessionFactory
             .getSession(ics).getManager(ServicesManager.class.getName());
     return servicesManager.getAssetService();
 }
 
 /**
  * Row 0 holds regex patterns and row 1 their replacements, matched by index, so both rows must
  * stay the same length. Example: "it's" becomes "it&#39;s".
  */
 public final static String encodeCharAsHTML(String strToEncode) {
     String[][] charTobeReplacedArr = {{"\'"},{"&#39;"}};
     String encodedString = strToEncode;
     // Entries go through replaceAll, so row 0 holds regular expressions and row 1 replacement
     // strings in which $ and \ are special.
     for (int i = 0; i < charTobeReplacedArr[0].length; i++) {
         encodedString = encodedString.replaceAll(charTobeReplacedArr[0][i],
                 charTobeReplacedArr[1][i]);
     }
     return encodedString;
 }
 
 private final static SitePlanNode _getSitePlanNode(final ICS ics, final String assetType,
         final Long assetId) {
     SitePlanNode spn = null;
     // Only the first matching node is loaded. No match returns null; a missing nid column is
     // logged and also yields null.
     final IList spnList = SitePlanNode.Lookup(ics, assetType, assetId, null);
     if (null != spnList && spnList.hasData()) {
         spnList.moveTo(1);
         try {
             spn = (SitePlanNode) SitePlanNode.Load(ics, Long.parseLong(spnList
                     .getValue("nid")));
         } catch (final NoSuchFieldException nsfe) {
        	 MobilityUtils.MOBILITY_LOGGER.error(nsfe.getMessage(), nsfe);
         }
         return spn;
     }
     return null;
 }
 private final static Vector<FTValList> _getChildrenOfNode(final ICS ics, final SitePlanNode node,
         final int treeLevel) {
     final Vector<FTValList> placedPageList = new Vector<FTValList>();
     // Fills one FTValList per page found down to treeLevel levels below the node; callers read
     // Id, AssetType and Nid from these entries.
     node.ListPages(ics, placedPageList, null, treeLevel,
             "Page");
     return placedPageList;
 }
 private static String _getDefaultSitePlanUID(ICS ics, String assetName) {
     String delimiter =":";
     // Prefers primarypubid over the session's pubid, giving e.g. "Default:SitePlan:<publication
     // name>".
     String pubid = (null == ics.GetVar("primarypubid")) ? ics.GetVar("pubid") : ics.GetVar("primarypubid");
     return assetName + delimiter + ASSETTYPE_SITEPLAN + delimiter +  Publication.Load(ics, Long.valueOf(Long.parseLong(pubid)), null, false).GetName();
 }
 
 
 private static String _getDefaultSitePlanId(ICS ics) {
     // Drops the first four characters of the publication id and puts '1' in front when the rest
     // starts with '0'. "1234012345" becomes "012345" and then "1012345". The id needs at least
     // five characters, or charAt(0) throws.
     String pubid = (null == ics.GetVar("primarypubid")) ? ics.GetVar("pubid") : ics.GetVar("primarypubid");
     StringBuilder defaultSitePlanId = new StringBuilder(pubid);
     defaultSitePlanId = defaultSitePlanId.delete(0, 4);
     if(defaultSitePlanId.charAt(0) == '0') {
         defaultSitePlanId.insert(0, '1');
     } 
     return defaultSitePlanId.toString();
 }
 
}

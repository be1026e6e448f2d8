/*
 * Wraps another serializer and appends one extra storable of type deps to its output, holding the
 * resource's dependencies as XStream XML. execute calls the wrapped serializer first, then
 * _getDependencyStorable, which runs _ensureDeps to compute the dependencies through ICS and store
 * them on the ResourceData before writing them out. _ensureDeps branches on the resource type:
 * assets get their publish dependencies plus type-specific ones, asset types get themselves, their
 * declared types and matching element catalog elements, and tree tabs get their section populate
 * URLs. The context lives only on the wrapped serializer; setContext and getContext forward to it.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.FilterDependencies;
import com.zalralix.gator.flexfilters.FlexFilterInstance;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;
import com.zalralix.xcelerate.asset.Page;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.DependentAsset;
import com.zalralix.xcelerate.asset.SitePlanAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SerializerDependencyFilter provides Dependency information to a
 * realtime.Serializer that utilizes the dependency mechanism
 *
 */
public class SerializerDependencyFilter implements Serializer {
	/**
	 * Logs under the fixed "com.ralbevex.csdt" category rather than this class name.
	 */
	private static final Log log = LogFactory.getLog("com.ralbevex.csdt");

	/**
	 * The wrapped serializer; it produces the main storables and holds the context from which this
	 * filter obtains ICS.
	 */
	private Serializer inner;
	/**
	 * Constructor
	 * @param ser the wrapped serializer
	 */
	public SerializerDependencyFilter(Serializer ser){
		this.inner = ser;
	}

	/**
	 * Order matters: the wrapped serializer's storables come first and the deps storable last, and
	 * building the deps storable also replaces the dependencies stored on res.
	 */
	public List<Storable> execute(ResourceData res) throws DataException {
		List<Storable> ret = new ArrayList<Storable>();
		ret.addAll(this.inner.execute(res));
		ret.add(this._getDependencyStorable(res));
		return ret;
	}

	/**
	 * The output is an object stream rooted at a dependencies element, with each DependencyImpl
	 * aliased to dependency. Closing the object stream finishes the XML; the finally block still
	 * closes the storable's stream quietly when writing fails, and IOException becomes an
	 * unchecked RuntimeException.
	 */
	private Storable _getDependencyStorable(ResourceData res)
			throws DataException {
		// Must run first, because the collection written below is the one _ensureDeps sets on res.
		_ensureDeps(res);
		Storable s = new StorableImpl();
		s.getProperties().put("_storable_type","deps");
		s.setType(res.getType().toString());
		XStream xstream = null;
		OutputStream depOs = null;
		try {
			xstream = new XStream();
			xstream.alias("dependency", DependencyImpl.class);
			HierarchicalStreamDriver driver = new DomDriver();	
			depOs = s.getOutputStream();
			HierarchicalStreamWriter writer = driver.createWriter(depOs);		
			ObjectOutputStream os = xstream.createObjectOutputStream(writer,"dependencies");
			os.writeObject(res.getDependencies());
			os.flush();
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(depOs);
		}
		return s;
	}

	/**
	 * Builds a new insertion-ordered set and sets it on res at the end, replacing whatever res
	 * held; for resource types other than the three handled here the set stays empty. Any
	 * exception from the branches is rethrown as DataException. Dependency types used are the
	 * values from the publish list, E for entries taken from attributes, elements and most
	 * parents, and N for the asset itself and some parents.
	 */
	private void _ensureDeps(ResourceData res) throws DataException {
		ICS ics = Util.getICS(this.inner.getContext());
		ResourceType resType = res.getType();
		IdMappingFacilitator idMapper = new IdMappingFacilitator();
		Collection<Dependency> dependencies = new LinkedHashSet<Dependency>();
		try {
			if (ResourceType.ASSETDATA.equals(resType)) {				
				boolean foundSelf = false;
				IAsset asset = null; 
				AssetId aid = (AssetId)res.getResourceId();
				// The asset is created from the stored type and id, then, unless the incoming
				// status attribute is VO, filled from the incoming AssetData before its publish
				// dependencies are read.
				asset = Asset.CreateIAsset(ics,aid.getType(),aid.getId());
				AssetData assetData = (AssetData)res.getData();

				try {
					AssetDataWriteStrategy strategy = AssetDataStrategyFactory.getWriteStrategy(
									ics,aid.getType(),AssetUtil.isFlexAsset(ics, aid.getType()));
					if (!"VO".equals(assetData.getAttributeData("status").getData())) {		
						strategy.populateInstance(asset, assetData, false, false);
					}
				} catch (AssetAccessException e) {
					throw new DataException(e);
				}
				
				if (null != asset) {
					// getPubDeps leaves its result in ICS under the list name __14deplist_, which
					// is read back on the next line; rows are walked 1-based, from 1 to numRows.
					asset.getPubDeps(ics, "__14deplist_", 0);

					IList depList = ics.GetList("__14deplist_");
					for (int j = 1; depList != null && j <= depList.numRows(); j++) {
						depList.moveTo(j);
						String assettype = depList.getValue("otype");
						Long id = Long.parseLong(depList.getValue("oid"));
						String depType = depList.getValue("deptype");
						String version = depList.getValue("oversion");
						String updateddate = null;
						// Only dependencies of type V, compared case-insensitively, get an
						// updateddate looked up per asset; version stays null when blank and is
						// otherwise parsed as an int, so non-numeric text fails the whole call.
						if ("V".equalsIgnoreCase(depType)) {
							updateddate = _getAssetUpdateddate(ics, assettype, id);
						}
						String uid = idMapper.getUidFor(ics,new AssetIdImpl(assettype, id),ResourceType.ASSETDATA);
						dependencies.add(new DependencyImpl(depType, assettype,String.valueOf(id),
								Utilities.goodString(version) ? Integer
										.parseInt(version) : null, updateddate, uid));
						// foundSelf compares only the id, not the type, against the asset's own
						// id.
						foundSelf |= id.equals(asset.GetObjectId());
					}

					// When no publish row carried the asset's own id, the asset is added as an N
					// dependency on itself.
					if (!foundSelf) {
						String type = asset.getAssetType(ics).getStorageName();						
						Long id = asset.GetObjectId();
						String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id), ResourceType.ASSETDATA);
						dependencies.add(new DependencyImpl("N",type, String.valueOf(id), null, null, uid));
					}

					// For non-flex assets, each rule map attribute holds a list of maps, and
					// entries whose type is asset carry a type:id string; e.g. Article:1234 gives
					// an E dependency on Article with id 1234. A value without a colon fails on
					// the index and ends the call as DataException.
					if (!AssetUtil.isFlexAsset(ics, assetData.getAssetId().getType())) {

						String rulemapAttrNames[] = {
								"discrulesetmap",
								"rulesetmap",
								"rulesetmap",
								"selrulesetmap" };

						for (String name : rulemapAttrNames) {
							AttributeData attrData = assetData
									.getAttributeData(name, true);
							if (null != attrData) {
								List<AttributeData> structureMapping = attrData
										.getDataAsList();
								if (null != structureMapping) {

									for (AttributeData mappingData : structureMapping) {
										Map<String, AttributeData> m = (Map<String, AttributeData>) mappingData
												.getData();
										String type = (String) m.get("type")
												.getData();
										if ("asset".equals(type)) {
											String[] visAssetId = String.valueOf(
													m.get("asset").getData())
													.split(":");
											String uid = idMapper.getUidFor(ics,
													new AssetIdImpl(
															visAssetId[0],
															Long
																	.parseLong(visAssetId[1])),
													ResourceType.ASSETDATA);
											dependencies
													.add(new DependencyImpl("E",
															visAssetId[0],
															visAssetId[1], null,
															null, uid));
										}
									}
								}
							}
						}
					}

					// Every asset also depends on its own asset type, unless that type is blank or
					// standard (see _addAssetTypeDep); the branches below add more by type, and
					// unmatched types add nothing further.
					String assettype = asset.getAssetType(ics).getStorageName();
					_addAssetTypeDep(ics,dependencies,assettype,idMapper);
					if ("Template".equalsIgnoreCase(assettype)) {
						// Templates also depend on the asset type named by their subtype.
						String subtype = asset.getSubtype(ics);
						_addAssetTypeDep(ics,dependencies,subtype,idMapper);

					} else if (AssetUtil.isFlexFilter(ics, assettype)) {						
						// The filter's class attribute is recorded against the flex filter
						// resource type, then the assets the filter depends on are added.
						String id = asset.Get("class");
						dependencies.add(new DependencyImpl("E","@"+ResourceType.FLEX_FILTER.toString(),id,null,null,idMapper.getUidFor(ics,id,ResourceType.FLEX_FILTER)));
						_addFilterAttributeDep(ics, dependencies, assettype,idMapper,(FlexFilterInstance)asset);
					} else if ("AttrTypes".equalsIgnoreCase(assettype)) {
						// Attribute type elements are matched by name under
						// OpenMarket/Gator/AttributeTypes/, once as stored and once upper-cased;
						// e.g. name text gives patterns %text% and %TEXT%, and both queries add to
						// the same set.
						AssetId id = (AssetId) res.getResourceId();
						String attrtypename = (String) Util.loadAssetData(getContext(), id).getAttributeData("name").getData();
						// single quotes are doubled so the name cannot break out of the SQL literal
						String query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Gator/AttributeTypes/%"+attrtypename.replace("'", "''")+"%'";
						_addElementCatalogDeps(ics,query,dependencies);
						query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Gator/AttributeTypes/%"+attrtypename.toUpperCase().replace("'", "''")+"%'";
						_addElementCatalogDeps(ics,query,dependencies);
					} else if ("Page".equalsIgnoreCase(assettype)) {
						((Page) asset).ReadNode(ics);
						// The page's site plan node is read before the parent is asked for; a
						// SitePlan parent becomes an E dependency, any other parent type N.
						ISitePlan parentNode = ((Page) asset).GetParent(ics);
						if (parentNode != null) {
							String type = parentNode.GetObjectType();
							Long id = parentNode.GetObjectId();
							String uid = idMapper.getUidFor(ics,new AssetIdImpl(type, id),ResourceType.ASSETDATA);
							String deptype = "N";
							if("SitePlan".equalsIgnoreCase(type)){
								deptype = "E";
							}
							dependencies.add(new DependencyImpl(deptype, type, String
									.valueOf(id), null, null, uid));
						}
					} else if ("SitePlan".equalsIgnoreCase(assettype)) {
						((SitePlanAsset) asset).ReadNode(ics);
						// For a site plan, the parent node becomes an N dependency, and each id in
						// the semicolon-separated devicegroups attribute becomes an E dependency
						// on DeviceGroup; empty pieces, such as one left by a doubled semicolon,
						// are skipped.
						ISitePlan parentNode = ((SitePlanAsset) asset).GetParent(ics); 
						if (parentNode != null) {
							String pageType = parentNode.GetObjectType();
							Long pageId = parentNode.GetObjectId();
							String uid = idMapper.getUidFor(ics,new AssetIdImpl(pageType, pageId),ResourceType.ASSETDATA);
							dependencies.add(new DependencyImpl("N", pageType, String
									.valueOf(pageId), null, null, uid));

						}										
						String devicegroups = (String) assetData.getAttributeData("devicegroups").getData(); 				
						String[] groupsids = null;
						if (devicegroups != null)
							groupsids = devicegroups.split(";");
						if (groupsids != null) {
							for (String id : groupsids) {
								if(Utilities.goodString(id)){
									// new Long throws NumberFormatException on non-numeric text,
									// which ends the whole call as DataException.
									Long gid = new Long(id);//Convert ids to a long value
									String uid = idMapper.getUidFor(ics, new AssetIdImpl("DeviceGroup", gid), ResourceType.ASSETDATA);								
									dependencies.add(new DependencyImpl("E","DeviceGroup", String.valueOf(gid), null, null, uid));
								}
							}
						}


					}  else if ("Segments".equals(assettype)) {
						// Field ids are found in the ruleset XML as fld_ followed by 13 digits;
						// e.g. fld_1234567890123 gives an E dependency on HFields with id
						// 1234567890123. A longer digit run still matches on its first 13 digits.
						String rulesetxml = (String) assetData.getAttributeData("ruleset", true).getData();
						String regexToFindIds = "fld_\\d{13}";
						Pattern pattern = Pattern.compile(regexToFindIds);
						Matcher matcher = pattern.matcher(rulesetxml);
						while (matcher.find()) {
							String origString = matcher.group();
							String fldIdStr = origString.substring("fld_".length());
							long fldId = Long.parseLong(fldIdStr);
							// get UID, etc.
							String uid = idMapper.getUidFor(ics, new AssetIdImpl("HFields", fldId), ResourceType.ASSETDATA);
							// add Dependency.
							dependencies.add(new DependencyImpl("E", "HFields", fldIdStr, null, null, uid));
						}
					} else if ("Slots".equals(assettype)) {
						// Context entries look like type:id with a 13-digit id, where the type
						// part stops at any colon or semicolon; e.g.
						// Page:1234567890123;Article:1234567890124 yields two matches. A match
						// whose type does not load or whose asset does not exist is only logged
						// and skipped.
						String context = (String)assetData.getAttributeData("context").getData();
						String regexToFindIds = "[^:;]*:\\d{13}";
						Pattern pattern = Pattern.compile(regexToFindIds);
						Matcher matcher = pattern.matcher(context);
						while (matcher.find()) {
							String origAssetID = matcher.group();
							String assetid[] = origAssetID.split(":");
							long id = Long.parseLong(assetid[1]);
							String type = assetid[0];
							if(AssetType.Load(ics, type) != null && AssetUtil.assetExists(ics, type, id)){
								
								// get UID, etc.
								String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id), ResourceType.ASSETDATA);
								// add Dependency.
								dependencies.add(new DependencyImpl("E", assetid[0], assetid[1], null, null, uid));
							}
							else{			
								log.warn("Cannot locate asset " + type + ":" + id + ". "
										+ "Will not parse Slots asset context to retrieve dependencies.");
							}
						}
						
						// The primary asset is added only when both id and type are non-blank; a
						// non-numeric id fails the call.
						String primaryassetId = _stringOrNull(assetData.getAttributeData("primaryassetid").getData());
						String primaryassetType = _stringOrNull(assetData.getAttributeData("primaryassettype").getData());
						if(Utilities.goodString(primaryassetId) && Utilities.goodString(primaryassetType)){
							String uid = idMapper.getUidFor(ics, new AssetIdImpl(primaryassetType, new Long(primaryassetId)), ResourceType.ASSETDATA);
							dependencies.add(new DependencyImpl("E", primaryassetType, primaryassetId, null, null, uid));
						}
					}else if ("Device".equals(assettype)) {
						// A device depends on the DeviceGroup named by ownerid, recorded only when
						// that type loads and the group exists.
						String ownerid = _stringOrNull(assetData.getAttributeData("ownerid").getData());
						 if(Utilities.goodString(ownerid)){
							 String type = "DeviceGroup";
								Long id = Long.parseLong(ownerid);
								if(AssetType.Load(ics, type) != null && AssetUtil.assetExists(ics, type, id)){
									// get UID, etc.
									String uid = idMapper.getUidFor(ics, new AssetIdImpl(type, id), ResourceType.ASSETDATA);
									// add Dependency.
									dependencies.add(new DependencyImpl("E", type, ownerid, null, null, uid));
								}
							}
					}
				}

			} else if (ResourceType.ASSET_TYPE.equals(resType)) {
				// An asset type depends on itself and on each type its descriptor lists, each
				// passing the same standard-type filter, and on the element catalog elements under
				// OpenMarket/Xcelerate/AssetType/ followed by its name.
				IAssetTypeDescriptor descriptor = ((AssetTypeWrapper)res.getData()).getAssettypeDescriptor();
				String assettype = descriptor.getAssetType();
				_addAssetTypeDep(ics,dependencies,assettype,idMapper); //self dep
				for(String d:descriptor.getDependencies()){
					_addAssetTypeDep(ics,dependencies,d,idMapper); 
				}
				
				String query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Xcelerate/AssetType/"+assettype.replace("'", "''")+"/%'";
				_addElementCatalogDeps(ics,query,dependencies);
				
				
			} else if(ResourceType.TREETAB.equals(resType)){				
				// Each section with a non-blank populate URL becomes an E dependency on an element
				// catalog entry, with the URL used both as id and as uid.
				ITreeTab tt = (ITreeTab)res.getData();
				for (ISection sect:tt.getSections().getAll()){
					String popUrl = sect.getPopulateURL();
					if(Utilities.goodString(popUrl))
						dependencies.add(new DependencyImpl("E","@"+ResourceType.ELEMENTCATALOG.toString(), popUrl, null, null, popUrl));
				}
				
			}

			res.setDependencies(dependencies);

		} catch (Exception e) {
			throw new DataException(e);
		}

	}

	/**
	 * For each element found, a CSElement whose rootelement equals that name, if any, becomes the
	 * dependency by its id and fw_uid; otherwise the raw element catalog entry is used, its name
	 * serving as both id and uid. A null query result counts as zero rows.
	 */
	private void _addElementCatalogDeps(ICS ics, String query, Collection dependencies) {		
		IList elements = ics.SQL("ElementCatalog", query, null, -1, true, true, new StringBuffer());
		int numRows = elements == null ? 0 : elements.numRows();
		// The cursor is advanced with moveToRow after each row while j counts up to numRows.
		for (int j = 0; j < numRows; elements.moveToRow(1, 0), j++) {
			try {
				String e = elements.getValue("elementname");
				IList cselements = ics.SQL("CSElement", "select id,fw_uid from CSElement where rootelement='" + e.replace("'", "''") + "'", null, -1, true, new StringBuffer());
				if(null != cselements && cselements.hasData()){
					dependencies.add(new DependencyImpl("E", "CSElement", String.valueOf(cselements.getValue("id")), null, null, cselements.getValue("fw_uid")));
					
				}else{
					dependencies.add(new DependencyImpl("E",
							"@" + ResourceType.ELEMENTCATALOG.toString(), e,
							null, null, e));
				}

			} catch (Exception e) {
				// Failures become RuntimeException here; the catch in _ensureDeps turns them into
				// DataException.
				throw new RuntimeException(e);
			}
		}		
	}
	private static String _stringOrNull(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/**
	 * Blank names and names in IdMappingFacilitator.standardAssetTypes add nothing; any other type
	 * is recorded as an E dependency under a type made of @ and ResourceType.ASSET_TYPE.
	 */
	private void _addAssetTypeDep(ICS ics,Collection dependencies,String assettype,IdMappingFacilitator idMapper) throws DataException, AssetAccessException{
		
		if(Utilities.goodString(assettype) && !IdMappingFacilitator.standardAssetTypes.contains(assettype)){	
			dependencies.add(new DependencyImpl("E",
					"@" + ResourceType.ASSET_TYPE.toString(), assettype,
					null, null, idMapper.getUidFor(ics,
							assettype, ResourceType.ASSET_TYPE)));
		}
	}

	/**
	 * The flex asset type and the flex group type that use this filter's attribute type are each
	 * asked for the filter's dependencies, which collect into one shared AssetList. Each collected
	 * asset then becomes a dependency with its own dependency type and version, and V dependencies
	 * get an updateddate as in the publish list.
	 */
	@SuppressWarnings("unchecked")
	private void _addFilterAttributeDep(ICS ics, Collection dependencies, String filter_assettype, IdMappingFacilitator idMapper, FlexFilterInstance asset) throws AssetException, NoSuchFieldException, DataException{		
		AssetList alist = new AssetList(ics); 
		IFlexFilterTypeManager ifftm = FlexTypeManagerFactory.getFlexFilterTypeManager(ics); 
		IFlexAssetTypeManager ifatm = FlexTypeManagerFactory.getFlexAssetTypeManager(ics); 
		IList x = ifatm.getAllOfAttrType(ifftm.getAttributeType(filter_assettype)); 
		asset.getFilterDeps(ics,x.getValue("assettype"),x.getValue("grouptype"),new FilterDependencies(ics,alist));
		IFlexGroupTypeManager ifgtm = FlexTypeManagerFactory.getFlexGroupTypeManager(ics);
		x=ifgtm.getAllOfAttrType(ifftm.getAttributeType(filter_assettype));
		asset.getFilterDeps(ics,x.getValue("assettype"),x.getValue("assettype"),new FilterDependencies(ics,alist));
		Iterator it = alist.iterator();
		while(it.hasNext()){
			DependentAsset d = (DependentAsset)it.next();
			String dAssettype = d.getType();
			Long dId = d.getId();
			String depType = d.getDepType();
			String updateddate = null;
			if ("V".equalsIgnoreCase(depType)) {
				updateddate = _getAssetUpdateddate(ics, dAssettype, dId);
			}
			String uid = idMapper.getUidFor(ics, new AssetIdImpl(dAssettype, dId), ResourceType.ASSETDATA);
			dependencies.add(new DependencyImpl(depType,dAssettype, String.valueOf(dId), d.getVersion(), updateddate, uid));
		}
	}
	/**
	 * Lists assets of the given type with the given id and reads updateddate from the list's
	 * current row; returns null when nothing is found.
	 */
	private String _getAssetUpdateddate(ICS ics, String type, Long id) {
		String retval = null;
		FTValList where = new FTValList();
		where.setValString("id", String.valueOf(id));
		IList list = Asset.List(ics, where, null, type);
		if (list != null && list.hasData()) {
			try {
				retval = list.getValue("updateddate");
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
		}
		return retval;
	}
	/**
	 * The context is stored only on the wrapped serializer, and _ensureDeps obtains its ICS from
	 * that context.
	 */
	public void setContext(Context context) {
		this.inner.setContext(context);
	}

	public Context getContext() {
		return this.inner.getContext();
	}

}

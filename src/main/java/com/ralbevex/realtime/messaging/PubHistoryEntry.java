/*
 * A publication history record that holds a resource id, version, asset and log dates, status
 * strings and a session id, and reports itself as a detail object of type PUBHISTORY by default.
 * It converts to and from XML through one shared XStream instance that a static block configures
 * with aliases and type permissions. The list form joins each entry's XML with an __ENTRY_SEP__
 * marker after every entry and splits on that marker to read them back.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.DetailType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PubHistoryEntry<T> implements DetailObject{

	
	//  constants for possible status values
	public static final String SAVED = "SAVED";
	/**
	 * Status values in use; setStatus accepts any string.
	 */
	public static final String VERIFIED = "VERIFIED";
	public static final String SAVE_ERROR = "SAVE_ERROR";
	public static final String GROUP_SAVE_ERROR = "GRP_SAVE_ERROR";
	public static final String GROUP_VERIFY_ERROR = "GRP_VERIFY_ERROR";


	
	private String id;
	
	/**
	 * the published resource
	 */
	private ResourceId resource;
	/**
	 * asset version
	 */
	private String version;
	/**
	 * asset date
	 */
	private String assetdate;
	/**
	 * status
	 */
	private String status;
	/**
	 * external status
	 */
	private String extStatus;
	/**
	 * publication session ID
	 */
	private String pubsessionid;
		
	/**
	 * the date the entry was logged
	 */
	private String logDate;
	
	/**
	 * the object type identifier
	 */
	private DetailType detailType = DetailType.PUBHISTORY;

	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	
	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getId() {
		return id;
	}

	@Override
	public DetailType getDetailType() {
		return detailType;
	}
	
	public void setDetailType(DetailType dt) {
		this.detailType=dt;
		
	}
	
	public ResourceId getResource() {
		return resource;
	}

	/**
	 * @param r the resource to set
	 */
	public void setResource(final ResourceId r) {
		// Stores a new ResourceIdImpl built from r's id and type instead of r itself, so the XML
		// always holds the aliased, allowed ResourceIdImpl class. The cast to T is unchecked, and
		// a null r throws NullPointerException.
		this.resource = new ResourceIdImpl<T>((T) r.getResourceId(), r.getType());
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public String getAssetdate() {
		return assetdate;
	}

	public void setAssetdate(String assetdate) {
		this.assetdate = assetdate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExtStatus() {
		return extStatus;
	}

	public void setExtStatus(String extStatus) {
		this.extStatus = extStatus;
	}

	public String getPubsessionid() {
		return pubsessionid;
	}

	public void setPubsessionid(String pubsessionid) {
		this.pubsessionid = pubsessionid;
	}



	

	/**
	 * Shared by every serialize and deserialize call; the static block below configures it when
	 * the class loads.
	 */
	private static XStream xstream = new XStream();
	

	
	static {
		// Aliases fix the XML element names, so changing them stops earlier output from being read
		// back.
		xstream.alias("APHEntry", PubHistoryEntry.class);
		xstream.alias("res", ResourceIdImpl.class);
		xstream.alias("assetId", AssetIdImpl.class);
		// Starts by denying every type, then allows null, primitives, the listed classes, collections, maps and
		// anything under the four packages. fromXML rejects any other type.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, PubHistoryEntry.class,
				ResourceIdImpl.class, AssetIdImpl.class, DetailType.class });
		// a resource's dependencies are a set; a table row resource's id is a map that holds its statement
		xstream.allowTypeHierarchy(java.util.Collection.class);
		xstream.allowTypeHierarchy(java.util.Map.class);
		xstream.allowTypesByWildcard(new String[] {
				"com.ralbevex.realtime.**", "com.ralbevex.cs.core.db.**",
				"com.ralbevex.cs.core.realtime.**",
				"com.zalralix.xcelerate.asset.**" });
	}
	
	/**
	 * Serializes a history entry
	 * @param entry
	 * @return
	 */
	public static String serialize(PubHistoryEntry entry){
		// Produces XML rooted at an APHEntry element.
		return xstream.toXML(entry);
	}
	
	
	/**
	 * Deserializes a serialized history entry
	 * @param ser
	 * @return
	 */
	public static PubHistoryEntry deserialize(String ser){
		// Throws an XStream exception for text naming a type the permissions reject, and
		// ClassCastException when the root is not an entry.
		PubHistoryEntry entry = (PubHistoryEntry)xstream.fromXML(ser);
		
		return entry;
	}

	
	/**
	 * An entry whose XML contains this text would be split in the wrong place by deserializeList.
	 */
	private static final String ENTRY_SEP ="__ENTRY_SEP__";
	
	/**
	 * Each entry is followed by the separator, the last one included; an empty list gives "".
	 */
	public static String serializeList(List<PubHistoryEntry> list){
		StringBuilder serializedEntries = new StringBuilder();
		for(PubHistoryEntry entry:list){
			serializedEntries.append(serialize(entry));
			serializedEntries.append(ENTRY_SEP);
		}
		return String.valueOf(serializedEntries);
	}
	public static List<PubHistoryEntry> deserializeList(String serializedEntries){

		// split drops the trailing empty piece and goodString skips blank pieces, so
		// "A__ENTRY_SEP__B__ENTRY_SEP__" yields two entries, A and B.
		final String[] entries = serializedEntries.split(ENTRY_SEP);
		List<PubHistoryEntry> list= new ArrayList<PubHistoryEntry>();
		for(String entry:entries){
			if(Utilities.goodString(entry)){
				PubHistoryEntry pubHistoryEntry = deserialize(entry);
				list.add(pubHistoryEntry);
			}
		}
		return list;
	}

	
}

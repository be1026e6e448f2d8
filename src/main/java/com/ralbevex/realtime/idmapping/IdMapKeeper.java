/*
 * Keeps ID-mapping state on the ICS object: a Map from string keys to UIDs, an
 * IdMappingFacilitator, and two string flags held as ICS variables. addMappings fills the map from
 * dependency UIDs, and the getLocalIdFor methods later translate IDs through the facilitator using
 * that map. The map and the facilitator are created lazily and reused on later calls with the same
 * ICS. useMappings gates both adding and translating.
 */
package com.ralbevex.realtime.idmapping;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Store values in java.util.Map fashion
 * 
 */
public class IdMapKeeper {
    /**
     * IDMAP and IDMAPPER are keys for objects stored on ICS, and USEIDMAP and PRESERVEUPDATEDDATE
     * are keys for ICS variables. SITES is a key inside the id map itself, not on ICS.
     */
    private static final String IDMAP = "__IdMapStuff__";
    private static final String USEIDMAP = "__UseIdMapStuff__";
    private static final String IDMAPPER = "__IdMapperStuff__";
    private static final String SITES = "__IdMapSitesStuff__";
    private static final String PRESERVEUPDATEDDATE = "__PreserveUpdateddate_";

    private static final Log log = LogFactory.getLog("com.ralbevex.csdt");

    public void setTargetSites(ICS ics, Collection<String> sites) {
        // Creates the map if needed, so the target sites live in the same Map as the UID mappings.
        final Map idmap = getIdMap(ics, true);
        idmap.put(SITES, sites);
    }

    public Collection<String> getTargetSites(ICS ics) {
        final Map idmap = getIdMap(ics, false);
        // Does not create the map, and returns null if nothing has been stored yet.
        return null == idmap ? null : (Collection<String>) idmap.get(SITES);
    }

    public void setUseIdmappings(final ICS ics, final boolean b) {
        ics.SetVar(USEIDMAP, String.valueOf(b));
    }

    public void addMappings(final ICS ics, final Collection<Dependency> deps) {
        // Nothing is recorded while mappings are switched off.
        if (!useMappings(ics)) {
            return;
        }
        final Map idmap = getIdMap(ics, true);
        for (final Dependency dep : deps) {
            // Types starting with @ are skipped. Others are treated as asset IDs whose ID string
            // must parse as a long, or parseLong throws.
            if (!dep.getResType().startsWith("@")) {
                final ResourceId depRes = new ResourceIdImpl<AssetId>(new AssetIdImpl(dep.getResType(),
                        Long.parseLong(dep.getID())), ResourceType.ASSET);
                final String uid = dep.getUid();
                if (Utilities.goodString(uid)) {
                    // Keyed by the string form of the ResourceId, and stored only when
                    // Utilities.goodString accepts the uid.
                    idmap.put(String.valueOf(depRes), uid);
                }
            }
        }

    }

    private Map getIdMap(final ICS ics, boolean create) {
        // With create false, readers can check for the map without side effects. With create true,
        // a new HashMap is stored so later calls on the same ICS see it.
        Map idmap = (Map) ics.GetObj(IDMAP);
        if (null == idmap && create) {
            idmap = new HashMap();
            ics.SetObj(IDMAP, idmap);
        }
        return idmap;
    }

    private IdMappingFacilitator getIdMapper(final ICS ics) {
        // One facilitator per ICS, created on first use.
        IdMappingFacilitator idmapper = (IdMappingFacilitator) ics.GetObj(IDMAPPER);
        if (null == idmapper) {
            idmapper = new IdMappingFacilitator();
            ics.SetObj(IDMAPPER, idmapper);
        }
        return idmapper;
    }

    public String getUidFor(final ICS ics, final ResourceId id) {
        final IdMappingFacilitator idMapper = getIdMapper(ics);
        try {
            // Any failure, checked or not, becomes a RuntimeException that names the id.
            return idMapper.getUidFor(ics, id.getResourceId(), id.getType());
        } catch (final Exception e) {
            throw new RuntimeException("Error looking up uid for " + id, e);
        }
    }

    public ResourceId getLocalIdFor(final ICS ics, ResourceId id) {
        if (!useMappings(ics)) {
            return id;
        }
        final Map idmap = getIdMap(ics, false);
        // When no map has been stored yet, the id comes back unchanged.
        if (null != idmap) {
            final IdMappingFacilitator idMapper = getIdMapper(ics);
            try {
                // Passes false as the final flag, unlike the AssetId overload, and wraps the
                // result in a new ResourceIdImpl of the same type.
                final ResourceId newid = new ResourceIdImpl(idMapper.getLocalIdForRemoteId(Util.getContext(ics),
                        id.getResourceId(), id.getType(), idmap, false), id.getType());
                log.debug("Mapped " + id + " to " + newid);
                id = newid;
            } catch (final DataException e) {
                throw new RuntimeException(e);
            }
        }
        return id;

    }

    public AssetId getLocalIdFor(final ICS ics, AssetId id) {
        if (!useMappings(ics)) {
            return id;
        }
        final Map idmap = getIdMap(ics, false);
        if (null != idmap) {
            final IdMappingFacilitator idMapper = getIdMapper(ics);
            try {
                // Passes true as the final flag, the same lookup that AssetIdRewriter uses.
                final AssetId newid = (AssetId) idMapper.getLocalIdForRemoteId(Util.getContext(ics), id, ResourceType.ASSET,
                        idmap, true);
                log.debug("Mapped " + id + " to " + newid);
                id = newid;
            } catch (final DataException e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }

    public boolean useMappings(final ICS ics) {
        // Mapping is on unless the ICS variable or the xcelerate.useidmapping property equals
        // false, ignoring case; an unset variable counts as on. Example: a variable of FALSE turns
        // it off, while an unset variable with the property set to true leaves it on.
        return !"false".equalsIgnoreCase(ics.GetVar(USEIDMAP))
                && !"false".equalsIgnoreCase(XcelProperties.getProperty(ics, "xcelerate.useidmapping"));
    }
    
    public boolean isPreserveUpdateddate(ICS ics) {
        // Only the text true, in any case, turns this on; an unset variable reads as false.
        return String.valueOf(Boolean.TRUE).equalsIgnoreCase(ics.GetVar(PRESERVEUPDATEDDATE));
    }

    public void setPreserveUpdateddate(final ICS ics, boolean isit) {
        // Stored as the string true or false, which is what isPreserveUpdateddate compares
        // against.
        ics.SetVar(PRESERVEUPDATEDDATE, String.valueOf(new Boolean(isit)));
    }    
}

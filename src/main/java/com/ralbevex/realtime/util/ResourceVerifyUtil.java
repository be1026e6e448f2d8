/*
 * Checks asset resources from a list of resource groups against the local system and reports each
 * finding as a severity-tagged ActionGroupCollection. verifyGroup walks every group's resources
 * and, for assets, first runs _checkAssetDeps and then _diffAssets. _checkAssetDeps reports
 * whether each approval dependency exists locally, is present in the package data store, or is
 * missing from both. _diffAssets picks a diff helper by flex kind, and each helper loads the local
 * asset through ICS, casts the remote payload to the same kind and compares column sets built by
 * _ilistToSet. A match gives INFO and a difference gives WARNING with LOCAL and REMOTE text.
 */
package com.ralbevex.realtime.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.verification.ActionGroup.ActionSeverity;
import com.ralbevex.cs.core.realtime.verification.ActionGroupCollection;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.TaskStatus;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.verification.ActionGroupCollectionImpl;
import com.zalralix.gator.common.BaseFlexDefInstance;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateInstance;
import com.zalralix.gator.flextemplates.FlexTemplateInstance;
import com.zalralix.gator.interfaces.IAttributeInstance;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.ApprovalDependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ResourceVerifyUtil {

    /**
     * Static logger bound to the publish category by its string name rather than by a class.
     */
    private static Log publishLog = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

    /**
     * Results come back in group order, and within a group in resource order. Any failure stops
     * the whole call, so callers get either every collection or a DataException and nothing else.
     */
    public static List<ActionGroupCollection> verifyGroup(Context context, List<ResourceGroup> rgs, DataStore ds,
            Messenger messenger, TaskStatus taskStatus) throws DataException {
        List<ActionGroupCollection> retval = new ArrayList<ActionGroupCollection>();

        for (ResourceGroup rg : rgs) {
            // Each group's results are gathered here and only merged into retval once the whole
            // group has been processed.
            List<ActionGroupCollection> agcs = new ArrayList<ActionGroupCollection>();
            try {
                // For each asset, its dependency entries are added before its diff entry. With two
                // dependencies the list gains two entries, plus one more only if _diffAssets adds
                // one.
                for (ResourceId res : rg.getResources()) {
                    // Only ASSET resources produce entries. Resources of the other listed types,
                    // and of any unlisted type, add nothing.
                    if (res.getType().equals(ResourceType.ASSET)) {
                        // Asset resources must be ResourceData. Otherwise the cast throws a
                        // ClassCastException, which the catch below wraps.
                        _checkAssetDeps(context, (ResourceData) res, ds, agcs);
                        _diffAssets(context, (ResourceData) res, ds, agcs);
                    } else if (res.getType().equals(ResourceType.ASSET_TYPE)) {

                    } else if (res.getType().equals(ResourceType.ASSETTYPE_CATEGORY)) {

                    } else if (res.getType().equals(ResourceType.EXTERNALCLIENT)) {

                    } else if (res.getType().equals(ResourceType.STARTMENU)) {

                    } else if (res.getType().equals(ResourceType.ROLE)) {

                    } else if (res.getType().equals(ResourceType.TREETAB)) {

                    }
                }

            } catch (Exception e) {
                // Every exception is wrapped, including ClassCastException, the RuntimeException
                // thrown by _ilistToSet and DataException itself, so callers only ever see
                // DataException.
                throw new DataException(e);
            }
            retval.addAll(agcs);
        }
        return retval;
    }

    /**
     * Adds at most one entry. A missing asset gets a WARNING that it needs adding. An existing
     * flex asset gets its diff result. An existing asset of a non-flex type adds nothing.
     */
    private static void _diffAssets(Context context, ResourceData res, DataStore ds, List<ActionGroupCollection> agcs)
            throws AssetAccessException, DataException {
        ICS ics = Util.getICS(context);
        AssetId aid = (AssetId) res.getResourceId();
        String typeName = aid.getType();
        if (Util.objectExists(ics, typeName, aid.getId())) {
            // asset exists. is it the same as remote version?
            if (AssetUtil.isFlexAsset(ics, typeName)) {
                // The order of these checks decides the kind: attribute, then definition, then
                // parent definition. Any other flex type is treated as a plain flex asset.
                if (AssetUtil.isFlexAttribute(ics, typeName)) {
                    // flex attribute
                    agcs.add(diffAttributes(ics, res));
                } else if (AssetUtil.isFlexDef(ics, typeName)) {
                    // flex def
                    agcs.add(diffDefs(ics, res));
                } else if (AssetUtil.isFlexParentDef(ics, typeName)) {
                    // parent flex def
                    agcs.add(diffParentDefs(ics, res));
                } else {
                    // flex asset
                    agcs.add(diffFlexAssets(ics, res));
                }
            }

        } else {
            // asset doesn't exist.
            agcs.add(new ActionGroupCollectionImpl(ActionSeverity.WARNING,
                    "is not on local system and needs to be added.", res));
        }
    }

    private static void _checkAssetDeps(Context context, ResourceData res, DataStore ds,
            List<ActionGroupCollection> agcs) throws DataException {
        // The id map is read from the external params under the "__IDMAP__" key through an
        // unchecked cast to a String-to-String map.
        Map params = Util.getExternalParams(context);
        Map<String, String> idMap = (Map) params.get("__IDMAP__");

        // A null dependency collection adds no entries.
        Collection deps = res.getDependencies();
        ICS ics = Util.getICS(context);
        if (null != deps) {
            for (Object obj : deps) {
                // Each dependency must be an ApprovalDependency, or the cast throws.
                ApprovalDependency dep = (ApprovalDependency) obj;
                AssetId remoteAid = new AssetIdImpl(dep.getAssetType(), dep.getAssetID());
                // A new facilitator with a new empty map is built for every dependency, so no
                // facilitator instance is shared across iterations.
                AssetId localAid = (AssetId) new IdMappingFacilitator(new HashMap()).getLocalIdForRemoteId(context,
                        remoteAid, ResourceType.ASSET, idMap, true);
                ResourceId localDepres = new ResourceIdImpl(localAid, ResourceType.ASSET);
                ResourceId remoteDepres = new ResourceIdImpl(remoteAid, ResourceType.ASSET);
                // Each dependency ends in exactly one of three outcomes: INFO if the local id
                // exists, WARNING if only the package holds it, FATAL if neither does.
                if (Util.objectExists(ics, localAid.getType(), localAid.getId())) {
                    // dependent asset exists.
                    ActionGroupCollection foundGrp = new ActionGroupCollectionImpl(ActionSeverity.INFO,
                            "found on the local system.", localDepres);
                    agcs.add(foundGrp);
                } else {
                    // doesn't exist, is it in the package?
                    String key = ds.getKey(remoteDepres);
                    // A null entry from the data store means the dependency is not in the package.
                    if (null != ds.get(key)) {
                        // is in the package
                        ActionGroupCollection foundGrp = new ActionGroupCollectionImpl(ActionSeverity.WARNING,
                                "is not on local system and needs to be added.", localDepres);
                        agcs.add(foundGrp);
                    } else {
                        ActionGroupCollection notFoundGrp = new ActionGroupCollectionImpl(ActionSeverity.FATAL,
                                "NOT found on the system or in the package.", localDepres);
                        agcs.add(notFoundGrp);

                    }
                }
            }
        }

    }

    /**
     * Loads the local asset in editable mode with no approval dependencies and treats it as a
     * BaseFlexInstance. The payload's data must be a BaseFlexInstance as well, or the casts throw.
     */
    public static ActionGroupCollection diffFlexAssets(ICS ics, ResourceData res) {
        //get the local asset
        AssetId id = (AssetId) res.getResourceId();
        IAsset asset = (IAsset) Asset.Load(ics, id.getId(), null, false, id.getType(), IApprovalDependency.DEPTYPE_NONE, IAsset.LOAD_EDITABLE);
        BaseFlexInstance local = (BaseFlexInstance) asset;

        //get the remote asset, which is in the payload
        BaseFlexInstance remote = (BaseFlexInstance) res.getData();

        ActionGroupCollection retval = diffFlexAssets(ics, local, remote, res);

        return retval;
    }

    /**
     * Compares only which attribute and parent asset ids appear on each side, not attribute
     * values. Example: local attributes {A,B} and remote {B,C} give local-only {A} and remote-only
     * {C}, so the result is a WARNING listing A under LOCAL and C under REMOTE.
     */
    public static ActionGroupCollection diffFlexAssets(ICS ics, BaseFlexInstance local, BaseFlexInstance remote,
            ResourceId res) {
        ActionGroupCollection agc = null;

        StringBuilder localSB = new StringBuilder(" LOCAL: ");
        StringBuilder remoteSB = new StringBuilder(" REMOTE: ");
        boolean isMatching = true;

        //diff attributes
        Set<String> localAttribs = _ilistToSet(local.getAllAttributes(), "assetid");
        Set<String> remoteAttribs = _ilistToSet(remote.getAllAttributes(), "assetid");
        // Set differences are computed on copies so that the full sets stay available for the
        // parent message below.
        Set<String> localOnlyAttribs = new HashSet<String>(localAttribs);
        localOnlyAttribs.removeAll(remoteAttribs);
        Set<String> remoteOnlyAttribs = new HashSet<String>(remoteAttribs);
        remoteOnlyAttribs.removeAll(localAttribs);

        //diff parents
        Set<String> localParents = _ilistToSet(local.getParentAssetIDs(), "assetid");
        Set<String> remoteParents = _ilistToSet(remote.getParentAssetIDs(), "assetid");
        Set<String> localOnlyParents = new HashSet<String>(localParents);
        localOnlyParents.removeAll(remoteParents);
        Set<String> remoteOnlyParents = new HashSet<String>(remoteParents);
        remoteOnlyParents.removeAll(localParents);

        //figure out differences
        if (!localOnlyAttribs.isEmpty()) {
            isMatching = false;
            localSB.append(" Additional attributes: " + localOnlyAttribs);
        }
        if (!remoteOnlyAttribs.isEmpty()) {
            isMatching = false;
            remoteSB.append(" Additional attributes: " + remoteOnlyAttribs);
        }
        // On any parent difference, the full parent sets of both sides are printed, not just the
        // differences. For example, local {P1} and remote {P1,P2} show Parents: [P1] under LOCAL
        // and [P1, P2] under REMOTE.
        if (!localOnlyParents.isEmpty() || !remoteOnlyParents.isEmpty()) {
            isMatching = false;
            localSB.append(" Parents: " + localParents);
            remoteSB.append(" Parents: " + remoteParents);
        }

        //build up the ActionGroupColletion
        if (isMatching) {
            agc = new ActionGroupCollectionImpl(ActionSeverity.INFO, " matches remote.", res);
        } else {
            // The message reads " different from remote: " followed by the LOCAL text and then the
            // REMOTE text. A side with nothing to report still shows its bare label.
            StringBuilder sb = new StringBuilder(" different from remote: " + localSB + remoteSB);
            agc = new ActionGroupCollectionImpl(ActionSeverity.WARNING, sb.toString(), res);
        }
        return agc;
    }

    /**
     * Parent definitions load as FlexGroupTemplateInstance and reuse the BaseFlexDefInstance
     * comparison in diffDefs.
     */
    public static ActionGroupCollection diffParentDefs(ICS ics, ResourceData res) {
        //get the local asset
        AssetId id = (AssetId) res.getResourceId();
        IAsset asset = (IAsset) Asset.Load(ics, id.getId(), null, false, id.getType(), IApprovalDependency.DEPTYPE_NONE, IAsset.LOAD_EDITABLE);
        FlexGroupTemplateInstance local = (FlexGroupTemplateInstance) asset;

        //get the remote asset, which is in the payload
        FlexGroupTemplateInstance remote = (FlexGroupTemplateInstance) res.getData();

        ActionGroupCollection retval = diffDefs(ics, local, remote, res);

        return retval;
    }

    /**
     * Definitions load as FlexTemplateInstance, and the payload must be of the same class.
     */
    public static ActionGroupCollection diffDefs(ICS ics, ResourceData res) {
        //get the local asset
        AssetId id = (AssetId) res.getResourceId();
        IAsset asset = (IAsset) Asset.Load(ics, id.getId(), null, false, id.getType(), IApprovalDependency.DEPTYPE_NONE, IAsset.LOAD_EDITABLE);
        FlexTemplateInstance local = (FlexTemplateInstance) asset;

        //get the remote asset, which is in the payload
        FlexTemplateInstance remote = (FlexTemplateInstance) res.getData();

        ActionGroupCollection retval = diffDefs(ics, local, remote, res);

        return retval;
    }

    /**
     * Works like diffFlexAssets but reads the attribute list and the parent group templates. When
     * both sets agree, it goes on to compare how each attribute and parent is configured.
     */
    public static ActionGroupCollection diffDefs(ICS ics, BaseFlexDefInstance local, BaseFlexDefInstance remote,
            ResourceId res) {
        ActionGroupCollection agc = null;

        StringBuilder localSB = new StringBuilder(" LOCAL: ");
        StringBuilder remoteSB = new StringBuilder(" REMOTE: ");
        boolean isMatching = true;

        //diff attributes
        Set<String> localAttribs = _ilistToSet(local.getAttributeList(), "assetid");
        Set<String> remoteAttribs = _ilistToSet(remote.getAttributeList(), "assetid");
        Set<String> localOnlyAttribs = new HashSet<String>(localAttribs);
        localOnlyAttribs.removeAll(remoteAttribs);
        Set<String> remoteOnlyAttribs = new HashSet<String>(remoteAttribs);
        remoteOnlyAttribs.removeAll(localAttribs);

        //diff parents
        Set<String> localParents = _ilistToSet(local.getParentGroupTemplates(), "assetid");
        Set<String> remoteParents = _ilistToSet(remote.getParentGroupTemplates(), "assetid");
        Set<String> localOnlyParents = new HashSet<String>(localParents);
        localOnlyParents.removeAll(remoteParents);
        Set<String> remoteOnlyParents = new HashSet<String>(remoteParents);
        remoteOnlyParents.removeAll(localParents);

        //figure out differences
        if (!localOnlyAttribs.isEmpty()) {
            isMatching = false;
            localSB.append(" Additional attributes: " + localOnlyAttribs);
        }
        if (!remoteOnlyAttribs.isEmpty()) {
            isMatching = false;
            remoteSB.append(" Additional attributes: " + remoteOnlyAttribs);
        }
        if (!localOnlyParents.isEmpty() || !remoteOnlyParents.isEmpty()) {
            isMatching = false;
            localSB.append(" Parents: " + localParents);
            remoteSB.append(" Parents: " + remoteParents);
        }

        // This step runs only when the attribute and parent sets are equal on both sides, so every
        // name looked up on remote is also in remote's sets.
        if (isMatching) {
            // Do more detailed checking -- since the assets have the same attributes, are they defined in the same way?
            for (Object obj : localAttribs) {
                // Example: if attribute X has ordinal 1 locally and 2 remotely, both ordinals and
                // required flags are appended and the result becomes a WARNING. Every mismatching
                // attribute is listed, not just the first.
                if (local.getAttributeOrdinal((String) obj) != remote.getAttributeOrdinal((String) obj)
                        || local.getAttributeRequired((String) obj) != remote.getAttributeRequired((String) obj)) {
                    localSB.append(" Attribute " + obj + ": ordinal=" + local.getAttributeOrdinal((String) obj)
                            + " required=" + local.getAttributeRequired((String) obj));
                    remoteSB.append(" Attribute " + obj + ": ordinal=" + remote.getAttributeOrdinal((String) obj)
                            + " required=" + remote.getAttributeRequired((String) obj));
                    isMatching = false;
                }
            }

            // Parents are compared on their multiple and required settings in the same way as
            // attributes.
            for (Object obj : localParents) {
                if (local.getParentGroupMultiple((String) obj) != remote.getParentGroupMultiple((String) obj)
                        || local.getParentGroupRequired((String) obj) != remote.getParentGroupRequired((String) obj)) {
                    localSB.append(" Parent " + obj + ": multiple=" + local.getParentGroupMultiple((String) obj)
                            + " required=" + local.getParentGroupRequired((String) obj));
                    remoteSB.append(" Parent " + obj + ": multiple=" + remote.getParentGroupMultiple((String) obj)
                            + " required=" + remote.getParentGroupRequired((String) obj));
                    isMatching = false;
                }
            }
        }

        //build up the ActionGroupColletion
        if (isMatching) {
            agc = new ActionGroupCollectionImpl(ActionSeverity.INFO, " matches remote.", res);
        } else {
            StringBuilder sb = new StringBuilder(" different from remote: " + localSB + remoteSB);
            agc = new ActionGroupCollectionImpl(ActionSeverity.WARNING, sb.toString(), res);
        }
        return agc;
    }

    /**
     * Collects the values of the given column of every row of an IList into a Set
     * 
     * @param ilist
     * @param colname
     * @return Set of column values
     */
    private static Set _ilistToSet(IList ilist, String colname) {
        Set retval = new HashSet();

        try {
            // A null or empty IList gives an empty set. Duplicate column values collapse into one
            // entry.
            if (null != ilist && ilist.hasData()) {
                // IList rows are 1-based, and moveTo must position the cursor before getValue
                // reads the column.
                for (int i = 1; i <= ilist.numRows(); i++) {
                    ilist.moveTo(i);
                    retval.add(ilist.getValue(colname));
                }
            }

        } catch (Exception e) {
            // Checked IList exceptions become unchecked here. When this runs under verifyGroup,
            // they reach its catch and are wrapped as DataException.
            throw new RuntimeException(e);
        }

        return retval;
    }

    /**
     * Loads the local attribute asset and casts both it and the payload to IAttributeInstance
     * before comparing.
     */
    public static ActionGroupCollection diffAttributes(ICS ics, ResourceData res) {
        //get the local asset
        AssetId id = (AssetId) res.getResourceId();
        IAsset asset = (IAsset) Asset.Load(ics, id.getId(), null, false, id.getType(), IApprovalDependency.DEPTYPE_NONE, IAsset.LOAD_EDITABLE);
        IAttributeInstance local = (IAttributeInstance) asset;

        //get the remote asset, which is in the payload
        IAttributeInstance remote = (IAttributeInstance) res.getData();

        ActionGroupCollection retval = diffAttributes(ics, local, remote, res);

        return retval;
    }

    public static ActionGroupCollection diffAttributes(ICS ics, IAttributeInstance local, IAttributeInstance remote,
            ResourceId res) {
        ActionGroupCollection agc = null;
        // Attributes match only if type and value method are equal and the asset types are equal.
        // Objects.equals counts two null asset types as equal.
        if (local.getType() == remote.getType() && local.getValueMethod() == remote.getValueMethod()
                && Objects.equals(local.getAssetType(), remote.getAssetType())) {
            agc = new ActionGroupCollectionImpl(ActionSeverity.INFO, " matches remote.", res);
        } else {

            StringBuilder sb = new StringBuilder(" different from remote. ");
            // The enum helpers render the numeric type and value method as readable text. The
            // asset type is appended directly after the value text with no separator, and is left
            // out when null.
            sb.append("LOCAL: type = " + AssetUtil.attributeTypeToEnum(local.getType()) + ", value = "
                    + AssetUtil.valueCountToEnum(local.getValueMethod())
                    + (local.getAssetType() != null ? local.getAssetType() : ""));
            sb.append(" REMOTE: type = " + AssetUtil.attributeTypeToEnum(remote.getType()) + ", value = "
                    + AssetUtil.valueCountToEnum(remote.getValueMethod())
                    + (remote.getAssetType() != null ? remote.getAssetType() : ""));
            agc = new ActionGroupCollectionImpl(ActionSeverity.WARNING, sb.toString(), res);
        }
        return agc;
    }

}

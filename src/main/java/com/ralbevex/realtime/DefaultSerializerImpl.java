/*
 * Turns a ResourceData item into a list of Storable outputs by choosing a delegate Serializer from
 * the item's ResourceType, loading the item's data from the content store when it arrives without
 * any, running the registered callbacks, and then handing the item to that delegate. The delegates
 * and the Context are injected through setters before execute is called, and the one held Context
 * is passed to every loader, every callback and the chosen delegate. Each _maybeLoad helper casts
 * the resource id to the key type its Util loader expects and stores the loaded object back on the
 * same ResourceData. serialize is a separate path that writes a whole ResourceData as UTF-8 XML
 * with XStream.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.SerializationCallback;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.realtime.packager.ElementCatalogSerializer;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.site.Publication;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.Sun14ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * a default implementation of a Serializer. Dispatches ResourceData to the
 * serializer responsible for its resource type.
 */
public class DefaultSerializerImpl implements Serializer {

    /**
     * a context (may be null)
     */
    private Context context;
    /**
     * Callbacks run in list order on each dispatch of a known type, after the data is loaded and
     * before the delegate serializes it. The list passed to the constructor is kept by reference,
     * so later changes to that list are seen here.
     */
    private List<SerializationCallback> _callbacks;

    /**
     * serializes asset data.
     */
    private Serializer assetSerializer;

    /**
     * serializes asset data.
     */
    private Serializer assetDataSerializer;

    /**
     * serializes asset type data.
     */
    private Serializer assetTypeSerializer;

    /**
     * serializes arbitrary db tables.
     */
    private Serializer tableSerializer;

    /**
     * serializes site catalog data.
     */
    private Serializer siteCatalogSerializer;

    /**
     * Delegate for ROLE items; these are loaded by a String id through _maybeLoadRole before being
     * passed on.
     */
    private Serializer roleSerializer;

    /**
     * a serializer for bulk items
     */
    private Serializer manifestSerializer;
    /**
     * a generic serializer. (currently unused)
     */
    private Serializer genericSerializer;

    /**
     * The serializer for start menu items.
     */
    private Serializer startMenuSerializer;

    /**
     * The serializer for tree tab items.
     */
    private Serializer treeTabSerializer;

	public Serializer getAssetSerializer() {
        return assetSerializer;
    }

    public void setAssetSerializer(final Serializer assetSerializer) {
        this.assetSerializer = assetSerializer;
    }

    /**
     * Sets the ASSETDATA delegate, not the ASSET one, whatever the parameter is called.
     */
    public void setAssetDataSerializer(final Serializer assetSerializer) {
        assetDataSerializer = assetSerializer;
    }

    public Serializer getAssetDataSerializer() {
        return this.assetDataSerializer;
    }

    public Serializer getAssetTypeSerializer() {
        return assetTypeSerializer;
    }

    public void setAssetTypeSerializer(Serializer assetTypeSerializer) {
        this.assetTypeSerializer = assetTypeSerializer;
    }

    public Serializer getTableSerializer() {
        return tableSerializer;
    }

    public void setTableSerializer(Serializer tableSerializer) {
        this.tableSerializer = tableSerializer;
    }

    public Serializer getRoleSerializer() {
        return roleSerializer;
    }

    public void setRoleSerializer(Serializer serializer) {
        this.roleSerializer = serializer;
    }

    public Serializer getSiteCatalogSerializer() {
        return siteCatalogSerializer;
    }

    public void setSiteCatalogSerializer(Serializer serializer) {
        this.siteCatalogSerializer = serializer;
    }

    public Serializer getManifestSerializer() {
        return manifestSerializer;
    }

    /**
     * Besides MANIFEST, this delegate also receives PARAMS, category, external client, saved
     * search, filter, site and tags items and all ten workflow kinds, so most types in execute
     * reach it.
     */
    public void setManifestSerializer(final Serializer manifestSerializer) {
        this.manifestSerializer = manifestSerializer;
    }

    public Serializer getStartMenuSerializer() {
        return startMenuSerializer;
    }

    public void setStartMenuSerializer(final Serializer startMenuSerializer) {
        this.startMenuSerializer = startMenuSerializer;
    }

    /**
     * TREETAB items are dispatched to this delegate after their tree tab is loaded.
     */
    public void setTreeTabSerializer(final Serializer serializer) {
        this.treeTabSerializer = serializer;
    }

    /**
     * Starts with an empty callback list, so _doCallbacks invokes nothing, though it still fetches
     * the external params on each execute.
     */
    public DefaultSerializerImpl() {
        this(new ArrayList<SerializationCallback>());
    }

    /**
     * The list is stored as given; passing null makes each execute fail in _doCallbacks, and that
     * failure reaches the caller as a DataException.
     */
    public DefaultSerializerImpl(final List<SerializationCallback> callbacks) {
        this._callbacks = callbacks;
    }

    /**
     * Set this before execute: the loaders, the callbacks and the chosen delegate all receive
     * whatever context is held at call time, null included.
     */
    @Override
    public void setContext(final Context cred) {
        this.context = cred;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public List<Storable> execute(ResourceData res) throws DataException {

        // Fresh list filled from the delegate's output, so the caller gets its own list rather
        // than the delegate's.
        final List<Storable> ret = new ArrayList<Storable>();
        try {

            final ResourceType rt = res.getType();

            // Assigned once in each branch; the final else throws, so every path that reaches the
            // callbacks has a reference, though it is null when the matching setter was never
            // called.
            final Serializer serializer;
            // Each typed branch fills in missing data for its kind and picks a delegate. For
            // example, an ASSET item with null data gets its data loaded by AssetId and goes to
            // assetSerializer, while one whose data is already set is passed on untouched.
            if (rt.equals(ResourceType.ASSET)) {
                res = _maybeLoadAsset(res);
                serializer = this.assetSerializer;
            } else if (rt.equals(ResourceType.ASSETDATA)) {
                res = _maybeLoadAssetData(res);
                serializer = this.assetDataSerializer;
            } else if (rt.equals(ResourceType.ASSET_TYPE)) {
                res = _maybeLoadAssetType(res);
                serializer = this.assetTypeSerializer;
            } else if (rt.equals(ResourceType.TABLE_ROW)) {
                res = _maybeLoadTableRow(res);
                serializer = this.tableSerializer;
            } else if (rt.equals(ResourceType.MANIFEST)) {
                // MANIFEST and PARAMS items are not loaded here, so they reach the manifest
                // delegate carrying only the data they arrived with.
                serializer = this.manifestSerializer;
            } else if (rt.equals(ResourceType.PARAMS)) {
                serializer = this.manifestSerializer;
            } else if (rt.equals(ResourceType.STARTMENU)) {
                serializer = this.startMenuSerializer;
                res = _maybeLoadStartMenu(res);
            } else if (rt.equals(ResourceType.ASSETTYPE_CATEGORY)) {
                res = _maybeLoadCategory(res);
                serializer = this.manifestSerializer;
            } else if (rt.equals(ResourceType.EXTERNALCLIENT)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadExtClient(res);
            } else if (rt.equals(ResourceType.ROLE)) {
                res = _maybeLoadRole(res);
                serializer = this.roleSerializer;
            } else if (rt.equals(ResourceType.SAVEDSEARCH)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadSavedSearch(res);
            } else if (rt.equals(ResourceType.TREETAB)) {
                serializer = this.treeTabSerializer;
                res = _maybeLoadTreeTab(res);
            } else if (rt.equals(ResourceType.FLEX_FILTER)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadFilter(res);
            }
            // ---Start Workflow---
            else if (rt.equals(ResourceType.WORKFLOW)) {
                // The ten workflow kinds share the manifest delegate and differ only in their
                // loader, each of which takes a String id.
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflow(res);
            } else if (rt.equals(ResourceType.WORKFLOW_ASSGACTION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowAsgAction(res);
            } else if (rt.equals(ResourceType.WORKFLOW_CONDITION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowCondition(res);
            } else if (rt.equals(ResourceType.WORKFLOW_DDLKACTION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowDdlkAction(res);
            } else if (rt.equals(ResourceType.WORKFLOW_DLGACTION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowDlgAction(res);
            } else if (rt.equals(ResourceType.WORKFLOW_GRP)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowGroup(res);
            } else if (rt.equals(ResourceType.WORKFLOW_GRPACTION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowGroupAction(res);
            } else if (rt.equals(ResourceType.WORKFLOW_PROCESSACTION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowProcessAction(res);
            } else if (rt.equals(ResourceType.WORKFLOW_STATE)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowState(res);
            } else if (rt.equals(ResourceType.WORKFLOW_STEPACTION)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadWorkflowStepAction(res);
            }
            // ---End Workflow---
            else if (rt.equals(ResourceType.ELEMENTCATALOG)) {
                // Element catalog items get a new ElementCatalogSerializer on each call instead of
                // an injected delegate; its context is still set below like any other.
                serializer = new ElementCatalogSerializer();
                res = _maybeLoadElementCatalog(res);
            } else if (rt.equals(ResourceType.SITECATALOG)) {
                serializer = this.siteCatalogSerializer;
                res = _maybeLoadSiteCatalog(res);
            } else if (rt.equals(ResourceType.SITE)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadSite(res);
            } else if (rt.equals(ResourceType.TAGS)) {
                serializer = this.manifestSerializer;
                res = _maybeLoadTags(res);
            } else
                throw new DataException("unknown resource type " + rt);
            // Callbacks run after loading, so they see the populated data, and before the delegate
            // runs, on the same res instance the delegate then receives.
            _doCallbacks(res);
            // The context is pushed on every call because the delegate fields keep their instances
            // across calls and may have a stale or no context; a delegate left unset fails here
            // with NullPointerException.
            serializer.setContext(this.context);
            ret.addAll(serializer.execute(res));
            return ret;
        } catch (final Exception e) {
            throw new DataException("Exception serializing item "
                    + res.toString(), e);
        }
    }

    /**
     * Tags are keyed by AssetId; the tag manager is built from the ICS that Util derives from the
     * current context, and the loaded tags become the item's data.
     */
    private ResourceData _maybeLoadTags(final ResourceData res)
            throws DataException {

        if (null == res.getData()) {
            final AssetId id = (AssetId) res.getResourceId();
            res.setData(new TagManagerImpl(Util.getICS(getContext()))
                    .getTags(null, id, false));
        }
        return res;
    }

    /**
     * Writes the whole ResourceData object graph, not only its data, as XML into one new Storable
     * marked UTF-8, typed with the resource type's name and given a _storable_type property of
     * .main.xml. XStream reads fields reflectively through Sun14ReflectionProvider, and DomDriver
     * builds the XML writer over the Storable's output stream.
     */
    @SuppressWarnings("unused")
	protected List<Storable> serialize(final ResourceData res)
            throws DataException {
        final Storable s = new StorableImpl();
        s.setFormat("UTF-8");
        s.setType(res.getType().toString());
        s.getProperties().put("_storable_type", ".main.xml");
        final XStream xstream = new XStream(new Sun14ReflectionProvider());
        final HierarchicalStreamDriver driver = new DomDriver("UTF-8");
        final HierarchicalStreamWriter writer = driver.createWriter(s
                .getOutputStream());
        try {
            // The object stream wraps the XML writer; closing it finishes the XML document, so
            // close must follow writeObject and flush. Only IOException is turned into
            // DataException here; unchecked exceptions pass through.
            final ObjectOutputStream out = xstream.createObjectOutputStream(writer);

            out.writeObject(res);
            out.flush();
            out.close();
        } catch (final IOException e) {
            throw new DataException(e);
        }
        // Collections.singletonList returns an immutable one-element list, so callers cannot add
        // further storables to this result.
        return Collections.singletonList(s);
    }

    /**
     * Asset types are keyed by their type name as a String.
     */
    private ResourceData _maybeLoadAssetType(ResourceData res)
            throws DataException {
        if (null == res.getData()) {
            final String assettype = (String) res.getResourceId();
            res.setData(Util.loadAssetType(getContext(), assettype));
        }

        return res;
    }

    /**
     * The resource id must be an AssetId; any other type throws ClassCastException, which execute
     * wraps.
     */
    private ResourceData _maybeLoadAsset(ResourceData res) throws DataException {
        if (null == res.getData()) {
            final AssetId id = (AssetId) res.getResourceId();
            res.setData(Util.loadAsset(getContext(), id));
        }
        return res;
    }

    /**
     * Uses the same AssetId key as _maybeLoadAsset but fills the data through Util.loadAssetData.
     */
    private ResourceData _maybeLoadAssetData(ResourceData res)
            throws DataException {
        if (null == res.getData()) {
            final AssetId id = (AssetId) res.getResourceId();
            res.setData(Util.loadAssetData(getContext(), id));
        }

        return res;
    }

    /**
     * A table row is keyed by a map of column values; the cast checks only that the id is a Map,
     * not its key and value types, so a mismatch surfaces inside the loader.
     */
    private ResourceData _maybeLoadTableRow(ResourceData res)
            throws DataException {
        if (null == res.getData()) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> key = (Map<String, Object>) res.getResourceId();
            res.setData(Util.loadTableRow(getContext(), key));
        }

        return res;
    }

    /**
     * Each workflow loader below follows one pattern: when data is absent, the String id and
     * context go to the matching Util loader and the result is stored on res; items that already
     * carry data come back unchanged, so a caller can skip the store lookup by presetting data.
     */
    private ResourceData _maybeLoadWorkflow(ResourceData res) throws Exception {

        if (null == res.getData()) {

            final IWorkflowProcess wf = Util.loadWorkflow(getContext(),
                    (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowGroup(ResourceData res)
            throws Exception {

        if (null == res.getData()) {

            final IWorkflowGroup wf = Util.loadWorkflowGroup(getContext(),
                    (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowGroupAction(ResourceData res)
            throws Exception {

        if (null == res.getData()) {

            final IWorkflowGroupAction wf = Util.loadWorkflowGroupAction(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;

    }

    private ResourceData _maybeLoadWorkflowCondition(ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IWorkflowCondition wf = Util.loadWorkflowCondition(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowAsgAction(ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IWorkflowAssignmentAction wf = Util.loadWorkflowAsgAction(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowDdlkAction(ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IWorkflowDeadlockAction wf = Util.loadWorkflowDdlkAction(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowDlgAction(ResourceData res)
            throws Exception {

        if (null == res.getData()) {
            final IWorkflowDelegateAction wf = Util.loadWorkflowDlgAction(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowProcessAction(ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IWorkflowProcessAction wf = Util.loadWorkflowProcessAction(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowStepAction(ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IWorkflowStepAction wf = Util.loadWorkflowStepAction(
                    getContext(), (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    private ResourceData _maybeLoadWorkflowState(ResourceData res)
            throws Exception {

        if (null == res.getData()) {
            final IWorkflowState wf = Util.loadWorkflowState(getContext(),
                    (String) res.getResourceId());
            res.setData(wf);
        }
        return res;
    }

    /**
     * Called after the start menu delegate is picked; the order does not matter because loading
     * does not read the delegate.
     */
    private ResourceData _maybeLoadStartMenu(final ResourceData res)
            throws Exception {

        if (null == res.getData()) {
            final IStartMenuItem smi = Util.loadStartMenuItem(getContext(),
                    (String) res.getResourceId());
            res.setData(smi);
        }
        return res;
    }

    /**
     * loads the subtypes.
     */
    @SuppressWarnings("unused")
	private ResourceData _maybeLoadSubtype(final ResourceData res)
            throws Exception {

        // Subtypes are looked up by a String id and stored as an IList rather than a typed object.
        if (null == res.getData()) {
            final IList list = Util.loadSubType(getContext(),
                    (String) res.getResourceId());
            res.setData(list);
        }
        return res;
    }

    @SuppressWarnings("unused")
	private ResourceData _maybeLoadAssoc(final ResourceData res)
            throws Exception {

        // Loads a named association by its String id and stores it as the item's data.
        if (null == res.getData()) {
            final IAssocNamed assoc = Util.loadAssoc(getContext(),
                    (String) res.getResourceId());
            res.setData(assoc);
        }
        return res;
    }

    private ResourceData _maybeLoadExtClient(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IExternalClientsItem extClient = Util.loadExtClient(
                    getContext(), (String) res.getResourceId());
            res.setData(extClient);
        }

        return res;
    }

    private ResourceData _maybeLoadTreeTab(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final ITreeTab treeTab = Util.loadTreeTab(getContext(), (String) res
                    .getResourceId());
            res.setData(treeTab);
        }
        return res;
    }

    private ResourceData _maybeLoadSavedSearch(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final ISaveSearch savedSearch = Util.loadSavedSearch(getContext(),
                    (String) res.getResourceId());
            res.setData(savedSearch);
        }
        return res;
    }

    private ResourceData _maybeLoadRole(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IRole role = Util.loadRole(getContext(), (String) res
                    .getResourceId());
            res.setData(role);
        }
        return res;
    }

    /**
     * Category items are stored as an IList rather than a typed object and then go to the manifest
     * delegate.
     */
    private ResourceData _maybeLoadCategory(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final IList list = Util.loadCategory(getContext(), (String) res
                    .getResourceId());
            res.setData(list);
        }
        return res;
    }

    private ResourceData _maybeLoadElementCatalog(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            // The loaded catalog entry becomes the data that the new ElementCatalogSerializer in
            // execute receives.
            final IElementCatalogEntry entry = Util.loadElementCatalog(
                    getContext(), (String) res.getResourceId());
            res.setData(entry);
        }
        return res;

    }

    private ResourceData _maybeLoadSiteCatalog(final ResourceData res)
            throws Exception {
        if (null == res.getData()) {
            final ISiteCatalogEntry entry = Util.loadSiteCatalog(getContext(),
                    (String) res.getResourceId());
            res.setData(entry);
        }
        return res;
    }

    private ResourceData _maybeLoadSite(ResourceData res) throws Exception {
        if (null == res.getData()) {
            // Sites are loaded as a Publication keyed by a String id.
            Publication entry = Util.loadSite(getContext(), (String) res.getResourceId());
            res.setData(entry);
        }
        return res;
    }
    
    private ResourceData _maybeLoadFilter(ResourceData res) throws Exception {
        if (null == res.getData()) {
            // The result is stored without a typed local, so its type is whatever Util.loadFilter
            // returns.
            res.setData(Util.loadFilter(getContext(), (String) res.getResourceId()));
        }
        return res;
    }
    
    private void _doCallbacks(final ResourceData res) throws DataException {
        // External params are fetched once per execute call, and the same map instance is passed
        // to every callback.
        final Map<Object, Object> params = Util.getExternalParams(context);

        // A callback that throws stops the remaining callbacks and the serialization; execute
        // rewraps the exception as DataException.
        for (final SerializationCallback cb : this._callbacks) {
            cb.onSerializerExecute(getContext(), params, res);
        }
    }
}

/*
 * Dispatches a list of storables to the deserializer registered for their resource type, taken
 * from the first storable. It then passes the result, with external parameters from the context,
 * to every registered SerializationCallback. The per-type deserializers come in through the
 * setters before use, while element catalog storables go to a new ElementCatalogDeserializer on
 * each call. This object's context is pushed into the chosen deserializer on every call, so a
 * deserializer shared with copies runs with the latest caller's context. copy builds a dispatcher
 * sharing the same callback list and deserializer instances.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.SerializationCallback;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.packager.ElementCatalogDeserializer;
import com.ralbevex.realtime.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final public class DefaultDeserializerImpl implements Deserializer {

    private Context context;
    /**
     * Held by reference: the list-taking constructor and copy keep the caller's list, so every
     * instance built from it sees the same callbacks.
     */
    private List<SerializationCallback> _callbacks;
    private Deserializer assetDeserializer;
    private Deserializer assetDataDeserializer;
    private Deserializer assetTypeDeserializer;
    private Deserializer siteCatalogDeserializer;
    private Deserializer roleDeserializer;
    private Deserializer tableDeserializer;
    private Deserializer manifestDeserializer;

    /**
     * @return the assetDeserializer
     */
    public Deserializer getAssetDeserializer() {
        return this.assetDeserializer;
    }

    /**
     * @param assetDeserializer the assetDeserializer to set
     */
    public void setAssetDeserializer(Deserializer assetDeserializer) {
        this.assetDeserializer = assetDeserializer;
    }

    /**
     * @return the assetDataDeserializer
     */
    public Deserializer getAssetDataDeserializer() {
        return this.assetDataDeserializer;
    }

    /**
     * @param assetDeserializer the assetDataDeserializer to set
     */
    public void setAssetDataDeserializer(Deserializer assetDeserializer) {
        this.assetDataDeserializer = assetDeserializer;
    }




    /**
     * @return the roleDeserializer
     */
    public Deserializer getRoleDeserializer() {
        return roleDeserializer;
    }

    /**
     * @param s the roleDeserializer to set
     */
    public void setRoleDeserializer(Deserializer s) {
        this.roleDeserializer = s;
    }

    /**
     * @return the siteCatalogDeserializer
     */
    public Deserializer getSiteCatalogDeserializer() {
        return siteCatalogDeserializer;
    }

    /**
     * @param s the siteCatalogDeserializer to set
     */
    public void setSiteCatalogDeserializer(Deserializer s) {
        this.siteCatalogDeserializer = s;
    }

    /**
     * @return the assetTypeDeserializer
     */
    public Deserializer getAssetTypeDeserializer() {
        return this.assetTypeDeserializer;
    }

    /**
     * @param assetTypeDeserializer the assetTypeDeserializer to set
     */
    public void setAssetTypeDeserializer(Deserializer assetTypeDeserializer) {
        this.assetTypeDeserializer = assetTypeDeserializer;
    }

    /**
     * @return the tableDeserializer
     */
    public Deserializer getTableDeserializer() {
        return this.tableDeserializer;
    }

    /**
     * @param tableDeserializer the tableDeserializer to set
     */
    public void setTableDeserializer(Deserializer tableDeserializer) {
        this.tableDeserializer = tableDeserializer;
    }

    /**
     * @return the manifestDeserializer
     */
    public Deserializer getManifestDeserializer() {
        return this.manifestDeserializer;
    }

    /**
     * @param manifestDeserializer the manifestDeserializer to set
     */
    public void setManifestDeserializer(Deserializer manifestDeserializer) {
        this.manifestDeserializer = manifestDeserializer;
    }

    /**
     * With this constructor the list starts empty and nothing here adds to it, so this instance
     * runs no callbacks.
     */
    public DefaultDeserializerImpl() {
        _callbacks = new ArrayList<SerializationCallback>();
    }

    public DefaultDeserializerImpl(List<SerializationCallback> _callbacks) {
        this._callbacks = _callbacks;
    }

    public void setContext(Context cred) {
        this.context = cred;

    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Returns null for a null or empty list, and then no deserializer or callback runs.
     */
    public ResourceData execute(List<? extends Storable> sts) throws DataException {
        ResourceData ret = null;
        Deserializer deserializer = null;
        if (null != sts && sts.size() > 0) {
            // Only the first storable's type is read, and the whole list goes to one deserializer.
            // ResourceType.valueOf throws IllegalArgumentException for a name that matches no
            // constant.
            String type = sts.get(0).getType();
            ResourceType t = ResourceType.valueOf(type);

            switch (t) {
            case ASSET:
                deserializer = assetDeserializer;
                break;
            case ASSETDATA:
                deserializer = assetDataDeserializer;
                break;
            case ASSET_TYPE:
                deserializer = assetTypeDeserializer;
                break;

            case TABLE_ROW:
                deserializer = tableDeserializer;
                break;
            case ROLE:
                deserializer = roleDeserializer;
                break;
            case SITECATALOG:
                deserializer = siteCatalogDeserializer;
                break;
            case ELEMENTCATALOG:
                deserializer = new ElementCatalogDeserializer();
                break;
            // Manifest and params share one deserializer, which also receives any type without a
            // case of its own.
            case MANIFEST:
            case PARAMS:
                deserializer = manifestDeserializer;
                break;
            default:
                deserializer = manifestDeserializer;
            }

            // Setting the context just before each execute makes the shared deserializers run with
            // this dispatcher's context rather than one set elsewhere.
            deserializer.setContext(context);
            ret = deserializer.execute(sts);

            // Callbacks run only after the deserializer returns without throwing, and receive
            // whatever it returned.
            _doCallbacks(ret);

        }
        return ret;
    }

    /**
     * The copy shares the callback list and the same deserializer instances. The element catalog
     * deserializer needs no field, since execute creates it each time.
     */
    public Deserializer copy() {
        DefaultDeserializerImpl des = new DefaultDeserializerImpl(_callbacks);

        des.setAssetDeserializer(assetDeserializer);
        des.setAssetDataDeserializer(assetDataDeserializer);
        des.setAssetTypeDeserializer(assetTypeDeserializer);
        des.setTableDeserializer(tableDeserializer);
        des.setManifestDeserializer(manifestDeserializer);
        des.setSiteCatalogDeserializer(siteCatalogDeserializer);
        des.setRoleDeserializer(roleDeserializer);
        des.setContext(context);
        return des;
    }

    private void _doCallbacks(ResourceData r) throws DataException {
        // External parameters are fetched once per execute, and the same map goes to every
        // callback in list order.
        Map<Object, Object> params = Util.getExternalParams(context);
        for (final SerializationCallback cb : _callbacks) {
            cb.onDeserializerExecute(getContext(), params, r);
        }
    }

}

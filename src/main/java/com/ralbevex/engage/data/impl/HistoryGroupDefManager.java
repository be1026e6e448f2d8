/*
 * Manages history group definition assets and the separate attrs table that holds each group's
 * data. setupReferences or install creates a HistoryGroupAttrsTable, and every
 * HistoryGroupDefInstance built here receives that same table. The framework's create, write,
 * remove and read hooks pass the work to the instance's own create, delete and read methods. The
 * public create, read, update and delete methods wrap the asset Save, Void and Load calls. A
 * nonzero result code or a null load becomes an EngageException carrying the message from
 * csHandle, and a new or voided asset becomes a NotFoundException.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.NotFoundException;
import com.ralbevex.engage.data.IHistoryGroupDef;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.impl.EngageAssetManager;
import com.ralbevex.engage.impl.EngageUtil;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HistoryGroupDefManager extends EngageAssetManager implements IHistoryGroupDefManager {
    /**
     * Shared by every instance this manager builds; it stays null until setupReferences or install
     * has run, so create() and the data hooks depend on one of those running first.
     */
    private HistoryGroupAttrsTable attrsTable;

    @Override
    public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName)
        throws AssetException {
        super.setupReferences(cs, assetTypeManager, assetInstanceName);
        // Built after the parent setup so it is constructed from the handle and primary table name
        // as they stand once that setup returns.
        this.attrsTable = new HistoryGroupAttrsTable(this.csHandle, this.assetPrimaryTableName);
    }

    @Override
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
        super.install(schema, uploadDir, aclList, bTrack);
        // The table object is built only after the parent install returns, so if the asset type's
        // schema install throws, the attrs table is never created.
        this.attrsTable = new HistoryGroupAttrsTable(this.csHandle, this.assetPrimaryTableName);

        // create history attrs table
        this.attrsTable.install(aclList);
    }

    @Override
    public void deinstall() throws AssetException {
        // remove the groups of all assets, then drop attrs table
        IList allDatums = getAssetQueryList(null).getResults();
        int i = 0;
        try {
            // Rows are addressed from 1, hence i + 1; with three assets, rows 1, 2 and 3 are
            // handled and moveToRow for row 4 returns false, which ends the loop.
            while (allDatums.moveToRow(3, i + 1)) {
                try {
                    String currentID = allDatums.getValue("assetid");
                    HistoryGroupDefInstance currentInst = (HistoryGroupDefInstance)load(currentID, 1);
                    this.attrsTable.deleteGroup(String.valueOf(currentInst.getId().getId()));
                } catch (AssetException e) {
                }
                i++;
            }
        } catch (NoSuchFieldException e) {
            this.csHandle.SetErrno(-13050);
            throw new AssetException("Wrong fields in lists");
        }
        // The table is dropped only after every group has been visited, and the parent deinstall
        // runs last.
        this.attrsTable.deinstall();
        super.deinstall();
    }

    @Override
    public ComplexAsset create() {
        return new HistoryGroupDefInstance(this.csHandle, getAssetTypeName(), this.attrsTable);
    }

    protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada)
        throws AssetException {
        HistoryGroupDefInstance newGroup = (HistoryGroupDefInstance)newInstance;
        // The instance creates its own group data; the accumulator is not used.
        newGroup.create();
    }

    @Override
    protected void writeLocalData(BulkTransactionalAssetInstance newInstance,
                                  BulkTransactionalAssetInstance oldInstance, boolean afterPublishWrite,
                                  IAssetDataAccumulator ada) throws AssetException {
        HistoryGroupDefInstance newGroup = (HistoryGroupDefInstance)newInstance;
        // A write does not compare against the old data: it deletes the group's existing data and
        // recreates it from the new instance, ignoring oldInstance and afterPublishWrite.
        newGroup.delete();
        newGroup.create();
    }

    protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException {
        HistoryGroupDefInstance group = (HistoryGroupDefInstance)instance;
        group.delete();
    }

    protected void readLocalData(BulkTransactionalAssetInstance instance, boolean isLocalRead, int deptype,
                                 int lazyRead) throws AssetException {
        HistoryGroupDefInstance group = (HistoryGroupDefInstance)instance;
        group.read();
    }

    @Override
    public List<IHistoryGroupDef> create(List<String> names) throws EngageException {
        // Names are saved one at a time, so a failure partway throws after earlier names are
        // already saved, and the partial list is never returned.
        List<IHistoryGroupDef> rv = new ArrayList<IHistoryGroupDef>();
        for (String name : names) {
            rv.add(create(name));
        }
        return rv;
    }

    @Override
    public IHistoryGroupDef create(String name) throws EngageException {
        HistoryGroupDefInstance rv = new HistoryGroupDefInstance(this.csHandle, getAssetTypeName(), this.attrsTable);
        rv.setName(name);
        // Save returns 0 on success; any other value is turned into an exception using the error
        // message recorded on csHandle.
        int res = rv.Save(this.csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
        return rv;
    }

    @Override
    public void delete(List<Long> ids) throws EngageException {
        for (Long id : ids) {
            delete(id);
        }
    }

    @Override
    public void delete(Long id) throws EngageException {
        // The asset is loaded through readById, so a missing or already voided id throws
        // NotFoundException before any Void is attempted.
        Asset asset = (Asset)readById(id);
        // The asset is voided rather than removed, and both readers reject assets whose status is
        // VO.
        int res = asset.Void(this.csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
    }

    @Override
    public IHistoryGroupDef readById(Long id) throws EngageException {
        // Loads by id in editable form with no approval dependency; a null result means the load
        // itself failed.
        Asset rv = (Asset)Asset.Load(this.csHandle, id, null, false, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
        if (rv == null) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
        // A new asset means nothing is stored under this id, and status VO marks a voided one;
        // both count as not found.
        if (rv.isNew() || rv.Get("status").equals("VO")) {
            throw new NotFoundException("History group definition not found, id = '" + id + "'");
        }
        return (IHistoryGroupDef)rv;
    }

    @Override
    public List<IHistoryGroupDef> readByIds(List<Long> ids) throws EngageException {
        List<IHistoryGroupDef> rv = new ArrayList<IHistoryGroupDef>();
        for (Long id : ids) {
            rv.add(readById(id));
        }
        return rv;
    }

    @Override
    public IHistoryGroupDef readByName(String name) throws EngageException {
        // Lookup by the name column; the type properties require unique names, so a name resolves
        // to at most one definition.
        Asset rv = (Asset)Asset.Load(this.csHandle, "name", name, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), null);
        if (rv == null) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
        if (rv.isNew() || rv.Get("status").equals("VO")) {
            throw new NotFoundException("History group definition not found, name = '" + name + "'");
        }
        return (IHistoryGroupDef)rv;
    }

    @Override
    public List<IHistoryGroupDef> readByNames(List<String> names) throws EngageException {
        List<IHistoryGroupDef> rv = new ArrayList<IHistoryGroupDef>();
        for (String name : names) {
            rv.add(readByName(name));
        }
        return rv;
    }

    @Override
    public void update(IHistoryGroupDef def) throws EngageException {
        // The definition must be an Asset, such as one returned by the read or create methods
        // here; any other implementation fails with ClassCastException.
        Asset asset = (Asset)def;
        int res = asset.Save(this.csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
    }

    @Override
    public void update(List<IHistoryGroupDef> defs) throws EngageException {
        // Updates stop at the first failure, leaving earlier definitions saved and later ones
        // untouched.
        for (IHistoryGroupDef def : defs) {
            update(def);
        }
    }

    public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
        IAssetTypeProperties props = new AssetTypeProperties();
        props.setCanAddSubtypes(false);
        props.setRenderUsingTemplate(false);
        props.setCanPreview(false);
        props.setIsCoreAssetType(true);
        // Name uniqueness is what lets readByName treat the name as a key.
        props.setNameMustBeUnique(true);
        return props;
    }

    protected List<AttributeDef> getAttributesDefinitions(String subType) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        // The type declares exactly one attribute, the list of referenced history attributes.
        ret.add(_getAttributeIdsDef());
        return ret;
    }

    private AttributeDef _getAttributeIdsDef() {
        Map assetRMap = new HashMap();
        // The key restricts the nested reference field to assets of type HistoryAttr.
        assetRMap.put("HistoryAttr", "");
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setAssetRef(assetRMap);
        AttributeDef assetidDef = new AttributeDefImpl("attrid", "", AttributeTypeEnum.ASSETREFERENCE, true);
        assetidDef.setProperties(assetProps);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        // Together with MULTI below, each group must list at least one attribute and may list
        // many.
        props.setMinElementCount(1);
        // Each list entry has a single field, attrid, described by the reference definition above.
        props.setDataMap(Collections.singletonMap(assetidDef.getName(), assetidDef));
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI);

        AttributeDef attdef = new AttributeDefImpl("eg_attrs", "", AttributeTypeEnum.LIST, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
}

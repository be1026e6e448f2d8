/*
 * Manages scalar attribute definition assets that add a category to the parent attribute
 * definition. install appends a 64-character eg_attrcategory column to the parent schema, inspect
 * describes that field as editable, and getAttributesDefinitions exposes it as the category
 * metadata attribute. create() builds ScalarAttributeDefInstance objects for the framework. The
 * public methods wrap Save, Void and Load: nonzero results and null loads become EngageException
 * with the csHandle message, and new or VO-status assets become NotFoundException.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.NotFoundException;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IScalarAttributeDefManager;
import com.ralbevex.engage.impl.EngageUtil;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScalarAttributeDefManager extends AttributeDefManager implements IScalarAttributeDefManager {

    @Override
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {

        // define category field, length 64
        Vector<ColumnConstraint> nullConstr = new Vector<ColumnConstraint>(1);
        // This changes the caller's schema vector, and it happens before super.install so the
        // parent creates the table with the category column included.
        nullConstr.addElement(new ColumnConstraint(this.csHandle, 1));
        // The length 64 must match the length in the inspect descriptor and the end bound of the
        // category attribute; change all three together.
        schema.addElement(new ColumnDefinition(this.csHandle, ScalarAttributeDefInstance.COLUMN_ATTRCATEGORY,
                                               Types.VARCHAR, new Integer(64), null, nullConstr));

        // install parent
        super.install(schema, uploadDir, aclList, bTrack);
    }

    @Override
    public void deinstall() throws AssetException {
        // load every asset of this type before removing the type
        IList allDatums = getAssetQueryList(null).getResults();
        int i = 0;
        try {
            // Rows start at 1: with two assets, rows 1 and 2 are loaded and moveToRow for row 3
            // returns false, which ends the loop.
            while (allDatums.moveToRow(3, i + 1)) {
                try {
                    String currentID = allDatums.getValue("assetid");
                    ScalarAttributeDefInstance attr = (ScalarAttributeDefInstance)load(currentID, 1);
                } catch (AssetException e) {
                }
                i++;
            }
        } catch (NoSuchFieldException e) {
            // A missing assetid column aborts here, before the parent deinstall runs, so the type
            // stays installed.
            this.csHandle.SetErrno(-13050);
            throw new AssetException("Wrong fields in lists");
        }
        super.deinstall();
    }

    @Override
    public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException {

        // A null argument is replaced with an empty list so the category descriptor can always be
        // added.
        if (inputFields == null)
            inputFields = new FTValList();

        // The category descriptor is added to the caller's fields before the parent inspect runs
        // on them.
        inputFields.setValString(ScalarAttributeDefInstance.COLUMN_ATTRCATEGORY,
                                 "editable optional string length 64");
        return super.inspect(subType, inputFields, pubid);
    }

    @Override
    public ComplexAsset create() {
        return new ScalarAttributeDefInstance(csHandle, getAssetTypeName());
    }

    // IScalarAttributeDefManager methods

    @Override
    public List<IAttributeDef> create(List<String> names) throws EngageException {
        // Each name is saved as soon as it is built; a failure throws with earlier names already
        // saved and the partial list discarded.
        List<IAttributeDef> rv = new ArrayList<IAttributeDef>();
        for (String name : names) {
            ScalarAttributeDefInstance attr = new ScalarAttributeDefInstance(this.csHandle, getAssetTypeName());
            attr.setName(name);
            // A nonzero Save result means failure; the message is taken from csHandle.
            int res = attr.Save(this.csHandle);
            if (0 != res) {
                throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
            }
            rv.add(attr);
        }
        return rv;
    }

    @Override
    public IAttributeDef create(String name) throws EngageException {
        ScalarAttributeDefInstance rv = new ScalarAttributeDefInstance(this.csHandle, getAssetTypeName());
        rv.setName(name);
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
        // Going through readById means a missing or already voided id throws NotFoundException
        // instead of being voided.
        Asset asset = (Asset)readById(id);
        int res = asset.Void(this.csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
    }

    @Override
    public IAttributeDef readByName(String name) throws EngageException {
        // Lookup by the name column with no approval dependency; a null result means the load
        // itself failed, not that the name is absent.
        Asset rv = (Asset)Asset.Load(this.csHandle, "name", name, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), null);
        if (rv == null) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
        // A new asset means no stored definition has this name, and status VO marks a voided one;
        // both are reported as not found.
        if (rv.isNew() || rv.Get("status").equals("VO")) {
            throw new NotFoundException("Scalar attribute definition not found, name = '" + name + "'");
        }
        return (IAttributeDef)rv;
    }

    @Override
    public List<IAttributeDef> readByNames(List<String> names) throws EngageException {
        List<IAttributeDef> rv = new ArrayList<IAttributeDef>();
        for (String name : names) {
            rv.add(readByName(name));
        }
        return rv;
    }

    @Override
    public IAttributeDef readById(Long id) throws EngageException {
        // Loads by id in editable form, so the returned definition can be changed and passed to
        // update.
        Asset rv = (Asset)Asset.Load(this.csHandle, id, null, false, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
        if (rv == null) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
        // Same not-found rule as readByName: a new asset or status VO.
        if ((rv.isNew()) || (rv.Get("status").equals("VO"))) {
            throw new NotFoundException("Scalar attribute definition not found, id = '" + id + "'");
        }
        return (IAttributeDef)rv;
    }

    @Override
    public List<IAttributeDef> readByIds(List<Long> ids) throws EngageException {
        List<IAttributeDef> rv = new ArrayList<IAttributeDef>();
        for (Long id : ids) {
            rv.add(readById(id));
        }
        return rv;
    }

    @Override
    public void update(IAttributeDef def) throws EngageException {
        // Only Asset-backed definitions, such as those returned here, can be saved; anything else
        // fails with ClassCastException.
        Asset asset = (Asset)def;
        int res = asset.Save(this.csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
        }
    }

    @Override
    public void update(List<IAttributeDef> defs) throws EngageException {
        // Stops at the first failed save; earlier definitions stay saved.
        for (IAttributeDef def : defs) {
            update(def);
        }
    }

    @Override
    protected List<AttributeDef> getAttributesDefinitions(String subType) {
        // The parent's definitions come first and category is appended, then the list passes
        // through cloneAttributeDefList before it is returned.
        List<AttributeDef> ret = super.getAttributesDefinitions(subType);
        ret.add(_getCategoryAttributeDef());
        return cloneAttributeDefList(ret);
    }

    private AttributeDef _getCategoryAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setStartEnum(1);
        // The bounds run from 1 to 64, and the upper bound matches the column length set in
        // install.
        props.setEndEnum(64);

        AttributeDef attdef = new AttributeDefImpl("category", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
}

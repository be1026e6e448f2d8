/*
 * Manages the recommendation asset type: it adds three columns to the primary table and keeps each
 * recommendation's sort specification, rules and rating overrides in three side tables keyed by
 * asset id. Saving an instance goes through writeLocalData, which deletes and then rewrites the
 * rows in all three side tables. Loading goes through readLocalData, which reads the sort rows,
 * then the rules, then merges the ratings into those rules. The public create, read, update and
 * delete methods wrap Asset Load, Save and Void and turn failures into EngageException. Voided or
 * never-stored assets are reported as NotFoundException.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.NotFoundException;
import com.ralbevex.engage.impl.EngageAssetManager;
import com.ralbevex.engage.impl.EngageUtil;
import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.IRecommendation;
import com.ralbevex.engage.recommendation.IRecommendationManager;
import com.ralbevex.engage.recommendation.ListTypeEnum;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.ralbevex.engage.recommendation.RecommendedAsset;
import com.ralbevex.engage.recommendation.SortDirection;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class RecommendationManager extends EngageAssetManager implements IRecommendationManager {

    /**
     * Side-table handles shared by the local-data and deinstall methods; setupReferences or
     * install must assign them before any of those methods runs, or the calls fail on null.
     */
    private RecommendationSortTable sortTable;
    private RecommendationRulesTable rulesTable;
    private RecommendationRatingsTable ratingsTable;
    
    @Override
    public void setupReferences(final ICS cs, final IAssetTypeManager atm,
            final String assetTypeId) throws AssetException {
        
        super.setupReferences(cs, atm, assetTypeId);
        
        // Each table gets the asset type name and derives its own table name from it; for example,
        // the ratings table appends its suffix.
        sortTable = new RecommendationSortTable(cs, getAssetTypeName());
        rulesTable = new RecommendationRulesTable(cs, getAssetTypeName());
        ratingsTable = new RecommendationRatingsTable(cs, getAssetTypeName());
        
    }
    
    @Override
    public void install(Vector columns, String uploadDir, String aclList,
            boolean bTrack) throws AssetException {

        Vector<ColumnConstraint> uniqueConstraints = new Vector<ColumnConstraint>(
                1);
        uniqueConstraints.addElement(new ColumnConstraint(csHandle, 3));
        
        Vector<ColumnConstraint> nullableConstraints = new Vector<ColumnConstraint>(
                1);
        nullableConstraints.addElement(new ColumnConstraint(csHandle, 1));

        // All three columns added below use this not-null constraint vector, so rows must supply a
        // type, a level and a default rating.
        Vector<ColumnConstraint> notNullableConstraints = new Vector<ColumnConstraint>(
                1);
        notNullableConstraints.addElement(new ColumnConstraint(csHandle, 2));

        // Add type
        columns.addElement(new ColumnDefinition(csHandle, "eg_type",
                12, new Integer(16), null,
                notNullableConstraints));
        
        // Add level
        columns.addElement(new ColumnDefinition(csHandle, "eg_assetlevel",
                12, new Integer(16), null,
                notNullableConstraints));
        
        // Add default rating
        columns.addElement(new ColumnDefinition(csHandle, "eg_defaultrating",
                4, null, null,
                notNullableConstraints));
        
        // Create table
        super.install(columns, uploadDir, aclList, bTrack);
        
        // Create sort table
        sortTable = new RecommendationSortTable(csHandle, assetPrimaryTableName);
        // Fresh table objects are built from assetPrimaryTableName only after super.install has
        // created the primary table, replacing any assigned by setupReferences.
        sortTable.install(aclList);
        
        // Create rules table
        rulesTable = new RecommendationRulesTable(csHandle, assetPrimaryTableName);
        rulesTable.install(aclList);

        // Create ratings table
        ratingsTable = new RecommendationRatingsTable(csHandle, assetPrimaryTableName);
        ratingsTable.install(aclList);

    }
    
    @Override
    public void deinstall() throws AssetException {
        // The side tables are dropped before super.deinstall removes the primary table.
        sortTable.deinstall();
        rulesTable.deinstall();
        ratingsTable.deinstall();
        super.deinstall();
    }

    @Override
    public ComplexAsset create() {
        // Returns a new, unsaved instance bound to this asset type; nothing is written until it is
        // saved.
        return new RecommendationInstance(csHandle, getAssetTypeName());
    }

    protected void createLocalData(BulkTransactionalAssetInstance newInstance,
            IAssetDataAccumulator dataAccumulator) throws AssetException {
        // Creation reuses the write path with no old instance and afterPublishWrite set to false,
        // so a new asset gets the same three delete-then-create passes as an update.
        writeLocalData(newInstance, null, false, dataAccumulator);
    }

    /**
     * Replaces the side-table data wholesale from the new instance; the old instance and the
     * afterPublishWrite flag are not consulted, so each save writes the current state in full.
     */
    @Override
    protected void writeLocalData(BulkTransactionalAssetInstance newInstance,
            BulkTransactionalAssetInstance oldInstance,
            boolean afterPublishWrite,
            IAssetDataAccumulator dataAccumulator) throws AssetException {
        
        RecommendationInstance rec = (RecommendationInstance) newInstance;
        
        // Deleting before creating keeps repeated saves from piling up rows. For example, saving a
        // recommendation with two rules twice still leaves two rule rows. The ratings table is
        // also fed from getAllRules, because rating overrides live inside each rule's
        // recommendation list.
        sortTable.deleteSortSpec(rec.getAssetID());
        sortTable.createSortSpec(rec.getAssetID(), rec.getSortSpecification());
        
        rulesTable.deleteRules(rec.getAssetID());
        rulesTable.createRules(rec.getAssetID(), rec.getAllRules());
        
        ratingsTable.deleteRatings(rec.getAssetID());
        ratingsTable.createRatings(rec.getAssetID(), rec.getAllRules());
        
    }
    
    /**
     * Clears the asset's rows from all three side tables; the primary row is left to the
     * superclass.
     */
    protected void removeLocalData(BulkTransactionalAssetInstance instance)
            throws AssetException {

        RecommendationInstance rec = (RecommendationInstance) instance;
        
        sortTable.deleteSortSpec(rec.getAssetID());
        rulesTable.deleteRules(rec.getAssetID());
        ratingsTable.deleteRatings(rec.getAssetID());
    }

	/**
	 * Ratings are read after the rules because readRatings places each stored override into the
	 * matching rule of the list it is given. It returns that same list, which then becomes the
	 * instance's rules.
	 */
	protected void readLocalData(BulkTransactionalAssetInstance instance,
			boolean isLocalRead, int deptype, int lazyRead)
			throws AssetException {
        
        RecommendationInstance rec = (RecommendationInstance) instance;
        
        List<AssetSort> specs = sortTable.readSortSpec(rec.getAssetID());
        rec.setSortSpecification(specs);
        
        List<RecommendationRule> rules = rulesTable.readRules(rec.getAssetID());
        rules = ratingsTable.readRatings(rec.getAssetID(), rules);
        rec.setAllRules(rules);
        
	}

	/**
	 * Builds a new properties object on each call. Because names must be unique, readByName can
	 * load a single asset by its name column.
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException {

        IAssetTypeProperties props = new AssetTypeProperties();
        
        props.setCanAddSubtypes(false);
        props.setRenderUsingTemplate(false);
        props.setCanPreview(false);
        props.setIsCoreAssetType(true);
        props.setNameMustBeUnique(true);
        
        return props;
	}
	
    /**
     * The subtype is ignored; every call returns the same two metadata attributes, eg_sort then
     * eg_rules.
     */
    protected List<AttributeDef> getAttributesDefinitions(final String subType) throws AssetException {
        
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        
        ret.add(_getAttributeSortDef());
        ret.add(_getAttributeRulesDef());
        
        return ret;
    }
    
    /**
     * Describes eg_sort as a list of zero or more sort entries. Each entry holds a mandatory
     * attrtype of up to 32 characters, a mandatory attrname of up to 64 characters and an optional
     * direction.
     */
    private AttributeDef _getAttributeSortDef() {
        
        AttributeDef attrTypeDef = new AttributeDefImpl("attrtype", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties attrTypeProps = new AttributeDefProperties();
        attrTypeProps.setSize(32);
        attrTypeDef.setIsMandatory(true);
        attrTypeDef.setProperties(attrTypeProps);
        
        AttributeDef attrNameDef = new AttributeDefImpl("attrname", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties attrNameProps = new AttributeDefProperties();
        attrNameProps.setSize(64);
        attrNameDef.setIsMandatory(true);
        attrNameDef.setProperties(attrNameProps);
        
        AttributeDef dirDef = new AttributeDefImpl("dir", "", AttributeTypeEnum.STRING, true);
        Map<String, String> enumValues = new HashMap<String, String>();
        // The direction enum lists only ASC and DESC, with empty display values; the EnumData
        // below makes ASC the default when no direction is given.
        enumValues.put(SortDirection.ASC.getName(), "");
        enumValues.put(SortDirection.DESC.getName(), "");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(SortDirection.ASC.getName(), enumValues);
        AttributeDefProperties dirProps = new AttributeDefProperties();
        dirProps.setEnumData(enumData);
        dirDef.setIsMandatory(false);
        dirDef.setProperties(dirProps);
        
        Map<String, AttributeDef> dataMap = new HashMap<String, AttributeDef>();
        dataMap.put(attrTypeDef.getName(), attrTypeDef);
        dataMap.put(attrNameDef.getName(), attrNameDef);
        dataMap.put(dirDef.getName(), dirDef);
        
        AttributeDefProperties props = new AttributeDefProperties();
        props.setMinElementCount(0);
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        props.setEditable(true);
        props.setDataMap(dataMap);
        
        AttributeDef rv = new AttributeDefImpl(
                "eg_sort", "", AttributeTypeEnum.LIST, false);
        rv.setIsMetadataAttribute(true);
        rv.setProperties(props);
        return rv;
    }

    /**
     * Describes eg_rules as zero or more rules. Each rule has a Segment reference, a list type, a
     * query of up to 256 characters, a CSElement template reference, a list asset of any type, an
     * association name of up to 16 characters, and a nested ratings list.
     */
    private AttributeDef _getAttributeRulesDef() {
        
        AttributeDefProperties segmentIdProps = new AttributeDefProperties();
        Map<String, String> segmentIdMap = new HashMap<String, String>();
        segmentIdMap.put("Segment", "");
        segmentIdProps.setAssetRef(segmentIdMap);
        AttributeDef segmentIdDef = new AttributeDefImpl("segid", "", AttributeTypeEnum.ASSETREFERENCE, true);
        segmentIdDef.setProperties(segmentIdProps);
        
        AttributeDefProperties listTypeProps = new AttributeDefProperties();
        Map<String, String> listTypeMap = new HashMap<String, String>();
        listTypeMap.put(ListTypeEnum.STATIC.getName(), ListTypeEnum.STATIC.getName());
        listTypeMap.put(ListTypeEnum.STATIC_QUERY.getName(), ListTypeEnum.STATIC_QUERY.getName());
        listTypeMap.put(ListTypeEnum.DYNAMIC_QUERY.getName(), ListTypeEnum.DYNAMIC_QUERY.getName());
        listTypeMap.put(ListTypeEnum.TEMPLATE_BASED.getName(), ListTypeEnum.TEMPLATE_BASED.getName());
        // The list type is limited to the four ListTypeEnum names, each mapped to itself, and
        // STATIC is the default.
        AttributeDefProperties.EnumData listTypeEnum = new AttributeDefProperties.EnumData(ListTypeEnum.STATIC.getName(), listTypeMap);
        listTypeProps.setEnumData(listTypeEnum);
        AttributeDef listTypeDef = new AttributeDefImpl("listtype", "", AttributeTypeEnum.STRING, false);
        listTypeDef.setProperties(listTypeProps);
        
        AttributeDefProperties queryProps = new AttributeDefProperties();
        queryProps.setSize(256);
        AttributeDef queryDef = new AttributeDefImpl("query", "", AttributeTypeEnum.STRING, false);
        queryDef.setProperties(queryProps);
        
        AttributeDefProperties templateIdProps = new AttributeDefProperties();
        Map<String, String> templateIdMap = new HashMap<String, String>();
        templateIdMap.put("CSElement", "");
        templateIdProps.setAssetRef(templateIdMap);
        AttributeDef templateIdDef = new AttributeDefImpl("templateid", "", AttributeTypeEnum.ASSETREFERENCE, false);
        templateIdDef.setProperties(templateIdProps);
        
        AttributeDefProperties listIdProps = new AttributeDefProperties();
        Map<String, String> listIdMap = new HashMap<String, String>();
        listIdMap.put(AttributeDefProperties.ANYTYPE, "");
        listIdProps.setAssetRef(listIdMap);
        AttributeDef listIdDef = new AttributeDefImpl("listassetid", "", AttributeTypeEnum.ASSETREFERENCE, false);
        listIdDef.setProperties(listIdProps);
        
        AttributeDefProperties assocProps = new AttributeDefProperties();
        assocProps.setSize(16);
        AttributeDef assocDef = new AttributeDefImpl("assocname", "", AttributeTypeEnum.STRING, false);
        assocDef.setProperties(assocProps);
        
        AttributeDefProperties assetIdProps = new AttributeDefProperties();
        Map<String, String> assetIdMap = new HashMap<String, String>();
        assetIdMap.put(AttributeDefProperties.ANYTYPE, "");
        assetIdProps.setAssetRef(assetIdMap);
        AttributeDef assetIdDef = new AttributeDefImpl("assetid", "", AttributeTypeEnum.ASSETREFERENCE, false);
        assetIdDef.setProperties(assetIdProps);
        
        AttributeDefProperties ratingProps = new AttributeDefProperties();
        // Ratings are bounded to the range 0 to 100 inclusive.
        ratingProps.setStartEnum(0);
        ratingProps.setEndEnum(100);
        AttributeDef ratingDef = new AttributeDefImpl("rating", "", AttributeTypeEnum.INT, false);
        ratingDef.setProperties(ratingProps);
        
        // The nested rating fields are named assetid and rating, the same names
        // RecommendationRatingsTable exposes as ATTR_ASSETID and ATTR_RATING.
        Map<String, AttributeDef> ratingsMap = new HashMap<String, AttributeDef>();
        ratingsMap.put(assetIdDef.getName(), assetIdDef);
        ratingsMap.put(ratingDef.getName(), ratingDef);
        
        AttributeDefProperties ratingsProps = new AttributeDefProperties();
        ratingsProps.setMinElementCount(0);
        ratingsProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        ratingsProps.setDataMap(ratingsMap);
        AttributeDef ratingsDef = new AttributeDefImpl("ratings", "", AttributeTypeEnum.ASSETREFERENCE, false);
        ratingsDef.setProperties(ratingsProps);
                
        Map<String, AttributeDef> dataMap = new HashMap<String, AttributeDef>();
        dataMap.put(segmentIdDef.getName(), segmentIdDef);
        dataMap.put(listTypeDef.getName(), listTypeDef);
        dataMap.put(templateIdDef.getName(), templateIdDef);
        dataMap.put(listIdDef.getName(), listIdDef);
        dataMap.put(assocDef.getName(), assocDef);
        dataMap.put(ratingsDef.getName(), ratingsDef);
        
        AttributeDefProperties props = new AttributeDefProperties();
        props.setMinElementCount(0);
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        props.setEditable(true);
        props.setDataMap(dataMap);
        
        AttributeDef rv = new AttributeDefImpl(
                "eg_rules", "", AttributeTypeEnum.ASSETREFERENCE, true);
        rv.setIsMetadataAttribute(true);
        rv.setProperties(props);
        return rv;
    }

	/**
	 * Creates and saves each name in list order. If one fails, the exception stops the loop and
	 * the recommendations already created stay saved; for example, with ["a", "b", "c"] and a
	 * failure on "b", only "a" exists afterwards.
	 */
	@Override
	public List<IRecommendation> create(List<String> names)
			throws EngageException {
        
        List<IRecommendation> rv = new ArrayList<IRecommendation>();
        for (String name : names) {
            rv.add(create(name));
        }
        return rv;
	}

	@Override
	public IRecommendation create(String name) throws EngageException {

        // The name is set before Save, so the returned instance is already stored under that name.
        RecommendationInstance rv = new RecommendationInstance(csHandle, getAssetTypeName());
        rv.setName(name);
        rv.Save(csHandle);
        return rv;
	}

	@Override
	public void delete(List<Long> ids) throws EngageException {
        
        for (Long id : ids) {
            delete(id);
        }
	}

	/**
	 * Goes through readById first, so a missing or voided id raises NotFoundException before Void
	 * is tried. A nonzero Void result becomes an EngageException carrying the handle's error
	 * message.
	 */
	@Override
	public void delete(Long id) throws EngageException {
        
        Asset asset = (Asset) readById(id);
        int res = asset.Void(csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(csHandle));
        }
	}

	@Override
	public IRecommendation readById(Long id) throws EngageException {
        // Loads by id in editable form with no approval dependency. A null result means the load
        // itself failed, so the handle's error message is reported.
        Asset rv = (Asset) Asset.Load(csHandle, id, null, false, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
        if (null == rv) {
            throw new EngageException(EngageUtil.getErrorMessage(csHandle));
        }
        // A new asset means no stored row exists, and status VO marks a voided asset; both count
        // as not found, so deleted recommendations are hidden from readers.
        if (rv.isNew() || rv.Get("status").equals("VO")) {
            throw new NotFoundException("Recommendation not found, id = '" + id + "'");
        }
        return (IRecommendation) rv;
	}

	@Override
	public List<IRecommendation> readByIds(List<Long> ids)
			throws EngageException {
        List<IRecommendation> rv = new ArrayList<IRecommendation>();
        for (Long id : ids) {
            rv.add(readById(id));
        }
        return rv;
	}

	@Override
	public IRecommendation readByName(String name) throws EngageException {
	    // Looks the asset up by its name column, which getAssetTypeProperties declares unique; the
	    // same null, new and VO checks as readById follow.
	    Asset rv = (Asset) Asset.Load(csHandle, "name", name, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), null);
        if (null == rv) {
            throw new EngageException(EngageUtil.getErrorMessage(csHandle));
        }
        if (rv.isNew() || rv.Get("status").equals("VO")) {
            throw new NotFoundException("Recommendation not found, name = '" + name + "'");
        }
	    return (IRecommendation) rv;
	}

	@Override
	public List<IRecommendation> readByNames(List<String> names)
			throws EngageException {
        List<IRecommendation> rv = new ArrayList<IRecommendation>();
        for (String name : names) {
            rv.add(readByName(name));
        }
        return rv;
	}

	@Override
	public void update(IRecommendation rec) throws EngageException {
        // The caller's object is saved directly, so it must be an Asset loaded or created by this
        // manager for the cast to succeed; a nonzero Save result raises an EngageException.
        Asset asset = (Asset) rec;
        int res = asset.Save(csHandle);
        if (0 != res) {
            throw new EngageException(EngageUtil.getErrorMessage(csHandle));
        }
	}

	@Override
	public void update(List<IRecommendation> recs) throws EngageException {

        // Saves one at a time in order; the first failure stops the loop and leaves the earlier
        // recommendations saved.
        for (IRecommendation rec: recs) {
            update(rec);
        }        
	}

	@Override
	public List<RecommendedAsset> getRecommendations(String recName,
			List<AssetId> inputList, int defaultRating, int maxCount,
			Locale locale, boolean includeInput) throws EngageException {

		return null;
	}

}

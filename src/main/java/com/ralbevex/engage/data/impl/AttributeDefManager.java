/*
 * Defines the asset type whose instances describe attributes: the columns its table stores, the
 * field rules reported when the type is inspected, the fixed type properties, and the metadata
 * attribute definitions shown for editing. install and inspect each add this type's entries to
 * what they receive and then hand it to the EngageAssetManager parent, so the parent works with
 * base and type-specific fields together. getAttributesDefinitions builds a fresh list from nine
 * private factory methods on every call. Each factory returns a new AttributeDef with its own
 * properties object, so a caller can change the result without affecting later calls.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.FTValList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.engage.data.IAttributeDefManager;
import com.ralbevex.engage.impl.EngageAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AttributeDefManager extends EngageAssetManager implements IAttributeDefManager{
	
	/**
	 * Appends nine columns to the caller's schema vector, changing it in place, before the parent
	 * install runs with it.
	 */
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
    	Vector<ColumnConstraint> uniqueConstr = new Vector<ColumnConstraint>(1);
    	uniqueConstr.addElement(new ColumnConstraint(csHandle, 3));
        
    	Vector<ColumnConstraint> nullConstr = new Vector<ColumnConstraint>(1);
        nullConstr.addElement(new ColumnConstraint(csHandle, 1));
          
    	// name and eg_type take the nNullConstr vector, and every other column below takes
    	// nullConstr.
    	Vector<ColumnConstraint> nNullConstr = new Vector<ColumnConstraint>(1);
        nNullConstr.addElement(new ColumnConstraint(csHandle, 2));
        
        schema.addElement(new ColumnDefinition(csHandle, "name", Types.VARCHAR, new Integer(64), null, nNullConstr));
    	schema.addElement(new ColumnDefinition(csHandle, "eg_type", Types.VARCHAR, new Integer(16), null, nNullConstr));
    	// eg_length is the only INTEGER column, so it gets no size. For eg_required,
    	// eg_defaultvalue, the two range columns and eg_legalvalues, the VARCHAR sizes 1, 256 and
    	// 1024 match the length rules inspect reports for the same fields.
    	schema.addElement(new ColumnDefinition(csHandle, "eg_length", Types.INTEGER, null, null, nullConstr));
    	schema.addElement(new ColumnDefinition(csHandle, "eg_required", Types.VARCHAR, new Integer(1), null, nullConstr));
    	schema.addElement(new ColumnDefinition(csHandle, "eg_defaultvalue", Types.VARCHAR, new Integer(256), null, nullConstr));    	
    	schema.addElement(new ColumnDefinition(csHandle, "eg_constrainttype", Types.VARCHAR, new Integer(16), null, nullConstr));
    	schema.addElement(new ColumnDefinition(csHandle, "eg_upperrange", Types.VARCHAR, new Integer(256), null, nullConstr));
    	schema.addElement(new ColumnDefinition(csHandle, "eg_lowerrange", Types.VARCHAR, new Integer(256), null, nullConstr));
    	schema.addElement(new ColumnDefinition(csHandle, "eg_legalvalues", Types.VARCHAR, new Integer(1024), null, nullConstr));
    	
    	// The parent install must come after the appends, or it would receive the schema without
    	// these columns.
    	super.install(schema, uploadDir, aclList, bTrack);
    }

    public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException {
		// A null field list is replaced by an empty one, so the rule strings can always be set and
		// passed on.
		if (inputFields == null) inputFields = new FTValList();
	    
	    // Each value is a rule string: editability, required or optional, base type, then an enum,
	    // range or length. For example, eg_length accepts ints from 1 to 255, the same bounds that
	    // _getLengthAttributeDef sets.
	    inputFields.setValString("eg_type", "editable required string enum[\"int\",\"float\",\"string\",\"datetime\",\"boolean\",\"blob\"]");
	    inputFields.setValString("eg_length", "editable optional int range 1 255");
	    inputFields.setValString("eg_required", "editable optional string length 1");
	    inputFields.setValString("eg_defaultvalue", "editable optional string length 256");
	    // The empty enum value is labelled none and marked default, matching the "" to "none"
	    // entry in _getConstraintypeAttributeDef.
	    inputFields.setValString("eg_constrainttype", "editable optional string enum[\"\"=\"none\" default,\"range\",\"enum\"]");
	    inputFields.setValString("eg_upperrange", "editable optional string length 256");
	    inputFields.setValString("eg_lowerrange", "editable optional string length 256");
	    inputFields.setValString("eg_legalvalues", "editable optional string length 1024");
	    
	    // The parent inspect gets the list with these rules added, and its result is returned
	    // unchanged.
	    return super.inspect(subType, inputFields, pubid);
    }
    /**
     * Builds a new properties object on each call, so a caller changing the flags does not affect
     * later calls.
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
     * subType is not read, and the nine definitions always come back in this order. Note that
     * lowerrange is listed before upperrange here, while install adds eg_upperrange before
     * eg_lowerrange.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        
        ret.add(_getAttrnameAttributeDef());
        ret.add(_getTypeAttributeDef());
        ret.add(_getLengthAttributeDef());
        ret.add(_getNullallowedAttributeDef());
        ret.add(_getDefaultValAttributeDef());
        ret.add(_getConstraintypeAttributeDef());
        ret.add(_getLowerrangeAttributeDef());
        ret.add(_getUpperrangeAttributeDef());
        ret.add(_getLegalValuesAttributeDef());
        
        return ret;
    }
    
    //{{ Attribute Definitions
    private AttributeDef _getAttrnameAttributeDef(){
    	AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(false);
        // attrname is the only definition set not editable. Its fourth constructor argument is
        // true, as it is for type, nullallowed and the inner value definition.
        AttributeDef attdef = new AttributeDefImpl("attrname", "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;   
    }
    
    private AttributeDef _getTypeAttributeDef(){
        // The six type names are keys with empty labels, the same six that inspect lists for
        // eg_type. A HashMap keeps no order among them.
        Map<String, String> typeValues = new HashMap<String, String>();
        typeValues.put("boolean", "");
        typeValues.put("string", "");
        typeValues.put("int", "");
        typeValues.put("float", "");
        typeValues.put("datetime", "");
        typeValues.put("blob", "");
        // The first EnumData argument is null here, while it is "true" for nullallowed and "none"
        // for constrainttype.
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, typeValues);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);
        AttributeDef attdef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }

    private AttributeDef _getLengthAttributeDef(){
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        // The bounds 1 and 255 match the eg_length range that inspect reports.
        props.setStartEnum(1);
        props.setEndEnum(255);
        AttributeDef attdef = new AttributeDefImpl("length", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;   
    }
    
    private AttributeDef _getNullallowedAttributeDef(){
    	Map<String, String> typeValues = new HashMap<String, String>();
        // The stored codes T and F carry the labels true and false, and each fits the
        // one-character eg_required column.
        typeValues.put("T", "true");
        typeValues.put("F", "false");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("true", typeValues);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);
        // Size 1 matches the width of the eg_required column.
        props.setSize(1);
        AttributeDef attdef = new AttributeDefImpl("nullallowed", "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }

    private AttributeDef _getDefaultValAttributeDef(){
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(256);
        AttributeDef attdef = new AttributeDefImpl("defaultval", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;   
    }
    
    private AttributeDef _getConstraintypeAttributeDef(){
        // The empty key carries the label none, while range and enum have empty labels. inspect
        // offers the same three choices for eg_constrainttype.
        Map<String, String> enumValues = new HashMap<String, String>();
        enumValues.put("", "none");
        enumValues.put("range", "");
        enumValues.put("enum", "");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("none", enumValues);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);
        // Size 16 matches the eg_constrainttype column.
        props.setSize(16);
        AttributeDef attdef = new AttributeDefImpl("constrainttype", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;   
    }
    
    private AttributeDef _getUpperrangeAttributeDef(){
    	AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        // Both range definitions use size 256, like their VARCHAR columns, so the bounds are held
        // as strings whatever the attribute's type.
        props.setSize(256);
        AttributeDef attdef = new AttributeDefImpl("upperrange", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;  	
    }
    
    private AttributeDef _getLowerrangeAttributeDef(){
    	AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(256);
        AttributeDef attdef = new AttributeDefImpl("lowerrange", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;  	
    }
    
    private AttributeDef _getLegalValuesAttributeDef(){
    	// The inner value definition describes one list element. It is stored in a single-entry
    	// map keyed by its own name.
    	AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, true);
    	AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(Boolean.TRUE);
        // A minimum element count of 0 lets the list of legal values be empty.
        props.setMinElementCount(0);
        props.setDataMap(Collections.singletonMap(valueDef.getName(), valueDef));
        // Values is the only LIST-typed definition, and its elements follow the data map set
        // above.
        AttributeDef attdef = new AttributeDefImpl("Values", "", AttributeTypeEnum.LIST, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;  	
    }
    //}}
}

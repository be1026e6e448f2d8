/*
 * Scalar attribute definition asset with a category string stored in eg_attrcategory, which the
 * constructor sets to an empty string so a new definition always has a value.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.data.IScalarAttributeDef;

public class ScalarAttributeDefInstance extends AttributeDefInstance implements IScalarAttributeDef {
    public static final String COLUMN_ATTRCATEGORY = "eg_attrcategory";

    public ScalarAttributeDefInstance(ICS cs, String typeName) {
        super(cs, typeName);
        set(COLUMN_ATTRCATEGORY, "");
    }

    @Override
    public String getCategory() {
        return (String)get(COLUMN_ATTRCATEGORY);
    }

    @Override
    public void setCategory(String category) {
        set(COLUMN_ATTRCATEGORY, category);
    }
}

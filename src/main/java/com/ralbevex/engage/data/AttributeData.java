package com.ralbevex.engage.data;

/**
 * The data of one scalar or history attribute, as read and written through
 * IScalarAttributeDataManager and IHistoryGroupDataManager.
 */
public class AttributeData {
}

// Stand-in for the maker's asset API AttributeData: the value(s) of one attribute of an asset, with its definition.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

import java.util.List;

public interface AttributeData {

	String getAttributeName();

	AttributeDef getAttributeDef();

	AttributeTypeEnum getType();

	/** The single value (the first one of a multi-valued attribute), or null. */
	Object getData();

	/** All values, in order; empty when there is none. */
	List getDataAsList();

	/** Sets the value; a List sets all values of a multi-valued attribute. */
	void setData(Object data);

	void setDataAsList(List<?> data);
}

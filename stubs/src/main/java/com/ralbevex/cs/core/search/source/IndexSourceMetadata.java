// Stand-in for the host's IndexSourceMetadata: the settings of one index source (its fields,
// how each is indexed, and the engine that indexes it).
package com.ralbevex.cs.core.search.source;

import com.ralbevex.cs.core.search.data.FieldDescriptor;

import java.util.List;
import java.util.Set;

public interface IndexSourceMetadata {
	String getName();

	FieldDescriptor getFieldDescriptor(String name);

	String getFieldDescriptorString();

	void setFieldDescriptorString(String fieldDescriptorString);

	Set<String> getFieldNames();

	boolean indexableField(String fieldname);

	boolean indexAllFields();

	List<String> getSortableFields();

	String getUniqueIDField();

	String getDefaultSearchField();

	String getProperty(String key);

	Set<String> getPropertyNames();

	void setProperty(String key, String value);

	String getSearchEngineName();
}

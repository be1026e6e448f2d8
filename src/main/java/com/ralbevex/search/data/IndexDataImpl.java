/*
 * Named value to be indexed, given either as a string or as an input stream, together with the
 * field descriptor that says how to index it; name, data, stream and descriptor can all be
 * replaced later through setters.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.IndexData;

import java.io.InputStream;

public class IndexDataImpl implements IndexData {
	private String name;
	private String data;
	private FieldDescriptor fieldDescriptor;
	private InputStream dataStream;
	
	/**
	 * String form; dataStream stays null here.
	 */
	public IndexDataImpl (String name, String data, FieldDescriptor fieldDescriptor) {
		this.name = name;
		this.data = data;
		this.fieldDescriptor = fieldDescriptor;
	}
	
	/**
	 * Stream form; data stays null until setData is called.
	 */
	public IndexDataImpl (String name, InputStream data, FieldDescriptor fieldDescriptor) {
		this.name = name;
		this.dataStream = data;
		this.fieldDescriptor = fieldDescriptor;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getData() {
		return data;
	}
	
	public InputStream getDataStream () {
		return dataStream;
	}
	
	public void setDataStream (InputStream stream) {
		this.dataStream = stream;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public FieldDescriptor getFieldDescriptor() {
		return fieldDescriptor;
	}
	
	public void setFieldDescriptor(FieldDescriptor fieldDescriptor) {
		this.fieldDescriptor = fieldDescriptor;
	}
	
	/**
	 * Prints only the string data, so an instance built from a stream shows data=null.
	 */
	public String toString () {
		StringBuilder str = new StringBuilder ();
		str.append("IndexData[");
		str.append(" name=").append(name);
		str.append(" data=").append(data);
		str.append(" descriptor=").append(fieldDescriptor);
		str.append("]");
		return str.toString();
	}
}

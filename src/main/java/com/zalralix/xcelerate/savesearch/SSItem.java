/*
 * Singly linked node holding one name/value pair; SaveSearch chains these through next, prepending
 * new nodes, so the list runs newest first.
 */
package com.zalralix.xcelerate.savesearch;

public class SSItem {
	private SSItem next;
	private String valueName;
	private String value;
	
	public SSItem(String inValueName, String inValue)
	{
		this.valueName = inValueName;
		this.value = inValue;
		this.next = null;
	}
	
	public String getValueName()
	{
		return this.valueName;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	public SSItem getNext()
	{
		return this.next;
	}
	
	public void setNext(SSItem next)
	{ 
		this.next = next;
	}
 }

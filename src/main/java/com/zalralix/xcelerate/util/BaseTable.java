/*
 * Thin subclass that passes the ICS context and table type to the inherited base table.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

public class BaseTable extends com.zalralix.basic.common.BaseTable {
	public BaseTable(ICS ics, String type) {
		super(ics, type);
	}
}

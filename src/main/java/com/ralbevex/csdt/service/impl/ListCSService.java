/*
 * Lists server resources matching the requested ids, source sites and modified-since date. Each
 * row is six fields joined by FIELDSEP and ended by ROWSEP, and the whole text is wrapped in
 * BEGINMSG and ENDMSG as the query's response. The returned list is always empty.
 */
package com.ralbevex.csdt.service.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.util.CSListingBean;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

import java.util.ArrayList;

public class ListCSService extends CSDTService {

	public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
		_logger.debug("ListCS service is called with valObj " + valObj);
		String ids = valObj.getIds();
		valObj.setResponse(BEGINMSG
				+ _findAssets(ics, ids, valObj.getSourceSiteNames(),
						valObj.getModifiedSince()) + ENDMSG);
		return new ArrayList<String>();
	}

	private String _findAssets(ICS ics, String ids, String sitenames,
			String modifiedSince) {
		ArrayList<CSListingBean> beans = CSDTServiceUtil.listCS(ics, ids,
				sitenames, modifiedSince);
		StringBuilder sb = new StringBuilder();
		// Every row, including the last, ends with ROWSEP; with no matches the response is
		// "__BEGIN____END__".
		for (CSListingBean b : beans) {
			sb.append(
					_serializeRow(b.getType(), b.getId(), b.getName(), b
							.getDescription(), b.getUpdateddate(), b.getSite()))
					.append(ROWSEP);
		}
		return sb.toString();

	}

	private String _serializeRow(String type, String id, String name,
			String descr, String moddate, String sitename) {
		// Field order is type, id, name, description, updated date, site; a null type throws from
		// the StringBuilder constructor, while other nulls become the text "null".
		return new StringBuilder(type).append(FIELDSEP).append(id).append(
				FIELDSEP).append(name).append(FIELDSEP).append(descr).append(
				FIELDSEP).append(moddate).append(FIELDSEP).append(sitename)
				.toString();
	}
}

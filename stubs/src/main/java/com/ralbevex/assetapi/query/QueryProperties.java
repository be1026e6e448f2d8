// Stand-in for the maker's asset API QueryProperties: how a query reads (basic attributes only, immediate only, all
// rows, at most so many rows).
package com.ralbevex.assetapi.query;

public class QueryProperties {

	private boolean basicSearch;
	private boolean immediateOnly;
	private boolean readAll;
	private int maxRows = -1;

	public boolean getIsBasicSearch() {
		return basicSearch;
	}

	public void setIsBasicSearch(boolean basicSearch) {
		this.basicSearch = basicSearch;
	}

	public boolean getIsImmediateOnly() {
		return immediateOnly;
	}

	public void setIsImmediateOnly(boolean immediateOnly) {
		this.immediateOnly = immediateOnly;
	}

	public boolean getReadAll() {
		return readAll;
	}

	public void setReadAll(boolean readAll) {
		this.readAll = readAll;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
}

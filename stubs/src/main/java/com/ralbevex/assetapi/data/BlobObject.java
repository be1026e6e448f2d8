// Stand-in for the maker's asset API BlobObject: the file behind an upload attribute (its name, bytes and where the
// host keeps it).
package com.ralbevex.assetapi.data;

import java.io.InputStream;

public interface BlobObject {

	String getFilename();

	InputStream getBinaryStream();

	void setBinaryData(byte[] data);

	BlobAddress getBlobAddress();

	/** The table row and column a blob is kept in. */
	public interface BlobAddress {

		String getTableName();

		String getIdentifierColumnName();

		Object getIdentifier();

		String getColumnName();
	}
}

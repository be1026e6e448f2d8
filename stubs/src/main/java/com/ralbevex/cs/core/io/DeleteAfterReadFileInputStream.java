// Stand-in for the host's DeleteAfterReadFileInputStream: reads a (temporary) file and deletes
// it when the stream is closed.
package com.ralbevex.cs.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DeleteAfterReadFileInputStream extends FileInputStream {
	private final File file;

	public DeleteAfterReadFileInputStream(File file) throws FileNotFoundException {
		super(file);
		this.file = file;
	}

	public void close() throws IOException {
		try {
			super.close();
		} finally {
			file.delete();
		}
	}
}

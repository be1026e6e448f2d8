/*
 * Stages exported data in a temporary store and either keeps it or discards it. setStoreId keeps
 * the OS-safe id and gives the parent a "__tmp"-prefixed id. commit renames the parent's store
 * directory under basedir, and rollback deletes it through removeAll.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.DataStoreException;

import java.io.File;

public class TransactionalDataStore extends EMCDataStore {

	protected String permanentStoreid;

	public TransactionalDataStore(boolean useHashDirs) {
		super();
		useHashDirs(useHashDirs);
		storeJSPSeparately(false);
		// Everything this store writes lives under the "CIP_datastore" subdirectory of the
		// inherited basedir.
		setBaseDir(basedir + java.io.File.separator + "CIP_datastore");
	}

	public void commit() {
		File storeDir = new File(storedir);
		if (storeDir.exists()) {
			// The timestamp prefix keeps each commit distinct: time 1000 and id "x" give
			// basedir/1000-x.
			File target = new File(basedir + java.io.File.separator
			        + System.currentTimeMillis() + "-" + permanentStoreid);
			if (!storeDir.renameTo(target)) {
				// A failed rename is only logged, so commit never throws.
				log.error("Cannot rename " + storeDir + " to " + target
				        + ". Some exported data may be lost.");
			}
		}
	}

	public void rollback() throws DataStoreException {
		removeAll();
	}

	@Override
	public void setStoreId(String id) {
		this.permanentStoreid = Utilities.osSafeSpec(id);
		super.setStoreId("__tmp" + permanentStoreid);
	}

	public void setBaseSubDir(String base) {
		super.setBaseDir(this.basedir + java.io.File.separator + base);
	}
	

}

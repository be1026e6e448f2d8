/*
 * Waits in the data store for the manifest and parameter entries kept under 0_MANIFESTKEY and
 * 0_PARAMS. Once both exist, it deserializes them into the list and map the caller passed in.
 * Until then, each execute only marks the status as waiting, so the caller must run it again. The
 * task reports no resource groups of its own.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.Messenger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ManifestWaitTask extends BasicTask {
	private List<ManifestInfo> manifestInfos;

	/**
	 * Filled in place by execute, so the caller sees the parameters through the map it handed to
	 * the constructor.
	 */
	private Map<Object, Object> params;

	ManifestWaitTask(final DataStore<Storable> ds, final Deserializer des,
			final Messenger msg, final List<ManifestInfo> manifestInfos,
			final Map<Object, Object> params) {
		super("ManifestWaitTask", ds, des, msg);
		this.manifestInfos = manifestInfos;
		this.params = params;
	}

	@Override
	public void execute(TaskStatus starus) throws DataException {
		final List<Storable> manifestStorables = ds.get("0_MANIFESTKEY");
		final List<Storable> paramStorables = ds.get("0_PARAMS");
		// If either entry is missing, the status shows waiting with one waiting item, and the
		// method returns before it touches manifestInfos or params.
		if (null == manifestStorables) {
			status.getWaiting().set(true);
			status.getWaitingListSize().set(1);
			return;
		}
		if (null == paramStorables) {
			status.getWaiting().set(true);
			status.getWaitingListSize().set(1);
			return;
		}
		status.getWaiting().set(false);
		msg.setLastAction("Deserializing 0_MANIFESTKEY");
		final ResourceData allManifestData = des.execute(manifestStorables);
		msg.setLastAction("Deserialized " + allManifestData.toString());
		ManifestInfo allManifest = (ManifestInfo) allManifestData.getData();
		manifestInfos.add(allManifest);
		msg.setLastAction("Deserializing 0_PARAMS");
		final ResourceData paramsData = des.execute(paramStorables);
		// The parameters entry must deserialize to a Map. Any other type fails this cast with
		// ClassCastException after the manifest has already been added to manifestInfos.
		params.putAll((Map<Object, Object>) paramsData.getData());
	}
	
	@Override
	public List<ResourceGroup> getResources() {
		return Collections.emptyList();
	}

}

package com.ralbevex.realtime.event;

import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;

/**
 * Registry for {@link PublishingEventListener} Listener Names are stored in
 * the 'FW_PublishingEventRegistry' table.
 */
public final class PublishingListnerRegistry extends
		NameBasedPersistentListenerRegistry<PublishingEventListener> {

	/**
	 * Listener names are persisted in this table. Changing the name points the registry at a
	 * different table.
	 */
	private static final String storageTable = "FW_PublishingEventRegistry";

	public PublishingListnerRegistry() {
		super(storageTable);
	}
}

/*
 * Lists the states a publishing task reports; each constant's name string equals its identifier
 * and is what toString returns.
 */
package com.ralbevex.realtime.event;

/**
 * Status of a publishing task
 */
public enum PublishingStatusEnum {
	STARTED("STARTED"),
	DONE("DONE"),
	CANCELLED("CANCELLED"),
	SUBTASK_FINISHED("SUBTASK_FINISHED"),
	FAILED("FAILED");

	private String _type;

	PublishingStatusEnum(String type) {
		_type = type;
	}

	public String getName() {
		return _type;
	}

	@Override
	public String toString() {
		return getName();
	}

}

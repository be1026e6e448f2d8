/*
 * Declares the callback that receives each PublishingEvent and reports failure through
 * EventException.
 */
package com.ralbevex.realtime.event;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

public interface PublishingEventListener extends Listener<PublishingEvent> {

	/**
	 * @param ev
	 * @throws EventException
	 */
	void onEvent(PublishingEvent ev) throws EventException;

}

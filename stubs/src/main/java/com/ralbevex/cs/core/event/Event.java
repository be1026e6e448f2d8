// Stand-in for the host's Event: what a SimpleDispatcher hands to the listeners of a registry.
package com.ralbevex.cs.core.event;

public interface Event {
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.MessageBusException: raised when a
// message bus cannot reach its store (the tree only declares and catches it).
package com.ralbevex.cs.core.realtime.messaging;

public class MessageBusException extends Exception {
}

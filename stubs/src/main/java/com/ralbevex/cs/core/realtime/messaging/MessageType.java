// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.MessageType: the kinds of messages
// the publishing message bus carries; the constant's name is the text stored with a message.
package com.ralbevex.cs.core.realtime.messaging;

public enum MessageType {
	ASSETSTSRQST, ASSETSTSRPLY, CANCEL, DIAGNOSTIC, LOGRQST, LOGRPLY, PING, PONG, PROGRESSRQST, PROGRESSRPLY
}

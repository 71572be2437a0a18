/*
 * Stand-in for the Wireless Messaging API (WMA), which no registry serves: only the members that
 * ralsatix.SmsSender calls. Connector.open("sms://...") returns one only where an sms connection is
 * registered; the emulator registers none.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}

/*
 * Stand-in for the Wireless Messaging API (WMA), which no registry serves: only the members that
 * ralsatix.SmsSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}

/*
 * Stand-in for the Wireless Messaging API (WMA), which no registry serves: only the members that
 * ralsatix.SmsSender calls. No sms connection is registered in the emulator, so nothing is sent.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}

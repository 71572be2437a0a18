/*
 * Sends one text message through the Wireless Messaging API and reports the outcome as a RESULT
 * code. send opens an sms connection to the fixed number, sets the payload to the fixed command
 * followed by payloadSuffix, and closes the connection whether or not sending worked.
 */
package ralsatix;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {

	private final String number = "900000";
	private final String command = "SU";
	
	public static final int RESULT_NOT_SENT = -1; 
    public static final int RESULT_FAILED = 2; 
    public static final int RESULT_SENT = 0;
    public static final int RESULT_CANCELLED = 1; 

	private String payloadSuffix = ""; 

	public SmsSender() {
                
                // payloadSuffix keeps its empty default only if loadPayloadSuffix returns null.
                String temp = loadPayloadSuffix();
        	if (null != temp) {
        		payloadSuffix = temp;
        	}
	}
        
        private String loadPayloadSuffix() {
		   return "YOUR_APP_ID";
           }
	


	public int send() {
		return this.sendSms(number, command);
	}

	private int sendSms(String to, String message) {
		// Starts as RESULT_FAILED, so an IOException, which is only logged, returns that code.
		int result = RESULT_FAILED; 
		MessageConnection conn = null; 

		try { 
			String url = "sms://"+to; 
			conn = (MessageConnection)Connector.open(url);
			TextMessage textmessage = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE); 
			textmessage.setAddress(url); 
			textmessage.setPayloadText(message+payloadSuffix); 
			conn.send(textmessage); 
			result = RESULT_SENT; 

		} catch (SecurityException se) { 
			// A SecurityException, which the platform throws when the messaging permission is
			// refused, is reported as RESULT_CANCELLED.
			result = RESULT_CANCELLED; 
			System.out.println("SEND_USERCANCLE"); 

		} catch (IOException ioe) { 
			System.out.println("SEND_FAIL"); 

		} finally { 
			try { 
				if (conn != null) { 
					conn.close(); 
				} 
			} catch (IOException pe) { 
				pe.printStackTrace(); 
			} 
		} 
		System.out.println("return result");
		return result; 

	}
}

/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members this project uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}

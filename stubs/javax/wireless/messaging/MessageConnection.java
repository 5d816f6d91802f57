/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members this project uses.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	String BINARY_MESSAGE = "binary";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}

/*
 * Checks MessageConnectionImpl: newMessage builds text or binary messages whose address, payload
 * and timestamp read back as set, send takes both kinds, an unknown type yields null, and a null
 * message is refused. Each test opens its own connection on the same server URL.
 */
package brivino;

import static org.junit.Assert.*;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class MessageConnectionImplTest {

	@Test
	public void textAndBinaryMessagesAreMadeFilledAndSent() throws Exception {
		MessageConnection conn = new MessageConnectionImpl("sms://:5000");
		TextMessage text = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
		text.setAddress("sms://10086");
		text.setPayloadText("hello");
		assertEquals("hello", text.getPayloadText());
		assertEquals("sms://10086", text.getAddress());
		assertNotNull(text.getTimestamp());
		conn.send(text);

		BinaryMessage bin = (BinaryMessage) conn.newMessage(MessageConnection.BINARY_MESSAGE);
		bin.setPayloadData(new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, bin.getPayloadData());
		conn.send(bin);
		conn.close();

		// This is asked after close, so the test also expects newMessage to keep answering on a
		// closed connection.
		assertNull(conn.newMessage("multipart"));
	}

	@Test
	public void aMessageCanBeMadeWithItsAddress() throws Exception {
		MessageConnectionImpl conn = new MessageConnectionImpl("sms://:5000");
		// The two-argument form sets the address when the message is made, with no setAddress
		// call.
		assertEquals("sms://10086", conn.newMessage(MessageConnection.TEXT_MESSAGE, "sms://10086").getAddress());
	}

	@Test(expected = IllegalArgumentException.class)
	public void sendRefusesNull() throws Exception {
		new MessageConnectionImpl("sms://:5000").send(null);
	}
}

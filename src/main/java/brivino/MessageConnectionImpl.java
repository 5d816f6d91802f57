/*
 * Simulates a wireless messaging connection. newMessage builds text or binary messages addressed
 * to the url this connection was opened with. send only checks its argument and sleeps to imitate
 * a transfer delay. receive always fails, so no message ever arrives. The listener given to
 * setMessageListener is stored but never called.
 */
package brivino;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {
	
	private static final long TIMER_LENGTH = 500L;

	private final String url; // 构造MessageConnection的时候所传入的url
	private MessageListener listener;

	public MessageConnectionImpl(String url) {
		this.url = url; // 记录了MessageConnection的类型
		listener = null;
	}

	public Message newMessage(String messageType) {
		if (MessageConnection.TEXT_MESSAGE.equals(messageType)) { // 文本型短信
			// New messages start with a null payload, which the caller fills in through the
			// message's own setter.
			return new TextMessageImpl(url, null);
		} else if (MessageConnection.BINARY_MESSAGE.equals(messageType)) {
			return new BinaryMessageImpl(url, null);
		} else {
			// Any other type yields null, and the two-argument overload then returns null without
			// setting an address.
			return null;
		}
	}

	public Message newMessage(String messageType, String address) {
		Message msg = newMessage(messageType);
		if (msg != null) {
			msg.setAddress(address);
		}
		return msg;
	}

	/**
	 * 模拟的连接收不到短信
	 */
	public Message receive() throws IOException, InterruptedIOException {
		// Always throws, so a caller waiting on receive returns at once with an
		// InterruptedIOException.
		throw new InterruptedIOException("no message arrives on this connection");
	}

	public void setMessageListener(MessageListener l) throws IOException {
		listener = l;
	}

	/**
	 * send()把每条消息整条发出
	 */
	public int numberOfSegments(Message msg) {
		// null counts as zero segments, and any other message counts as one whatever its payload
		// size.
		return msg == null ? 0 : 1;
	}

	/**
	 * 发送消息的实现
	 */
	public void send(Message msg) throws IOException,
			InterruptedIOException {
		if (msg == null) {
			throw new IllegalArgumentException("parameter can not be null");
		}
		System.out.println("开始发送短信,请等待"+TIMER_LENGTH+"毫秒...");
		try {
			// Waits TIMER_LENGTH (500 ms) before printing completion; the message itself is not
			// transmitted anywhere.
			Thread.sleep(TIMER_LENGTH); //用Thread.sleep()方法来模拟发送时的延时操作
		} catch (InterruptedException e) {
			
		}
		System.out.println("发送完毕，请查看模拟器所显示的结果");

	}

	public void close() throws IOException {

	}

}

package brivino;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {
	
	private static final long TIMER_LENGTH = 500L;

	private final String type; // 构造MessageConnection的时候所传入的url
	private MessageListener listener;

	public MessageConnectionImpl(String url) {
		type = url; // 记录了MessageConnection的类型
		listener = null;
	}

	public Message newMessage(String messageType) {
		if (MessageConnection.TEXT_MESSAGE.equals(messageType)) { // 文本型短信
			return new TextMessageImpl(messageType, null);
		} else if (MessageConnection.BINARY_MESSAGE.equals(messageType)) {
			return new BinaryMessageImpl(messageType, null);
		} else {
			return null;
		}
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
			Thread.sleep(TIMER_LENGTH); //用Thread.sleep()方法来模拟发送时的延时操作
		} catch (InterruptedException e) {
			
		}
		System.out.println("发送完毕，请查看模拟器所显示的结果");

	}

	public void close() throws IOException {

	}

}

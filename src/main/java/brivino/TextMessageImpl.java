/*
 * Text counterpart of the binary message: stores the address, the payload text and the creation
 * time. The time is fixed in the constructor and returned as a new Date on each call.
 */
package brivino;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {

	protected String data;
	protected long timeStamp;
	protected String url;
	/**
	 * @param data 具体信息
	 * @param url 目的地址
	 */
	public TextMessageImpl(String url, String data) {
		this.data = data;
		this.url = url;
		timeStamp = System.currentTimeMillis();
	}

	public String getPayloadText() {
		return this.data;
	}

	public void setPayloadText(String str) {
		this.data = str;
	}

	public String getAddress() {
		return this.url;
	}

	public void setAddress(String url) {
		this.url = url;
	}

	public Date getTimestamp() {
		return new Date(timeStamp);
	}

}

/*
 * Holds one binary message: its destination address, its payload bytes and the time it was
 * created. The payload and address come back exactly as they were stored, and each getTimestamp
 * call builds a new Date from the recorded time.
 */
package brivino;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

final class BinaryMessageImpl implements BinaryMessage {
	
	
	protected byte[] payloadData;
	protected long timestamp;
	protected String address;
	/**
	 * @param data 发送的信息
	 * @param url 发送的目的地址
	 */
	protected BinaryMessageImpl(String url, byte[] data) {
		this.payloadData = data;
		this.address = url;
		// The time is taken once, here, and no setter changes it.
		timestamp = System.currentTimeMillis();
	}

	public final byte[] getPayloadData() {
		return this.payloadData;
	}

	public final void setPayloadData(byte[] bytes) {
		this.payloadData = bytes;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String url) {
		address= url;

	}

	public final Date getTimestamp() {
		return new Date(timestamp);
	}

}

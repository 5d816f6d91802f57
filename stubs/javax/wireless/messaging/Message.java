/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members this project uses.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {

	String getAddress();

	void setAddress(String address);

	Date getTimestamp();
}

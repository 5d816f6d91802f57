/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members this project uses
 * (the type alone).
 */
package javax.wireless.messaging;

public interface MessageListener {
}

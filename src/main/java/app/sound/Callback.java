/*
 * Declares one no-argument, no-result method that implementers supply as an event hook.
 */
package app.sound;

public interface Callback {
	public void onEvent();
}

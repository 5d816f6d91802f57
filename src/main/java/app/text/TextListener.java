/*
 * Empty type; drawLines only tests its scroller argument against null.
 */
package app.text;

public interface TextListener
{

}

/*
 * Stand-in for an SMS billing service (not rebuilt): one fee point, the price that one billing
 * SMS pays (game.unit.GameUnit.makeChange splits a price into these).
 */
package shop.data;

public class Item {
	private final int value;

	public Item(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

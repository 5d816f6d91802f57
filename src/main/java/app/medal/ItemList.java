package app.medal;

/**
 * GameScreen's name for the size of the achievement list (screen 93): Achievement.count.
 */
public final class ItemList {
    public static final int count = Achievement.count;
}

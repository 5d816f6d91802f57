package app.medal;

/**
 * GameScreen.java, GameScreen.5 and GameplayScreen call the UI resource holder Assets: it is
 * Resources under that name (all its members are static).
 */
public final class Assets extends Resources {
}

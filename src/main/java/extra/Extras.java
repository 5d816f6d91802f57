package extra;

/**
 * The hook the base screen (86) calls once its set-up is done. This build has no extra content to refresh there.
 */
public final class Extras {

	public static void update() {
	}
}

package apicheck;

/**
 * Called before notification channels are made. The caller already checks for API 26; nothing
 * more is needed on this platform.
 */
public class ChannelSupport {

	public static void prepare() {
	}
}

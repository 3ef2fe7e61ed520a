package android.support.b;

/**
 * Resource ids referenced by the transition support code; the values must match the generated
 * resources.
 */
public final class k {

	public static final class a {

		public static final int transition_scene_layoutid_cache = 2131689486;
		public static final int transition_current_scene = 2131689485;

		public a() {}
	}
}

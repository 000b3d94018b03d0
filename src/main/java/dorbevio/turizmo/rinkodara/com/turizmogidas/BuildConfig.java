package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * This app's build settings: its content languages and the POI category types shown on Home.
 */
public final class BuildConfig {
    public static final String[] LANGS = {"lt", "en"};
    public static final String[] POI_TYPES = {"poi", "food"};
}

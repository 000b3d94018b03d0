package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.util.HashMap;
import java.util.Map;

public class ConstVal {

    /**
     * Language tags the app knows, with their ids.
     */
    public static final Map<String, Integer> LANGS = new HashMap<>();

    static {
        LANGS.put("lt", 1);
        LANGS.put("en", 2);
    }

    /**
     * Longest category name shown on a POI card.
     */
    public static int poi_card_cat_max_length = 22;
}

/*
 * Saves the chosen language in the default shared preferences and returns a context whose
 * resources use that locale; setLocale(Context) reapplies the saved one.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.util.Locale;

/**
 * Keeps the chosen language under UserPreferencesManager's LANGUAGE_TAG and LANGUAGE_ID keys and
 * applies it to contexts.
 */
public class LocaleHelper {

    public static Context setLocale(Context base) {
        String lang = getLanguage(base);
        // With nothing saved, the base context comes back unchanged, so the system language stays
        // in effect.
        return lang.isEmpty() ? base : updateResources(base, lang);
    }

    public static Context setLocale(Context context, String langTag) {
        // A tag missing from ConstVal.LANGS is still saved and applied, but its id is stored as
        // -1, which getLangId cannot tell apart from "none saved".
        Integer langId = ConstVal.LANGS.get(langTag);
        getPreferences(context).edit()
                .putString(UserPreferencesManager.LANGUAGE_TAG, langTag)
                .putInt(UserPreferencesManager.LANGUAGE_ID, langId == null ? -1 : langId)
                .apply();
        // apply() writes the preferences asynchronously, but the returned context uses the new
        // locale at once.
        return updateResources(context, langTag);
    }

    /**
     * @return the saved language tag, "" when none is saved
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString(UserPreferencesManager.LANGUAGE_TAG, "");
    }

    /**
     * @return the saved language id, -1 when none is saved
     */
    public static int getLangId(Context context) {
        return getPreferences(context).getInt(UserPreferencesManager.LANGUAGE_ID, -1);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Context updateResources(Context context, String langTag) {
        Locale locale = new Locale(langTag);
        // This also changes the process-wide default locale, so locale-dependent formatting
        // elsewhere follows the chosen language.
        Locale.setDefault(locale);
        // The current configuration is copied so that only the locale differs; callers must use
        // the returned context for the change to show.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

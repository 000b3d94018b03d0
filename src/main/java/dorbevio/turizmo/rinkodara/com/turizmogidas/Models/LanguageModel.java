/*
 * Wraps one language code and finds its display name and flag image among the app resources by
 * naming convention. getLanguageList builds one model per code in BuildConfig.LANGS that is also a
 * key of ConstVal.LANGS, in the order of BuildConfig.LANGS. Codes missing from ConstVal.LANGS are
 * logged and skipped.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;

import java.util.ArrayList;
import java.util.List;

public class LanguageModel {

    private static final String TAG = "LanguageModel";
    private final String langCode;
    private final Context mContext;
    private int langName;


    /**
     * @param context  context used to resolve the language resources
     * @param langCode language code used to look up the name string and flag drawable
     */
    public LanguageModel(Context context, String langCode) {
        Log.d(TAG, "LanguageModel(): " + langCode);
        this.mContext  = context;
        this.langCode = langCode;
    }


    /**
     * Looks up the string resource named "lang_select_" plus the code, so "en" looks up
     * lang_select_en. getIdentifier returns 0 when there is no such resource, getString then
     * throws, and the catch returns an empty string.
     */
    public String getLangName() {
        try{
            int id = mContext.getResources().getIdentifier("lang_select_" + this.getLangTag(), "string", mContext.getPackageName());
            return mContext.getString(id);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: LANGUAGE TITLE NOT FOUND: " + this.getLangTag());
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The drawable must be named exactly like the language code. A missing one makes getDrawable
     * throw, which the catch turns into a null result, so callers must handle null.
     */
    public Drawable getFlagDrawable() {
        Drawable drawable = null;

        try {
            int id = mContext.getResources().getIdentifier(this.getLangTag(), "drawable", mContext.getPackageName());
            drawable = mContext.getDrawable(id);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: LANGUAGE IMAGE NOT FOUND: " + this.getLangTag());
            e.printStackTrace();
        }

        return drawable;
    }


    public String getLangTag() {
        return this.langCode;
    }


    public static List<LanguageModel> getLanguageList(Context context) {
        Log.d(TAG, "getLanguageList()");
        Log.d(TAG, "BuildConfig.LANGS.length: " + BuildConfig.LANGS.length);
        List<LanguageModel> languageList = new ArrayList<>();
        for (String lang     : BuildConfig.LANGS) {
            Log.d(TAG, "lang: " + lang);
            // Only codes that ConstVal.LANGS knows become models; the others are logged and left
            // out.
            if (ConstVal.LANGS.containsKey(lang)) {
                languageList.add(new LanguageModel(context, lang));
            } else {
                Log.d(TAG, "ERROR: lang [" + lang + "] from BuildConfig.LANGS does not exist in ConstVal.LANGS");
            }
        }
        return languageList;
    }
}

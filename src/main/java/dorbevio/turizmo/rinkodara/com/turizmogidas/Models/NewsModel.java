/*
 * Holds one news item built from Firestore data. Localized maps are reduced to the text for the
 * user's language when they are set. Getters return plain strings, and the publish date is
 * formatted in the device locale.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NewsModel extends BaseFirebaseModel {
    private static final String TAG = NewsModel.class.getSimpleName();

    /**
     * The user's language when the model is made, so App.user must exist by then.
     */
    private final String lang = App.user.getUserLangTag();

    private String name = "";
    private String photo = "";
    private String text = "";
    private String urlSharable = "";
    private String urlWeb = "";
    private Date publishDate;

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public void setName(Map<String, String> titleMap) {
        // If the map has no entry for lang, name becomes null. setText behaves the same way.
        this.name = titleMap.get(lang);
    }

    public void setText(Map<String, String> text) {
        this.text = text.get(lang);
    }

    public void setUrlSharable(Map<String, String> urlMap) {
        // A missing language here falls back to an empty string rather than null.
        this.urlSharable = urlMap.containsKey(lang) ? urlMap.get(lang) : "";
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    public void setPhoto(String photo) {
        Log.d(TAG, "setImage: " + photo);
        this.photo = photo;
    }

    public void setDateStart(Date datePublish) {
        Log.d(TAG, "setDateStart()");
        this.publishDate = datePublish;
    }

    // getters
    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getPhoto() {
        Log.e(TAG, "WEB_DOMAIN not configured for this flavor");

        Log.d(TAG, "getImageUrl: " + photo);
        return "" + photo;
    }

    /**
     * Returns an empty string when no date has been set. A new formatter on each call means no
     * SimpleDateFormat instance is shared between calls.
     */
    public String getPublishDate() {
        if (publishDate == null)
            return "";

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return dateFormat.format(publishDate);
    }

    public String getPublishDateTime() {
        if (publishDate == null)
            return "";

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        // The pattern adds 24-hour hours and minutes to the date shown by getPublishDate.
        return dateFormat.format(publishDate);
    }

    public String getUrlSharable() {
        return urlSharable;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

}

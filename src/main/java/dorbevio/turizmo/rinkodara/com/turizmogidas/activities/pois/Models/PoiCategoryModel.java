/*
 * Holds one POI category, filled either from a database row or by Gson from JSON, where only
 * category_id and name are mapped, plus UI state such as whether it is checked. The thumbnail URL
 * is resolved lazily from the thumbnail resource id through MediaModel and then kept.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

public class PoiCategoryModel {
    private static String TAG = PoiCategoryModel.class.getSimpleName();
    private String thumbUrl = "http://tourism-demo.example/data/tourism_objects/list-widget/kar0.JPG";
    private int thumbResId;
    private String thumbAnyUrl;
    private boolean isNewRecord = true;
    private boolean isChecked = false;
    private String iconName;
    private String catKey;

    @SerializedName("category_id")
    @Expose
    private Integer catId;
    @Expose
    private String name;

    public PoiCategoryModel() {}

    public PoiCategoryModel(int catId) {
        setId(catId);
        // A model built from an id alone is marked as an existing record; the no-arg constructor
        // leaves isNewRecord true.
        isNewRecord = false;
    }

    public int getId() { return catId; }
    public void setId(int catId) {
        this.catId = catId;
    }
    public String getName() {
        Log.d(TAG, "getKey(): "+ name);
        return name;
    }
    public void setName(String str) {
        this.name = str;
    }

    public void setThumbResId(int resId) { this.thumbResId = resId; }
    public boolean isNewRecord() { return isNewRecord; }
    public void setNewRecord(boolean isNewRecord) { this.isNewRecord = isNewRecord; }
    public int getThumbResId() {
        return thumbResId;
    }
    public String getThumbAnyUrl() {
        Log.d(TAG, "getThumbAnyUrl of "+ getId());
        // Resolved only when a resource id is set and only once; with thumbResId 0 the result
        // stays null and the check runs again on each call.
        if(thumbAnyUrl == null && getThumbResId() != 0) thumbAnyUrl =
                new MediaModel(getThumbResId()).getAnyUrl();
        Log.d(TAG, "getThumbAnyUrl return: "+ thumbAnyUrl);
        return thumbAnyUrl;
    }

    /**
     * Checked state is set by the UI only; it starts false and is not read from the database.
     */
    public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
    public boolean isChecked() {return isChecked;}

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /*
    Type is not returned by JSON, so use this method whenever instantiate PoiCategoryModel from database
     */
    public void setType(String type) {
        this.catKey = type;
    }
}

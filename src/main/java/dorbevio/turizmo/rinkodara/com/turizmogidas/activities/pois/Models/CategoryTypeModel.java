/*
 * Groups the POI categories that share one type key, loading them lazily through a
 * PoiCategoryListModel and caching their ids. fromStringArray turns an array of type keys into
 * models and can drop types with no categories, which loads each key's categories from the
 * database up front. getTypeTitle finds a display title in a string resource named after the key.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Category type is a group of categories that is slightly bigger that single category (Gelezinkelis, MuziejusXXX)
 */
public class CategoryTypeModel {
    private static final String TAG = CategoryTypeModel.class.getSimpleName();
    private final String typeKey;
    private PoiCategoryListModel catListModel;
    private ArrayList<Integer> catIds;

    public CategoryTypeModel(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getKey() { return typeKey; }

    public PoiCategoryListModel getCategoryListModel() {
        // Created on first use, so building a model in fromStringArray or from a filter costs
        // nothing until categories are needed; the list model then caches its own query result.
        if(catListModel == null) catListModel = new PoiCategoryListModel(typeKey);
        return catListModel;
    }

    public List<PoiCategoryModel> getPoiCats() {
        Log.d(TAG, "getPoiCats()");
        return getCategoryListModel().getPoiCats();
    }

    public ArrayList<Integer> getPoiCatIDs() {
        Log.d(TAG, "getPoiCatIDs()");
        // Built once and then reused, so every call returns the same list instance and a caller
        // that changes it changes the cache.
        if(catIds == null) {
            catIds = new ArrayList<>();
            for(PoiCategoryModel cat : getPoiCats()) {
                catIds.add(cat.getId());
            }
        }
        return catIds;
    }

    private boolean hasCats() {
        return getPoiCats().size() > 0;
    }

    /*
       Building category typeModel objects from category key names
     */
    public static List<CategoryTypeModel> fromStringArray(String[] typeKeyNames, boolean shouldHideEmptyCats) {
        List<CategoryTypeModel> typeModels = new ArrayList<>();

        for(String typeKeyName : typeKeyNames) {
            CategoryTypeModel catType = new CategoryTypeModel(typeKeyName);
            // A type is kept if it has categories, or always when hiding is off; e.g. with
            // shouldHideEmptyCats true, a key with zero rows in the categories table is skipped.
            if(catType.hasCats()||  !shouldHideEmptyCats) typeModels.add(catType);
        }
        return typeModels;
    }

    public static String getTypeTitle(Context context, String typeKeyName) {
        Log.d(TAG, "getTypeTitle() for key: "+ typeKeyName);
        if(context == null || typeKeyName == null) return "";
        try {
            // Looks up a string resource named poi_type_ plus the key, e.g. poi_type_museum for
            // "museum"; getIdentifier gives 0 when none exists, getString then throws, and the
            // catch returns an empty title.
            return context.getString(context.getResources().getIdentifier("poi_type_" + typeKeyName, "string", context.getPackageName()));
        } catch (Exception e) {
            Log.e(TAG, "Can't get title for category type "+ typeKeyName);
            e.printStackTrace();
            return "";
        }
    }
}

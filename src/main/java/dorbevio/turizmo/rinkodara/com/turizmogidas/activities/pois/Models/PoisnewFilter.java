/*
 * Holds the state of a POI list filter (a category type, an explicit list of checked category ids
 * and a search text) and applies it to lists of PoiModel2. Type and ids can be read from and
 * written to a Bundle under the BUNDLE_ keys, so the filter can be passed between screens. Most
 * mutators notify the single registered FilterChangeListener through postUpdate; setType does not.
 * filterList narrows by checked ids, or else by the type's ids, then by name text, while the
 * static sort orders a copy for a list tab.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewListTabFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 *  The filtering logic is here.
 */

public class PoisnewFilter {
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_CATS = "cats";
    public static final String BUNDLE_TEXT = "text";
    private static final String TAG = PoisnewFilter.class.getSimpleName();

    private String filterType;
    /**
     * Built from filterType on first access and then kept, so a later setType does not change
     * which categories the type filter uses.
     */
    private CategoryTypeModel categoryTypeModel;
    /**
     * Checked category ids; addCat does not check for duplicates, and setCat with false removes
     * every copy.
     */
    private ArrayList<Integer> filterCats = new ArrayList<>();
    /**
     * An empty string means no text filtering; filterList calls equals on it, so it must not be
     * null.
     */
    private String filterText = "";
    private FilterChangeListener listener = null;

    public PoisnewFilter() {};
    public PoisnewFilter(FilterChangeListener listener) { this.listener = listener; }
    public static PoisnewFilter newInstance(Intent intent) { return newInstance(intent.getExtras()); }
    public static PoisnewFilter newInstance(Bundle bundle) {
        PoisnewFilter model = new PoisnewFilter();
        model.setFilterFromIntent(bundle);
        return model;
    }

    public interface FilterChangeListener {
        void onChange(PoisnewFilter poisnewFilter);
    }

    public void setFilterFromIntent(Bundle bundle) {
        Log.d(TAG, "setFilterFromIntent()");
        // Only a bundle that carries a category list replaces the state, and the type is read only
        // in that case; listeners are notified either way.
        if(bundle != null && bundle.getIntegerArrayList(BUNDLE_CATS) != null) {

            this.filterCats = bundle.getIntegerArrayList(BUNDLE_CATS);
            this.filterType = bundle.getString(BUNDLE_TYPE);
            Log.d(TAG, "received intent: " + filterCats.toString());
        }
        postUpdate();
    }

    public void setOnChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    public void addCat(int poiCatId) {
        Log.d(TAG, "setCat(" + poiCatId+")");
        filterCats.add(poiCatId);
        postUpdate();
    }

    public void setType(String poiCatType) {
        Log.d(TAG, "setType():" + poiCatType);
        this.filterType = poiCatType;
    }

    public void setCat(int poiCatId, boolean isChecked) {
        Log.d(TAG, "setCat(" + poiCatId + ", "+ isChecked + ")");

        if(isChecked) {
            // addCat already notifies, so checking a category fires onChange twice in a row.
            addCat(poiCatId);
        } else {
            Log.d(TAG, "setCat before "+poiCatId+": "+ filterCats.toString());
            // Arrays.asList boxes the id, so removeAll drops every equal Integer entry;
            // remove(int) would treat the number as an index.
            filterCats.removeAll(Arrays.asList(poiCatId));
            Log.d(TAG, "setCat after "+ filterCats.toString());
        }
        postUpdate();
    }


    public void setFilterText (String searchText) {
        Log.d(TAG, "setFilterText(): "+ searchText);
        this.filterText = searchText;
        postUpdate();
    }

    private void postUpdate(){
        Log.d(TAG, "postUpdate()");
        if(listener != null) listener.onChange(this);
    }

    public Bundle makeBundle() {
        Bundle bundle = new Bundle();
        // The search text is not written, so a filter rebuilt by newInstance keeps ids and type
        // but starts with no text.
        bundle.putIntegerArrayList(BUNDLE_CATS, filterCats);
        bundle.putString(BUNDLE_TYPE, filterType);
        Log.d(TAG, "makeBundle() putting "+ filterCats.toString()+", "+ filterType);
        return bundle;
    }

    public void printLog(String tag) {
        Log.d(tag, TAG + "->printLog() cats: " + filterCats.toString());
    }

    public ArrayList<Integer> getFilterCatIDs() {
        return filterCats;
    }

    public ArrayList<Integer> getAvailableCats() {
        return getCategoryTypeModel().getPoiCatIDs();
    }

    public String getFilterType() { return filterType;}

    public CategoryTypeModel getCategoryTypeModel() {
        // Never returns null, so filterList takes the type branch whenever no ids are checked;
        // with a null type the list model loads every category.
        if(categoryTypeModel == null)categoryTypeModel = new CategoryTypeModel(filterType); return categoryTypeModel;}

    public boolean doesCatApplyFilter(Integer catId) {
        boolean apply = Utils.isIntegerInArray(getFilterCatIDs(), catId);
        Log.d(TAG, "doesCatApplyFilter(" + catId + ") in "+ getFilterCatIDs().toString()+ ": "+ apply);
        return apply;
    }

    public void clearFilter(String filterName){

        // Any name other than the cats or text keys, including the type key, clears both ids and
        // text.
        switch(filterName){
            case BUNDLE_CATS:
                filterCats.clear();
                break;
            case BUNDLE_TEXT:
                this.filterText = "";
                break;
            default:
                filterCats.clear();
                this.filterText = "";
                break;
        }

        postUpdate();
    }

    public boolean isCatFiltered(Integer catId) {
        // An empty selection matches every category; e.g. with [3, 5] id 4 is rejected, while with
        // [] it is accepted.
        return filterCats.size()==0 || Utils.isIntegerInArray(filterCats, catId);
    }

    public ArrayList<PoiModel2> filterList(ArrayList<PoiModel2> originalList) {
        // Works on a copy so the caller's list is left unchanged.
        ArrayList<PoiModel2> listToFilter = new ArrayList<>(originalList);
        // Filter by checked categories. They take priority over PoiTypes
        if (getFilterCatIDs().size() > 0) {
            Log.d(TAG, "filtering cats: " + getFilterCatIDs().toString());
            for (Iterator<PoiModel2> it = listToFilter.listIterator(); it.hasNext(); ) {
                PoiModel2 poi = it.next();
                if (!Utils.isIntegerInArray(getFilterCatIDs(), poi.getCatId())) {
                    it.remove();
                }
            }
            // Or filter by category type:
        } else if(getCategoryTypeModel() != null) {
            Log.d(TAG, "filtering type: "+ getFilterType());
            for (Iterator<PoiModel2> it = listToFilter.listIterator(); it.hasNext(); ) {
                PoiModel2 poi = it.next();

                // The type's id list is built on the first POI and cached, so the database is read
                // at most once per type model.
                if (!Utils.isIntegerInArray(getCategoryTypeModel().getPoiCatIDs(), poi.getCatId())) {
                    it.remove();
                }
            }
        }

        // Case-insensitive substring match on the name; e.g. text "cast" keeps "Old Castle" and
        // drops "Town Hall".
        if(!filterText.equals("")) {
            for (Iterator<PoiModel2> it = listToFilter.listIterator(); it.hasNext(); ) {
                String smallPoiName = it.next().getName().toLowerCase();
                String searchTerm = filterText.toLowerCase();
                if (!smallPoiName.contains(searchTerm)) it.remove();
            }
        }
        return listToFilter;
    }

    public static ArrayList<PoiModel2> sort(ArrayList<PoiModel2> poiList, int tabType) {

        Log.d(TAG, "orderPoiList() by tabType: "+ tabType);

        // Sorts a copy, and an empty list is returned at once.
        ArrayList<PoiModel2> listToOrder = new ArrayList<>(poiList);
        if(listToOrder.isEmpty()) return listToOrder;

        switch (tabType) {
            case PoisnewListTabFragment.POIS_TAB_AZ:
                Collections.sort(listToOrder, (poi, other) -> poi.getName().compareTo(other.getName()));
                break;
            case PoisnewListTabFragment.POIS_TAB_NEAREST:
                Collections.sort(listToOrder, (poi, other) -> poi.getDistanceToUser().compareTo(other.getDistanceToUser()));
                break;
            case PoisnewListTabFragment.POIS_TAB_TRIPADVISOR:
                // Nearest sorts by distance ascending, while both rating tabs swap the operands to
                // put the highest first; e.g. thumb rates 2, 7, -1 become 7, 2, -1.
                Collections.sort(listToOrder, (poi, other) -> other.getTripadvisorRate().compareTo(poi.getTripadvisorRate()));
                break;
            case PoisnewListTabFragment.POIS_TAB_THUMB_RATE:
                Collections.sort(listToOrder, (poi, other) -> other.getThumbRate().compareTo(poi.getThumbRate()));
                break;
            default:
                // An unknown tab type leaves the copy in its original order.
                Log.e(TAG, "ERROR!!!!!!! unknown tabType: "+ listToOrder);
        }
        return listToOrder;
    }

}

/*
 * Builds Mapbox marker icons from drawables found by naming convention, and caches them. Each
 * MyIcon pairs a normal and an active Icon. Each is made by looking up a drawable by name, setting
 * it as a TextView background and rendering the view into a bitmap; route stops also get their
 * sequence number drawn as text. Category and route-stop icons are memoized per id, while the
 * route, default and event icons are created lazily once per manager. getInstance supplies the
 * Context and IconFactory that every icon needs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiCategoryListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IconManager {
    private static final String TAG = "IconManager";
    /**
     * State selector for MyIcon.getIcon. Any value other than STATE_ACTIVE yields the normal icon.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;

    private MyIcon defaultIcon;
    private MyIcon routeIcon;
    private MyIcon eventIcon;
    private static IconManager instance;
    private Context mContext;
    private IconFactory mIconFactory;
    /**
     * Caches keyed by category id and by route sequence number. A category without its own
     * drawables maps to the shared default icon.
     */
    private Map<Integer, MyIcon> categoryIcons = new HashMap<>();
    private Map<Integer, MyIcon> routePoiIcons = new HashMap<>();

    /**
     * Each call builds a new manager and stores it in the static field, so icons cached by an
     * earlier manager are not reused.
     */
    public static IconManager getInstance(Context context){
        instance = new IconManager();

        instance.defaultIcon = null;
        instance.routeIcon = null;
        instance.mContext = context;
        instance.mIconFactory = IconFactory.getInstance(instance.mContext);

        return instance;
    }

    public MyIcon getPoiCategoryMyIcon(int catId){
        // Missing categories are cached too, as the default icon, so the lookup and the error log
        // happen once per id. The id must be known to the general category model.
        if (!categoryIcons.containsKey(catId)){
            MyIcon myIcon = new MyIcon(PoiCategoryListModel.getGeneralModel().getCatById(catId).getIconName());
            // exists() needs both states, so a category that has only one of its two drawables
            // also falls back to the default icon.
            if (myIcon.exists()){
                categoryIcons.put(catId, myIcon);
            }else{
                categoryIcons.put(catId, getDefaultIcon());
                Log.e(TAG, "Not found icon for (" + catId + "). Applying default icon");
            }
        }

        return categoryIcons.get(catId);
    }

    public MyIcon getRoutePoiMyIcon(int sequence){
        Log.d(TAG,"getRoutePoiMyIcon() sequenceNumber: " + sequence);

        // Each sequence number needs its own icon because the number is drawn into the bitmap. For
        // example, stop 3 renders "3" over mp_route_poi and over mp_route_poi_active.
        if (!routePoiIcons.containsKey(sequence)) {
            // build new icon
            MyIcon myIcon = new MyIcon(sequence);
            routePoiIcons.put(sequence, myIcon);
        }

        return routePoiIcons.get(sequence);
    }

    /**
     * Returns a single Icon rather than a MyIcon. It is null when the route drawable for that
     * state is missing.
     */
    public Icon getRouteIcon(int state){
        Log.d(TAG, "getRouteIcon()");

        if (routeIcon == null){
            routeIcon = new MyIcon("route");
        }

        return routeIcon.getIcon(state);
    }

    /**
     * Created lazily once per manager and shared by every category that lacks its own drawables.
     * If the mp_default drawables are missing, its icons are null as well.
     */
    public MyIcon getDefaultIcon(){
        if (defaultIcon == null){
            Log.d(TAG, "getDefaultIcon(): requesting to generate");
            defaultIcon = new MyIcon("default");
        }

        return defaultIcon;
    }

    public MyIcon getEventIcon(){

        if (eventIcon == null){
            eventIcon = new MyIcon("event");
        }

        return eventIcon;
    }

    /**
     * Renders a detached view at its natural size. Measuring with UNSPECIFIED lets the background
     * and text set the size, layout places the view at the origin, and drawing onto a transparent
     * ARGB_8888 bitmap keeps the drawable's alpha.
     */
    public static Bitmap generateIcon(View v){
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        int measuredWidth = v.getMeasuredWidth();
        int measuredHeight = v.getMeasuredHeight();
        v.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Inner class, so it uses its manager's mContext and mIconFactory. Both icons are built in the
     * constructor, and a missing drawable leaves that state null.
     */
    public class MyIcon{

        private static final int TYPE_ROUTE_POI = 1;
        private static final int TYPE_POI_CAT = 2;

        private String iconName;
        private Icon iconNormal = null;
        private Icon iconActive = null;
        /**
         * number stays -1 for icons built from a name and is drawn only for TYPE_ROUTE_POI. All
         * icons built from a name, including route, default and event, are tagged TYPE_POI_CAT.
         */
        private int number = -1;
        private int type;

        private ArrayList <Icon> icons = new ArrayList<>();

        // -----------------------------------
        // route POI icons (1..n)
        // -----------------------------------
        MyIcon(int sequenceNum){
            Log.d(TAG, "MyIcon("+sequenceNum+") number");

            iconName = "route_poi";
            number = sequenceNum;
            type = TYPE_ROUTE_POI;

            iconActive = generateIcon(STATE_ACTIVE);
            iconNormal = generateIcon(STATE_NORMAL);
        }
        // -----------------------------------
        // prebuild icons for others (route / default / poi_cat)
        // -----------------------------------
        MyIcon(String iconName) {
            Log.d(TAG, "MyIcon("+iconName+") string");
            this.iconName = iconName;
            type = TYPE_POI_CAT;

            iconActive = generateIcon(STATE_ACTIVE);
            iconNormal = generateIcon(STATE_NORMAL);

        }

        public boolean exists(){
            return (iconNormal != null && iconActive != null);
        }

        private Icon generateIcon(int state){
            // Resolves the drawable by name at run time. getIdentifier returns 0 when no such
            // resource exists, which leads to the null branch.
            int resId = mContext.getResources().getIdentifier(getFileName(state), "drawable", mContext.getPackageName());

            if (resId > 0){

                Log.d(TAG, "Generating " + getFileName(state) +", num: " + number);

                TextView v = new TextView(mContext);

                if (type == TYPE_ROUTE_POI){
                    addTextToView(v, number, state);
                }

                // The drawable becomes the view background, so the bitmap takes the drawable's
                // size unless the padding and text need more room.
                v.setBackgroundResource(resId);

                // return bitmap of a view
                Bitmap bitmap = IconManager.generateIcon(v);
                return mIconFactory.fromBitmap(bitmap);
            }else{
                Log.e(TAG, "MyIcon.generateIcon(): drawable for ["+ getFileName(state) + "] not found");
            }

            return null;
        }

        private void addTextToView(TextView v, int number, int state){
            Log.d(TAG,"addTextToView(): " + number);
            int textColor;

            if (state == STATE_ACTIVE) {
                textColor =  mContext.getResources().getColor(R.color.map_marker_text_active);
            } else {
                textColor =  mContext.getResources().getColor(R.color.map_marker_text_normal);
            };

            // Padding positions the number inside the marker shape. The values are in pixels.
            v.setPadding(10, 15, 10, 5);
            v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            v.setTextColor(textColor);
            v.setText(String.valueOf(number));
        }

        public Icon getIcon(int state){

            return (state == STATE_ACTIVE) ? iconActive : iconNormal;
        }

        private String getStatePrefix(int state){
            return (state == STATE_ACTIVE) ? "_active" : "";
        }

        /**
         * Builds the resource name: "route" gives mp_route_active in the active state and mp_route
         * in the normal state.
         */
        private String getFileName(int state){
            return "mp_" + this.iconName + getStatePrefix(state);
        }
    }
}

package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Static app settings; the fields are public and not final, so they can be reassigned at runtime.
 */
public class FlavorConfigBase {

  public static final String TAG = "FlavorConfig";


  final private static String DEFAULT_API_URL = "https://demo.guide-api.example/api/operation-request_v2/";

  final private static String DEMO_API_TOKEN = "YOUR_API_TOKEN";


  /**
   * Default map boundaries
   **/
  public static LatLngBounds PROJECT_MAP_BOUNDS = new LatLngBounds.Builder()
      .include(new LatLng(56.3215074, 20.9982446))  // north west
      .include(new LatLng(53.7612107, 26.829984))   // south east

      .build();

  // should POIs be displayed in alphabetical order
  public static boolean POIS_TAB_AZ = true;

  // should POIs be displayed in distance order
  public static boolean POIS_TAB_DISTANCE = true;

  /**
   * Both tabs are off by default.
   */
  public static boolean POIS_TAB_THUMB_RATE = false; // should POIs be displayed in thumbs rating order
  public static boolean POIS_TAB_TRIPADVISOR = false;  // tripadvisor reviews tab


  /**
   * Always returns DEMO_API_TOKEN, whatever the build.
   */
  public static String getAPIToken() {
    Log.d(TAG, "getAPIToken() release");
    return DEMO_API_TOKEN;
  }

  public static String getAPIUrl() {
    return "https://www.guide-portal.example/api/operation-request_v2/";
  }



  /** Functionality related configurations **/
  // allows DISLIKE in thumbs reporter if set to true
  public static boolean THUMBS_ALLOW_DISLIKE = true;


  /*
   * Start the AR (Augmented Reality) Activity
   * If project doesn't support AR activity, do nothing, log error
   * @param c Context of the caller
   * @param id item id
   */
  public static void startARLocationActivity(Context c, Integer id){
    // The base version opens nothing; it only logs an error.
    Log.e(TAG, "startARLocationActivity(): BAD ACTIVITY ISSUED!");
  }

}

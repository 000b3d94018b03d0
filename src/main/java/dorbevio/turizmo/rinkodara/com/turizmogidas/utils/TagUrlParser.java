/*
 * Classifies scanned text either as a link to this app's POI or route page or as an external web
 * address, and builds an Intent that opens it. The constructor does all parsing and stores the
 * outcome in generalType. getIntent and getGeneralType only read that outcome.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagUrlParser {
  private static String TAG = "TagUrlParser";

  // pattern types
  private static final String TYPE_POI = "p";
  private static final String TYPE_ROUTE = "r";

  // parsed parts of the tag URL
  private String url;
  private String type;
  private Integer itemId;

  // available return types. 0 means not recognised
  private Integer generalType = 0;
  public static final int GTYPE_TOURISM_PAGE = 1;
  public static final int GTYPE_GAME_TAG = 2;
  public static final int GTYPE_EXTERNAL_URL = 3;

  private String externalUrl;

  public TagUrlParser(String clip){
    Log.d(TAG, "parse(): " + clip);

    // Group 1 is the host, group 2 is a one-character type code and group 3 is the numeric item
    // id. find matches anywhere inside the text.
    Pattern pattern = Pattern.compile("(guide-portal.example)\\/qr\\/(.)([0-9]+)");
    Matcher matcher = pattern.matcher(clip);

    if (matcher.find()) {
      Log.d(TAG, "RASTAS bendras: " + matcher.group());
      Log.d(TAG, "RASTAS url: " + matcher.group(1));
      Log.d(TAG, "RASTAS type: " + matcher.group(2));
      Log.d(TAG, "RASTAS itemId: " + matcher.group(3));

      url = matcher.group(1);
      type = matcher.group(2);
      // A digit run beyond the int range makes Integer.valueOf throw NumberFormatException out of
      // the constructor.
      itemId = Integer.valueOf(matcher.group(3));

      // Any other type character leaves generalType at 0, so the text goes on to the external URL
      // check.
      if (type.equals(TYPE_POI) || type.equals(TYPE_ROUTE)){
        generalType = GTYPE_TOURISM_PAGE;
        Log.d(TAG, "VALID TOURISM PAGE: "+type);
      }
    }

    if (generalType == 0){
      String clipURL = clip;

      // if url starts with www, assume it means it is http
      Pattern patternW = Pattern.compile("^www[.]");
      Matcher matcherW = patternW.matcher(clip);
      if (matcherW.find()) clipURL = "http://" + clipURL;

      
      // Accepts only http and https addresses. Anything else leaves the text unrecognised.
      if (URLUtil.isNetworkUrl(clipURL)){
        Log.d(TAG, "VALID URL");

        externalUrl = clipURL;

        generalType = GTYPE_EXTERNAL_URL;
      }
    }
  }


  /**
   * Returns null for unrecognised text and for the game tag type.
   */
  public Intent getIntent(Context context){
    Log.d(TAG, "getIntent() for " + generalType);
    if (generalType == GTYPE_TOURISM_PAGE){
      Log.d(TAG, "Scanned URL is from this app, opening activity");
      if (type.equals(TYPE_POI)) {
        return PoisnewDetailActivity.newInstance(context, itemId);
      }else if(type.equals(TYPE_ROUTE)){
        return RoutesnewActivity.newInstance(context, TourismFragment.ACTION_ROUTE_DETAIL, itemId, -1);
      }
    }else if (generalType == GTYPE_GAME_TAG){
      return null;
    }else if (generalType == GTYPE_EXTERNAL_URL){
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(externalUrl));
      return i;
    }

    return null;
  }

  public int getGeneralType(){
    return generalType;
  }
}

/*
 * Holds one event read from Firebase: language maps narrowed to the user's language, start and end
 * dates, links, image, organiser fields and a reference to its place. Firebase fills it through
 * the public fields and setters, and the app reads it through getters that format the dates as
 * strings. getStartDateCalendar gives the start day at midnight, which EventGroupListModel uses as
 * a grouping key, and compareTo orders events by start time.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.GeoPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class EventModel extends BaseFirebaseModel implements Comparable<EventModel>
{
    private static final String TAG = EventModel.class.getSimpleName();
    /**
     * The user's language when the model is made, so the setters follow a language change.
     */
    private final String lang = App.user.getUserLangTag();

    private static final String DATE_TIME_FORMAT        = "yyyy-MM-dd HH:mm";
    private static final String TIME_FORMAT             = "HH:mm";
    private static final String DATE_FORMAT             = "yyyy-MM-dd";

    /**
     * The text fields start empty so their getters return "" when Firebase leaves them unset; a
     * language map without the user's tag sets them to null, though.
     */
    private String name                     = "";
    private String description              = "";
    private String categoryName             = "";
    private String urlSharable              = "";
    private String urlFacebook              = "";
    private String urlWeb                   = "";

    private Date dateStart;
    private Date dateEnd;
    public DocumentReference placeRef;
    public DocumentReference categoryRef;
    public GeoPoint placeCoordinates = null;
    public EventPlaceModel placeModel;

    public String image = "";

    public String orgEmail = "";
    public String orgName  = "";
    public String orgPhone = "";

    public boolean recommended;

    public static final String FIELD_ACTIVE_LANGS = "activeLangs";

    public EventModel()
    {

    }

    public EventPlaceModel getPlaceModel()
    {
        return this.placeModel;
    }

    /* Set methods used by firebase */
    public void setName(Map<String, String> nameMap)
    {
        this.name = nameMap.get(lang);
    }

    public void setDescription(Map<String, String> nameMap)
    {
        this.description = nameMap.get(lang);
    }

    public void setCategoryName(Map<String, String> nameMap)
    {
        this.categoryName = nameMap.get(lang);
    }

    public void setUrlSharable(Map<String, String> nameMap)
    {
        this.urlSharable = nameMap.get(lang);
    }

    public void setUrlFacebook(String urlFacebook)
    {
        this.urlFacebook = urlFacebook;
    }

    public void setUrlWeb(String urlWeb)
    {
        this.urlWeb = urlWeb;
    }

    public void setDateStart(Date dateStart)
    {
        this.dateStart = dateStart;
    }

    public void setDateEnd(Date dateEnd)
    {
        this.dateEnd = dateEnd;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setPlaceCoordinates(GeoPoint placeCoordinates)
    {
        this.placeCoordinates = placeCoordinates;
    }

    /* Get methods used by app */

    public String getDateStart()
    {
        // Returns the formatted start date as getStartDate does, not the Date value itself.
        return this.getStartDate();
    }

    public boolean hasDateStart()
    {
        return this.dateStart != null;
    }

    public String getStartDate()
    {
        if (this.dateStart == null)
        {
            return "";
        }

        // A new SimpleDateFormat is made on each call and formats in the default locale and time
        // zone; for example, getStartTime gives 21:05 for a start at 9:05 PM.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return df.format(this.dateStart);
    }

    public String getStartTime()
    {
        // Each formatting getter returns "" when its date is unset, so callers can show the text
        // directly.
        if (this.dateStart == null) return "";

        SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        return df.format(this.dateStart);
    }

    public String getStartDateTime()
    {
        if (this.dateStart == null) return "";

        SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return df.format(this.dateStart);
    }

    public String getEndDateTime()
    {
        if (this.dateEnd == null) return "";

        SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return df.format(this.dateEnd);
    }

    public String getEndTime()
    {
        if (this.dateEnd == null) return "";

        SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        return df.format(this.dateEnd);
    }

    public Calendar getStartDateCalendar()
    {
        if (this.dateStart == null) return null;

        // The start is taken in the default time zone and cleared to midnight, so all events on
        // the same local day give equal Calendar values; with no start the method returns null.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.dateStart);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public String getUrlSharable()
    {
        return urlSharable;
    }

    public String getUrlFacebook()
    {
        return urlFacebook;
    }

    public String getUrlWeb()
    {
        return urlWeb;
    }

    @Override
    public int compareTo(EventModel other)
    {
        // Events are ordered by exact start time, ascending, so both events need a start date.
        return this.dateStart.compareTo(other.dateStart);
    }

    public String getImageUrl()
    {
        Log.e(TAG, "WEB_DOMAIN not configured for this flavor");

        Log.d(TAG, "getImageUrl: " + this.image);
        // The stored image value is returned as it is, with no domain added in front.
        return "" + this.image;
    }

    public GeoPoint getPlaceCoordinates()
    {
        return this.placeCoordinates;
    }

    public LatLng getPlaceLatLng()
    {
        // Converts the Firestore GeoPoint into a map LatLng with the same latitude and longitude,
        // or returns null when no coordinates were set.
        if (this.placeCoordinates != null)
        {
            return new LatLng(this.placeCoordinates.getLatitude(), this.placeCoordinates.getLongitude());
        }
        else
        {
            return null;
        }
    }
}

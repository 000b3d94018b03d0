package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers. Several of them read App.getAppContext(), so they need the App context to exist.
 */
public class Utils {

    private static final String TAG = "Utils";
    private static final String DATE_FORMAT_YYYYMMDD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_MONTH_DD = "MMMM d";

    /**
     * Any flag other than SCREEN_HEIGHT makes getScreenParam return the width.
     */
    public static final int SCREEN_HEIGHT = 1;
    public static final int SCREEN_WIDTH = 2;

    /**
     * Check if int value exists in list
     * @param list input list
     * @param value which we search
     */
    public static boolean isIntInArraylist(ArrayList<Integer> list, int value) {
        for (Integer item : list) {
            // Unboxing; a null element throws NullPointerException.
            if (item.intValue() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generates random travel type from pre defined list
     * @return poi, feeding, education
     */
    public static String randomType(){
        List<String> travels = new ArrayList<>();
        travels.add("poi");
        travels.add("feeding");
        travels.add("education");
        Random rand =  new Random();
        return travels.get(rand.nextInt(travels.size()));
    }
    /***
     Checks if hardware component is available
     @param showToast on falure
     */
    public static boolean checkMagneticfieldSensor(Context context, boolean showToast){
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // A null SensorManager counts as having the sensor, so only a confirmed missing
        // magnetometer returns false.
        if (sensorManager != null &&
                (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null)) {
            // Failure! No magnetometer.
            if (showToast) Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Check if device has camera
     * @return return false if not available
     */
    public static boolean checkCameraSensor(Context context, boolean showToast){
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        }
        if (showToast) Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Checks if device has a compass
     * @return return false if not available
     */
    public static boolean checkCompassSensor(Context context, boolean showToast){
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            // device has a compass
            return true;
        }
        if (showToast) Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Checks if device has gps module available
     * @return return false if not available
     */
    public static boolean checkGPSSensor(Context context, boolean showToast){
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            // device has gps module
            return true;
        }
        if (showToast) Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     Check if string is empty or null
     @param str Input string
     @return Return boolean
     */
    public static boolean isEmpty(String str) {
        if (str==null) return true;
        try {
            // The literal text "null", as left by concatenating a null value, also counts as
            // empty.
            return (str.trim().length() == 0 || str.equals("null"));
        } catch (Exception e) {
            Log.d("isStringEmpty", "BAD STRING -" + str + "-");
            return true;
        }
    }

    /**
     * Take the url and return the uri built from its protocol, authority and path.
     *
     @return a uri, null on malformed url
     */
    public static Uri getUriFromUrl(final String url) {
        Uri uri = null;
        try {
            URL parsedUrl = new URL(url);
            // Only protocol, authority and path are used; query and fragment of the url are
            // dropped.
            uri = new Uri.Builder()
                    .scheme(parsedUrl.getProtocol())
                    .authority(parsedUrl.getAuthority())
                    .encodedPath(parsedUrl.getPath())
                    .build();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Set margins to some view
     */
    public static void setMargins (View view, int left, int top, int right, int bottom) {
        // Views whose layout params do not support margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static Context getContext() {
        return App.getAppContext();
    }

    /**
     Convert UNIX timestamp to human readable
     @param pattern Require pattern like yyyy-MM-dd
     */
    public static String milisecondsToDate(long milliSeconds, String pattern)
    {
        Log.d(TAG,"milisecondsToDate: "+milliSeconds);
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.GERMAN);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     Cuts number to preffed point fractio e.g. 35,11111 to 35,11
     @param num input number to be cut
     @param prec precision
     @return double representation
     @throws IllegalArgumentException if prec <= 0 or num <= 0
     */
    public static double toPrecision(Double num, int prec, boolean forceNearHalf) throws IllegalArgumentException{
        // Zero and negative numbers are rejected, so the digit count below never includes a minus
        // sign.
        if (num <= 0 || prec <= 0)
            throw new IllegalArgumentException();
        double fctr  = Math.pow(10, prec);
        long numTmp = Math.round(num * fctr);
        // Rounds to prec significant digits, not decimal places: 35.11111 with prec 2 gives numTmp
        // 3511, fctrTmp 100 and result 35.0; 1234.5678 gives numTmp 123457, fctrTmp 10000 and
        // result 1200.0.
        double fctrTmp = Math.pow(10, (String.valueOf(numTmp).length() - prec));
        double result = (Math.round(numTmp / fctrTmp) * fctrTmp) / fctr;
        // Check if required rounding to nearest .5
        if (forceNearHalf) result = roundToHalf(result/(fctrTmp/10))*(fctrTmp)/10;
        return result;
    }
    /**
     Cuts number to preffed point fractio, always with precision 2
     @param num input number to be cut
     @param prec ignored
     @return double representation
     @throws IllegalArgumentException if num <= 0
     */
    public static double toPrecision(long num, int prec, boolean forceNearHalf) throws IllegalArgumentException{
        // The prec argument is ignored; 2 significant digits are always used.
        return toPrecision(Double.valueOf(num),2,forceNearHalf);
    }
    /**
     Converts decimal bytes to kb or MB
     @param bytes Input bytes
     @return String value
     */
    public static String bytesToReadableString(long bytes) {
        Log.d(TAG,"bytesToReadableString() input bytes: "+bytes);
        // Default output
        if (bytes < 1000) return bytes +  " B";
        // exp is the power of 1000: 1,500,000 gives exp 2, so "1.5 MB". String.format uses the
        // default locale, so the separator may be a comma.
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = "" + ("kMGTPE").charAt(exp-1);
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    /**
     Convert color HEX to RGB open gl representation
     @param hex color string in #RRGGBB form
     @return Flaot representation for openGl, null on bad input length
     */
    public static float[] hex2Rgb(String hex){
        // Only #RRGGBB passes this check. A 7-character string in another form makes
        // Color.parseColor throw IllegalArgumentException.
        if (hex.length() != 7) {
            Log.d(TAG,"BAD COLOR STRING PROVIDED!: "+hex);
            return null;
        }
        int colorInt = Color.parseColor(hex);
        /*
        Components of color are r,g,b and each r,g,b are stored as floats ranging within 0 to 1 and not as int.
        That is why we normalize it here!
         */
        float red = (float)Color.red(colorInt)/255;
        float green = (float)Color.green(colorInt)/255;
        float blue = (float)Color.blue(colorInt)/255;
        // Alpha stays on the 0–255 scale and is always 255 for a 7-character input.
        float alpha = Color.alpha(colorInt);

        return new float[]{red,green,blue,alpha};
    }

    public static double roundToHalf(double x) {
        // Math.round rounds halves upward: 1.25 becomes 1.5, -1.25 becomes -1.0. The float cast
        // loses precision on large values.
        return(float)(Math.round(2*x))/2;
    }
    /**
     * Formats distance to 1 digit, depending on distance number will be shown in m, km, K km etc.
     * @param meters if more than 1000 will show in kilometers
     * @return formated string
     */
    public static String formatDistance(long meters) {
        PrettyDistance pd = new PrettyDistance();
        return( pd.get(meters) );

    }
    /**
     * Formats distance to 1 digit, depending on distance number will be shown in m, km, K km etc.
     * @param meters if more than 1000 will show in kilometers
     * @return formated string
     */
    public static String formatDistance(double meters) {
        // Fractional meters are truncated: 999.9 gives 999.
        return( formatDistance((long) meters ) );
    }

    /**
     Restrict string length and add ..
     @param text input string
     @param lenth max length
     @return string
     */
    public static String restrictStringLength(String text, int lenth)  {
        // The result is at most lenth characters: lenth-2 kept plus "..", e.g. "abcdefghijkl" with
        // 10 gives "abcdefgh..".
        if (lenth < 3) throw new IllegalArgumentException();
        if (text == null || text.equals("null"))  return "";
        int toCut = lenth - 2;
        Log.d("strings","input "+text);
        if (text.length() > lenth) {
            text = text.substring(0, Math.min(text.length(), toCut)) + "..";
        }
        Log.d("strings","output "+text);
        return text;
    }

    /**
     * Remove last string char
     */
    public static String removeLastChar(String str) {
        // Empty input throws StringIndexOutOfBoundsException; null throws NullPointerException.
        return str.substring(0,str.length()-1);
    }

    public static void debugMapStrStr(HashMap<String, String> map) {
        Log.d(TAG,"=========== LISTING MAP ENTRIES =============");
        //Creating an iterator
        Iterator iterator = map.entrySet().iterator();

        //Iterating over elements of HashMap
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();;
            Log.d(TAG,"# key="+entry.getKey()+", value="+entry.getValue());
        }
    }


    /**
     Check GPS provider state
     @return true when the GPS provider is enabled
     */
    public static boolean isGPSEnabled() {
        LocationManager lManag = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lManag.isProviderEnabled( LocationManager.GPS_PROVIDER);
    }

    /* If exact, return no decimal. Anything else return the full value.*/
    public static String getCleanNumber(double inputNum) {
        Log.d(TAG,"input getCleanNumber: "+String.valueOf(inputNum));
        // Checks against floor, so -2.5 also keeps its fraction; 3.0 gives "3" and 3.25 gives
        // "3.25".
        double rightSide = inputNum - Math.floor(inputNum);
        // Has values after the point?
        if (rightSide > 0) {
            Log.d(TAG,"yra trupmena: "+rightSide);
            return String.valueOf(inputNum);
        }
        Log.d(TAG,"nera trupmenos");
        return String.valueOf(Math.round(inputNum));
    }

    /**
     Trims whitehspsce and makes blank input to null return
     @param input some string like " dorbevio " or " "
     @return correced trimmed string or null
     */
    public static String superTrim(String input){
        if (input == null) return null;
        if (input.trim().length() == 0) return null;
        return input.trim();
    }
    /**
     Parses string like [29, 65, 66] to list of integers
     @param input list string
     @return parsed integers, empty list on null or empty input
     */
    public static List<Integer> stringToIntegerList(String input){
        List<Integer> result = new ArrayList<>();
        // These are reference comparisons. An equal but separate "" or "[]" still ends up as an
        // empty result, because the parse below throws and is caught.
        if (input == null || input == "" || input =="[]") return result;
        try {
            // Expects exactly the List.toString form "[a, b]". Ids parsed before a bad element are
            // kept; other separators produce no ids.
            String[] list = input.substring(1,input.length()-1).split(", ");
            if (list.length > 0) {
                for (String eq: list) {
                    result.add(Integer.valueOf(eq));
                }
            }
        }catch (Exception e) {
            // Bad string, return what was parsed so far
        }
        return result;
    }
    /**
     Converts list of integers to string
     @param input some array with ints,like 29,65,66
     @return String like [29, 65, 66]
     */
    public static String integerListToString(List<Integer> input){
        Log.d(TAG,"integerListToString");
        Log.d(TAG,"return: "+input.toString());
        // Produces the "[29, 65, 66]" form that stringToIntegerList reads back.
        return input.toString();
    }
    /**
     Retrieves extension name from full file path
     @param file input string
     @return String extension name, blank string on null input
     */
    public static String getFileExtension(String file) {
        if (file == null) return "";
        String ext = "";
        // Last 1 to 5 non-dot characters at the end: "photo.jpeg" gives "jpeg", "archive.tar.gz"
        // gives "gz", "README" gives "EADME". A name ending in a dot, or an empty one, gives no
        // match.
        Pattern p = Pattern.compile("([^\\.]{1,5}+)$");
        Matcher m = p.matcher(file);
        if (m.find())  ext = m.group();
        if (ext.length() <= 0) ext = "File type unknown";
        Log.d(TAG,"getFileExtension("+file+") =  "+ext);
        return ext;
    }

    public static boolean isEmpty(ArrayList<?> list) {
        return (list == null || list.size() == 0);
    }
    public static boolean isEmpty(List<?> list) {
        return (list == null || list.size() == 0);
    }

    public static boolean urlFileExist(String url) {
        boolean resp = false;
        try {
            // This setting is static and applies to every HttpURLConnection in the process. A
            // redirect is not HTTP_OK, so it counts as not existing. This does network I/O, which
            // Android forbids on the main thread.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) resp = true;
        }
        catch (Exception e) {
            // Treated as not existing
        }
        return resp;
    }

    /**
     Copies file from one location to another
     @param src source location
     @param dst destination location
     @throws IOException on error
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            // FileOutputStream creates or truncates dst before any bytes are copied.
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
            {
                inChannel.close();
            }
            if (outChannel != null)
            {
                outChannel.close();
            }
        }
    }

    /**
     Converts entered string to file format
     @param name input string
     @param cutTo_Maxlength 0 means no limit
     @return Safe string name without non-word characters
     */
    public static String stringToSafeFilename(String name, int cutTo_Maxlength){
        // \W removes everything except ASCII letters, digits and underscore: "Trakų pilis.jpg"
        // becomes "Trakpilisjpg". The result can be empty.
        String filename = name.replaceAll("\\W+","");
        if (cutTo_Maxlength > 0) {
            filename = filename.substring(0, Math.min(filename.length(), cutTo_Maxlength));
        }
        return filename;
    }

    /**
     Remove all integer occurrencies from some array
     @param id remove all occurrencies
     @param array list modified in place
     */
    public static void removeIntegerFromList(int id, List<Integer> array) {
        for (int i = 0; i < array.size(); i++){
            // The Integer is unboxed, so values compare numerically. remove(int) removes by index,
            // and i-- re-checks the element that shifted into this slot.
            if ( array.get(i) == id ) {
                array.remove(i);
                i--;
            }
        }
    }

    /**
     Get travel type drawable
     @param travelType user default or destination string value. Example walk/car/bike
     @return android drawable resources pointer. Never returns 0
     */
    public static int getTravelTypeDrawableId(String travelType) {
        // Switching on a null String throws NullPointerException, so null is mapped to "walk"
        // first.
        if (travelType == null) {
            Log.d(TAG, "ERROR: getTravelTypeDrawableI received travelType==NULL");
            travelType = "walk";
        }
        switch (travelType) {
            case "walk": return R.drawable.ic_walking_man;
            case "bike": return R.drawable.ic_directions_bike_black_24dp;
            case "car": return R.drawable.ic_directions_car_black_24dp;
        }
        // Unknown travel types also get the walking icon.
        return R.drawable.ic_walking_man;
    }

    /**
     Decide what action class should execute
     @return Class
     */
    public static Class<?> defaultActionClass() {
        Log.d(TAG,"defaultActionClass: ");
        switch (""){
            case "": break;
        }
        return HomeActivity.class;
    }

    public static String duration(long timeAtStart) {
        // timeAtStart must come from System.nanoTime(). Long division truncates to whole ms:
        // 2,500,000 ns gives "2 ms".
        return  (String.valueOf(Math.round((System.nanoTime() - timeAtStart) / 1000000))+" ms");
    }
    /**
     Check if integer exist
     @param array input array
     @param element which we search
     */
    public static boolean isIntegerInArray(ArrayList<Integer> array, Integer element) {
        for(Integer item : array){
            // == matches two nulls; equals covers values outside the Integer cache.
            if(item == element || (item != null && item.equals(element))){
                return true;
            }
        }
        return false;
    }


    /**
     Get screen height in pixels. if flag is SCREEN_WIDTH, get width in pixels
     @param flag Available parameters are Utils.SCREEN_HEIGHT or Utils.SCREEN_WIDTH
     @param act current activity context
     */
    public static int getScreenParam(Activity act, int flag) {
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if(flag == SCREEN_HEIGHT){
            Log.d(TAG,"getScreenParam() height: "+size.y);
            return size.y;
        }

        Log.d(TAG,"getScreenParam() width: "+size.x);
        return size.x;
    }

    /**
     Get intent extras. If not available, will return "<empty>" string
     @param intent Usualy we use getIntent() or getSource(). But any intent can be processed.
     */
    public static String extras(Intent intent) {
        if (intent !=null && intent.getExtras() != null) {
            return intent.getExtras().toString();
        }
        return "<empty>";
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final String html) {
        String html2 = html;

        // Null input becomes an empty string, so Html.fromHtml never receives null.
        if (html == null) {
            html2 = "";
        }

        // On N and later, list items and lists are separated by single line breaks; older versions
        // use the legacy parser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html2,Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
            return Html.fromHtml(html2);
        }
    }

    /**
     Debug application with its hash key
     @param context android activity is aceptable
     @return empty string on error, base64 otherwise
     */
    public static String printHashKey(Context context) {
        /**
         * Debugging purpose only.
         */
        String hashKey = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the SHA-1 digest. Flag 0 is Base64.DEFAULT, which appends a trailing
                // newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = new String(Base64.encode(md.digest(), 0));
                // Only the first signature's hash is returned.
                if (hashKey.length() > 0) return hashKey;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
        return "";
    }

    // TODO find more elegant solution
    /**
     Converts calendar year to TODAY, TOMORROW, DECEMBER 23
     * Returns month and day if in the current year, otherwise yyyy-MM-dd
     * @param cal date to convert, its time of day is reset
     * @return date in format TODAY, TOMORROW, OUTDATED, December 23 or 2017-12-11
     */
    public static String calendarToNiceDate(Context context, Calendar cal) {
        Calendar today = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long betw = calendarDaysBetween(today, cal);
        Log.d(TAG,"calendarToNiceDate() "+new SimpleDateFormat(DATE_FORMAT_YYYYMMDD, Locale.CANADA).format(cal.getTime())+" daydiff: "+betw);

        // Day difference is absolute, so the direction is checked separately
        if (betw > 0 && cal.before(today)) { return context.getString(R.string.date_passed); }
        if (betw == 0) return context.getString(R.string.date_today);
        if (betw == 1) return context.getString(R.string.date_tomorrow);

        // Usually if every later then tomorrow. So we should take care most of the time...
        if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            // The first letter is uppercased, since month names may be lowercase in the user's
            // locale.
            String result = new SimpleDateFormat(DATE_FORMAT_MONTH_DD, App.user.getLocale()).format(cal.getTime());
            return result.substring(0, 1).toUpperCase() + result.substring(1); //E.g. to title case
        }
        // Dates in other years fall back to yyyy-MM-dd in the device locale.
        return new SimpleDateFormat(DATE_FORMAT_YYYYMMDD, Locale.getDefault()).format(cal.getTime());
    }

    /**
     * Total days between two calendars
     *
     * @param day1 date one
     * @param day2 date two
     * @return long total days startDate <-> endDate
     */
    public static long calendarDaysBetween(Calendar day1, Calendar day2) {
        // Clone so we don't alter the dates
        Calendar dayOne = Calendar.getInstance();    dayOne.setTimeZone(day1.getTimeZone());    dayOne.setTimeInMillis(day1.getTimeInMillis());
        Calendar dayTwo = Calendar.getInstance();    dayTwo.setTimeZone(day2.getTimeZone());    dayTwo.setTimeInMillis(day2.getTimeInMillis());

        // Midnight is taken in each calendar's own time zone, so only the calendar dates count:
        // the 10th at 23:00 and the 11th at 01:00 are 1 day apart.
        dayOne.set(Calendar.HOUR_OF_DAY, 0);
        dayOne.set(Calendar.MINUTE, 0);
        dayOne.set(Calendar.SECOND, 0);
        dayOne.set(Calendar.MILLISECOND, 0);
        dayTwo.set(Calendar.HOUR_OF_DAY, 0);
        dayTwo.set(Calendar.MINUTE, 0);
        dayTwo.set(Calendar.SECOND, 0);
        dayTwo.set(Calendar.MILLISECOND, 0);

        // Rounded, so a day of 23 or 25 hours across a daylight saving change still counts as one.
        return Math.round(Math.abs(dayTwo.getTimeInMillis() - dayOne.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    @SuppressWarnings("deprecation")
    public static String cleanHtmlString(String input, int restrictStringMaxLength) {
        if(isEmpty(input)) return "";
        String result = Html.fromHtml(input).toString();
        // A positive limit cuts to that many characters, e.g. 11 keeps 9 plus "..".
        if (restrictStringMaxLength > 0) result = restrictStringLength(result,restrictStringMaxLength);
        return result;
    }

    public static int yesOrGone(boolean to_decide) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        return to_decide? View.VISIBLE:View.GONE;
    }
}

/*
 * Turns a duration in seconds into text in one of two formats. The constructor loads localized
 * unit names from app resources. getDurationString splits the seconds into day, hour, minute and
 * second parts. It then builds Pair entries of number text and unit according to formatType and
 * joins them with spaces. Pair is an inner class, so its Double constructor reads the enclosing
 * instance's roundToHalf.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.ArrayList;
import java.util.List;

public class PrettyTime {
  private static final String TAG = PrettyTime.class.getName();

  private Context c = App.getAppContext();

  public static final int SHORT_FORMAT = 1; // DEFAULT!    EXAMPLE: '< 10 min', '40 min', '2.5 h'
  public static final int FULL_FORMAT = 2;              // EXAMPLE: '2 h 40 min'

  private int formatType = SHORT_FORMAT;

  private String numberTag = "";
  private boolean roundToHalf = false;

  // limits when results should change from minutes to hours and so on
  private static final int SECS_10MIN = 600;    //10 * 60;
  private static final int SECS_30MIN = 1800;   //30 * 60;
  private static final int SECS_1HOUR = 3600;   //60 * 60;
  private static final int SECS_1DAY = 86400;   //SECS_1HOUR * 24;
  private static final int SECS_1MIN = 60;

  /**
   * Replaced with a new list on each getDurationString call.
   */
  private List<Pair> timePairs;

  /**
   * Static, so every instance shares these, and each constructor call reloads them.
   */
  private static String strShortMins;
  private static String strShortHours;
  private static String strShortDays;
  private static String strShortSecs;


  public PrettyTime(){
    Log.d(TAG, "PrettyTime()");

    strShortMins =  App.getAppContext().getString(R.string.time_short_minutes);
    strShortHours = App.getAppContext().getString(R.string.time_short_hours);
    strShortDays =  App.getAppContext().getString(R.string.time_short_days);
    strShortSecs =  App.getAppContext().getString(R.string.time_short_seconds);
  }


  /**
   *
   * @param l time in seconds
   * @return string
   */

  public String getDurationString(long l){
    return getDurationString((double)l);
  }

  public String getDurationString(double inputSeconds){
    if ((inputSeconds <= 0) || (inputSeconds > 9.223372036854675E18)) return "--";

    timePairs = new ArrayList<>();

    // Worked example: 9000 s gives seconds 0, minutes 1800/60 = 30, hours 9000/3600 = 2
    // (truncated) and days 0.
    int seconds = ((int) (inputSeconds % SECS_1MIN));
    int minutes = ((int) ((inputSeconds % SECS_1HOUR) / SECS_1MIN));
    int hours   = ((int) ((inputSeconds % SECS_1DAY) / SECS_1HOUR));
    int days    = (int) (inputSeconds / SECS_1DAY);

    switch(formatType){
      case SHORT_FORMAT:
        // Below 600 s the text is the fixed "< 10" with the minute unit, whatever the exact value.
        if (inputSeconds < SECS_10MIN) {
          timePairs.add(new Pair("< 10", strShortMins));
        }else if(inputSeconds < SECS_1HOUR) {
          Log.d(TAG, "inputSeconds < SECS_1HOUR");

          // Truncates, so 659 s shows 10 minutes.
          timePairs.add(new Pair(minutes, strShortMins));

        }else if(inputSeconds < SECS_1DAY){
          // Keeps fractions, so 9000 s becomes 2.5 hours here instead of the 2 whole hours used by
          // the full format.
          Double result = Utils.toPrecision((inputSeconds/SECS_1HOUR),2, roundToHalf);
          timePairs.add(new Pair(result, strShortHours));
          Log.d(TAG, "inputSeconds < SECS_1DAY: "+result);
        }else{
          Double result = Utils.toPrecision((inputSeconds/SECS_1DAY),2, roundToHalf);
          timePairs.add(new Pair(result, strShortDays));
          Log.d(TAG, "else days "+result);
        }
        break;
      case FULL_FORMAT:
        // Zero parts are left out, so 3605 s gives only the hour and second entries.
        if(days > 0)    timePairs.add(new Pair(days, strShortDays));
        if(hours > 0)   timePairs.add(new Pair(hours, strShortHours));
        if(minutes > 0) timePairs.add(new Pair(minutes, strShortMins));
        if(seconds > 0) timePairs.add(new Pair(seconds, strShortSecs));
        break;
      default:
        // setFormat accepts only 1 or 2, and the field starts at SHORT_FORMAT.
        Log.d(TAG, "BAD TIME SPECIFIED: "+inputSeconds);
        return null;
    }

    // compose result
    String res = "";
    for (Pair p : timePairs){
      // Adds a space between entries but not before the first one.
      if (!res.equals("")) res+=" ";
      res += p.getNumber() + " " + p.getUnit();
    }

    Log.d(TAG, "getDurationString() input: "+inputSeconds+" seconds. Result: "+res);
    return res;
  }


  public void setRoundToHalf(boolean rth){
    roundToHalf = rth;
  }

  public void setFormat(int type){
    // An out-of-range type is logged and the current format is kept.
    if (type < SHORT_FORMAT || type > FULL_FORMAT){
      Log.d(TAG, "ERROR, bad format requested");
      return;
    }

    formatType = type;
  }


  public class Pair{
    private final String number;
    private final String unit;

    Pair(String iNumber, String iUnit){
      number = iNumber;
      unit = iUnit;
    }

    Pair(Double iNumber, String iUnit){
      // When half rounding is on, the value is rounded again before being turned into text.
      number = Utils.getCleanNumber((roundToHalf)?(Utils.roundToHalf(iNumber)):iNumber);
      unit = iUnit;
    }

    Pair(Integer iNumber, String iUnit){
      number = Utils.getCleanNumber(iNumber.intValue());
      unit = iUnit;
    }


    public String getNumber(){
      return number;
    }

    public String getUnit(){
      return unit;
    }

  }



}

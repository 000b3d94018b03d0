/*
 * Formats a distance given in meters as a number followed by a unit. Values below 1000 are shown
 * in meters and larger ones in kilometres. Precision, half rounding and the wrapping tags are
 * instance options that get reads. getString builds a one-off instance with given options.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

public class PrettyDistance {

  private static final String TAG = "PrettyDistance";
  private String strShortMeters = "m";
  private String strShortKm = "km";

  private String numberTagIn = "";
  private String numberTagOut = "";

  private Double resNumber;
  private String resStr;

  private boolean roundToHalf = false;
  private int precission = 2;


  public String get(long mInputMeters){
    // Zero or negative distances give "--".
    if (mInputMeters <= 0) return "--";

    // For example, 999 stays 999 with unit "m", while 1500 becomes 1.5 with unit "km" before
    // rounding.
    if (mInputMeters < 1000){
      resNumber = (double) mInputMeters;
      resStr = strShortMeters;
    }else{
      resNumber = ((double) mInputMeters) / 1000;
      resStr = strShortKm;
    }

    // round result if necessary
    resNumber = Utils.toPrecision(resNumber, getPrecission(), isRoundToHalf());

    // return result
    return numberTagIn+Utils.getCleanNumber(resNumber)+numberTagOut+" "+resStr;
  }

  public String get(double mInputMeters){
    // The cast truncates, so 0.9 becomes 0 and yields "--".
    return get((long)mInputMeters);
  }


  // wraps the number, e.g. "<strong>", "</strong>" gives "<strong>1.5</strong> km"
  public void setNumberTag(String vin, String vOut){
    this.numberTagIn = vin;
    this.numberTagOut = vOut;
  }

  // round to 0.0 0.5 or 1.0 ?
  public void setRoundToHalf(boolean r){
    this.roundToHalf = r;
  }

  public boolean isRoundToHalf(){
    return this.roundToHalf;
  }

  // number of decimal places
  public void setPrecission(int n){
    this.precission = n;
  }

  public int getPrecission(){
    return this.precission;
  }


  public static String getString(double mInputMeters, int n, boolean rndHalf){
    PrettyDistance pd = new PrettyDistance();
    pd.setRoundToHalf(rndHalf);
    pd.setPrecission(n);
    return pd.get(mInputMeters);
  }


}

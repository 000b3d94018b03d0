package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

/**
 * This app's flavour settings. The API address is the base one unless the system property
 * "api.url" points the app at another server, such as the stand-in on 127.0.0.1.
 */
public class FlavorConfig extends FlavorConfigBase {

  public static String getAPIUrl() {
    return System.getProperty("api.url", FlavorConfigBase.getAPIUrl());
  }
}

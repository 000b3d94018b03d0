package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

/**
 * This app's flavour settings. The API address is the base one unless the system property
 * "api.url" points the app at another server.
 */
public class FlavorConfig extends FlavorConfigBase {

  public static String getAPIUrl() {
    return System.getProperty("api.url", FlavorConfigBase.getAPIUrl());
  }
}

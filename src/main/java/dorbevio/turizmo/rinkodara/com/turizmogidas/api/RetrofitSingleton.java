package dorbevio.turizmo.rinkodara.com.turizmogidas.api;

import android.os.Handler;
import android.os.Looper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service once per API address, against FlavorConfig.getAPIUrl().
 */
public class RetrofitSingleton {

    private static ApiService service;
    private static String serviceUrl;

    public static ApiService getServiceInstance() {
        String url = FlavorConfig.getAPIUrl().trim();
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies reach the callers on the main thread, as Retrofit does by default on Android.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
            serviceUrl = url;
        }
        return service;
    }
}

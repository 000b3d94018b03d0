package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiCategoryListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.io.File;

/**
 * The application: holds the user's preferences and hands out the application context, the shared
 * database and the media cache folder.
 */
public class App extends Application {

    public static UserPreferencesManager user;

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = UserPreferencesManager.getInstance(this);
        user.loadUserData();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static SQLiteDatabase getDb() {
        return DbHelper.getDb();
    }

    /**
     * Folder of the cached media files.
     */
    public static File getExternalFilesDir() {
        return instance.getExternalFilesDir(null);
    }

    /**
     * Drops the models kept in memory, so that screens read the newly loaded database.
     */
    public static void resetPermanentDataHolders() {
        PoiListModel.resetGeneralModel();
        RouteListModel.resetGeneralModel();
        CityListModel.resetGeneralModel();
        GameListModel.resetGeneralModel();
        PoiCategoryListModel.resetGeneralModel();
    }
}

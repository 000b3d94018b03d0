/*
 * Shows one route's details in the sidebar, taking the route from the activity-scoped
 * RoutesViewModel: a toolbar, an optional audio player, and a pager with an about tab and a POIs
 * tab. Its options menu can navigate to the start point, share the route, open the map on
 * single-pane layouts, export the GPX file to the public Downloads folder, and cache or delete the
 * route for offline use. Caching goes through a size-confirmation dialog and then to
 * DataDownloadService. The service's local broadcast is received only between onResume and onPause
 * and updates the cache menu icon when it reports this route. Three download states drive that
 * icon through setDownloadIconState.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.app.DownloadManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaCacheBuilder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailAboutFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailPoisFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.DefaultAudioFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataDownloadService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoutesnewDetailFragment extends TourismFragment {

    private static final String TAG = "RoutesnewDetailFragment";


    /**
     * Values passed to setDownloadIconState; any other value leaves the menu item unchanged.
     */
    private static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
    private static final int DOWNLOAD_STATE_NOT_CACHED = 2;
    private static final int DOWNLOAD_STATE_CACHED = 3;

    private BaseActivity mBaseActivity;
    /**
     * Assigned in onCreateOptionsMenu and dereferenced by setDownloadIconState, so the icon state
     * can only be set after the menu exists.
     */
    private MenuItem downloadMenuItem;
    private boolean mDualPane;

    private RoutesViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "onCreateView()");

        mBaseActivity = (BaseActivity) getActivity();

        // Returning null leaves the container empty when the fragment has no activity, rather than
        // failing on the casts and calls below.
        if (mBaseActivity == null) {
            Log.e(TAG, "mBaseActivity == null");
            return null;
        } else {
            Log.d(TAG, "mBase activity ok, continuing");
        }
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);
        Log.d(TAG, "after view model");
        RouteModel route = viewModel.getRouteDetail();

        // A missing or unloaded route gives a toast and no view; because this return comes before
        // setHasOptionsMenu, no route menu is created either.
        if (route == null || !route.isRouteLoaded()) {
            Log.e(TAG, "Route not found: " + route);
            Toast.makeText(mBaseActivity, getString(R.string.error_route_not_found), Toast.LENGTH_LONG).show();
            return null;
        }

        Log.d(TAG, "Before inflating");
        View view = inflater.inflate(R.layout.route_detail_act, container, false);
        Log.d(TAG, "After inflating");
        // Read later by onCreateOptionsMenu to hide the map item.
        mDualPane = BaseActivity.isDualPane(mBaseActivity);
        setHasOptionsMenu(true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.route_detail_toolbar_title));
        // This fragment's own toolbar becomes the activity's action bar, replacing whichever
        // toolbar the previous sidebar fragment installed.
        mBaseActivity.setSupportActionBar(toolbar);
        if (mBaseActivity.getSupportActionBar() != null) {
            mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (route.getAudioMedia() != null) {
            // The player goes into audio_player_frame through the activity's fragment manager
            // rather than the child manager; onPause removes it again.
            loadAudioPlayer(route.getAudioMedia().getMediaId());
        }

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // Tabs are set up only when the inflated layout contains a pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
            TabLayout tabLayout = view.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }

        FAnalytics.logOpenListItem(getActivity(), route.getName(), "Routes");
        Log.d(TAG, "returning view");
        return view;
    }


    private void setupViewPager(ViewPager viewPager) {
        Log.d(TAG, "setupViewPager()");
        // The child fragment manager makes the tab pages belong to this fragment; tabs appear in
        // the order they are added, about first and then POIs.
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new RouteDetailAboutFragment(), getString(R.string.track_tab_about));
        adapter.addFragment(new RouteDetailPoisFragment(), getString(R.string.track_tab_objects));
        viewPager.setAdapter(adapter);
    }


    private void loadAudioPlayer(int mediaId) {
        Log.d(TAG, "loading audio " + mediaId);
        Fragment audioPlayerFragment = DefaultAudioFragment.newInstance(mediaId, false);
        mBaseActivity.getSupportFragmentManager().beginTransaction().replace(R.id.audio_player_frame, audioPlayerFragment).commit();
    }

    private void downloadGpxToStorage() {
        Log.d(TAG, "downloadGpxToStorage()");
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) {
            return;
        }

        // Runs once MediaCacheBuilder reports the GPX media as cached, then copies the cached file
        // into Downloads. If the safe filename comes back shorter than 3 characters, for example a
        // 2-character result, the default name resource is used instead; either way ".gpx" is
        // appended.
        MediaCacheBuilder.Listener successCallback = () -> {
            try {
                String name = Utils.stringToSafeFilename(route.getName(), 15);
                if (name.length() < 3) {
                    name = getString(R.string.route_default_gpx_file_name);
                }

                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadsDir, name + ".gpx");
                File cacheFile = route.getGpxMedia().getFile();

                Utils.copyFile(cacheFile, file);
                announceSuccessGpxDownload(file);
            } catch (IOException e) {
                announceUnsuccessGpxDownload(getContext());
                e.printStackTrace();
            }
        };


        // The builder is given messages for a general error and for missing internet, and
        // successCallback is run when caching succeeds.
        new MediaCacheBuilder(route.getGpxMedia(), mBaseActivity)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .setSuccessCallback(successCallback)
                .cache();
    }


    /**
     * Shows msg about succesfull gpx download. Using File obj to get details.
     *
     * @param file
     */
    private void announceSuccessGpxDownload(File file) {
        Toast.makeText(mBaseActivity, getString(R.string.msg_gpx_download_success), Toast.LENGTH_SHORT).show();

        // Registering the copied file with the system DownloadManager lists it with the GPX MIME
        // type; the two true arguments mark it scannable by the media scanner and show a
        // completion notification.
        DownloadManager manager = (DownloadManager) mBaseActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.addCompletedDownload(file.getName(), file.getName(),
                    true, "application/gpx+xml",
                    file.getAbsolutePath(),
                    file.length(), true);
        }
    }

    private void announceUnsuccessGpxDownload(Context context) {
        Log.d(TAG, "announceUnsuccessGpxDownload()");
        Toast.makeText(context, getString(R.string.error_gpx_download_unsuccesfull), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) return;
        inflater.inflate(R.menu.route_detail_menu, menu);
        downloadMenuItem = menu.findItem(R.id.menu_cache);

        // mastome ar vyksta atsisiuntimas siam marsrutui
        if (DataDownloadService.isDownloadRunning(DataDownloadService.ACTION_ROUTE_CACHE, route.getId())) {
            setDownloadIconState(DOWNLOAD_STATE_IN_PROGRESS);
        } else {
            if (route.isCached()) setDownloadIconState(DOWNLOAD_STATE_CACHED);
            else setDownloadIconState(DOWNLOAD_STATE_NOT_CACHED);
        }

        // GPX export is offered only when the route has GPX media, and sharing only when its share
        // URL is not empty.
        menu.findItem(R.id.menu_download_gpx).setVisible(route.getGpxMedia() != null);
        menu.findItem(R.id.menu_share).setVisible(!Utils.isEmpty(route.getShareUrl()));

        // In dual pane the map is already on screen beside the sidebar, so the map item is hidden.
        if (mDualPane) {
            menu.findItem(R.id.menu_map).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) return false;

        switch (item.getItemId()) {

            case R.id.menu_navigate_to_start:
                Log.d(TAG, "menu_navigate_to_start()");

                // -1 marks a missing start coordinate; if either one is -1, nothing is opened but
                // the item still counts as handled. A start of 54.68, 25.28 gives the URI
                // "geo:54.68,25.28".
                if (route.getStartLat() != -1 && route.getStartLng() != -1)
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:" + route.getStartLat() + "," + route.getStartLng())));
                return true;

            case R.id.menu_download_gpx:
                downloadGpxToStorage();
                return true;

            case R.id.menu_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, route.getShareUrl());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;

            case R.id.menu_cache:
                Log.d(TAG, "Cache route");
                // The item toggles: a cached route is deleted and its icon reset right away, while
                // an uncached one goes through downloadRoute, which shows the spinner only after
                // the dialog is confirmed.
                if (route.isCached()) {
                    route.deleteCache();
                    item.setIcon(R.drawable.ic_download);
                    Toast.makeText(getContext(), R.string.route_cache_deleted, Toast.LENGTH_LONG).show();
                } else {
                    downloadRoute();
                }
                return true;

            case R.id.menu_map:
                startActivity(RoutesnewMapActivity.newInstance(getContext(), ACTION_ROUTE_DETAIL, route.getId()));
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Atsisiunciam aktyvu marsruta
     */
    private void downloadRoute() {
        Log.d(TAG, "downloadRoute()");
        RouteModel route = viewModel.getRouteDetail();

        // A positive code means caching cannot start now, and processDownloadRouteErrors handles
        // it; zero or a negative value lets the download proceed.
        int errorCode = MediaModel.isCachingPossible();
        if (errorCode > 0) {
            Log.d(TAG, "errorCode: " + errorCode);
            processDownloadRouteErrors(errorCode);
        } else {
            Log.d(TAG, "good, proceeding download");

            // The dialog takes a size in bytes. The long literal makes the product long, so
            // 3,000,000 KB becomes 3,072,000,000 bytes without overflowing int.
            DownloadDialog downloadDialog = DownloadDialog.newInstance(route.getDataSizeKb() * 1024L);
            // Runs only when the user confirms. The route captured here supplies the id that the
            // service later sends back in its broadcast.
            downloadDialog.setCallback(() -> {
                setDownloadIconState(DOWNLOAD_STATE_IN_PROGRESS);
                Intent intent = DataDownloadService.newInstance(getContext(), DataDownloadService.ACTION_ROUTE_CACHE, route.getId());
                mBaseActivity.startService(intent);
            });

            downloadDialog.show(mBaseActivity.getFragmentManager(), "download_dialog");
        }
    }

    /**
     * Patvarko visas galimas erroro situacijas, jei atsitinka klaida atsisiunciant marsruta
     *
     * @param errorCode
     */
    private void processDownloadRouteErrors(int errorCode) {
        // Both the retry and the permission-granted paths call downloadRoute again, which checks
        // isCachingPossible afresh, so a repeated failure shows the same dialog again.
        if (errorCode == MediaModel.ERROR_NO_INTERNET) {
            // No internet
            NoInternetDialog.newInstance(R.string.route_internet_needed_to_load_gpx,
                    () -> downloadRoute(),
                    () -> Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show())
                    .show(mBaseActivity.getFragmentManager(), "NoInternetDialog");
        } else if (errorCode == MediaModel.ERROR_NO_PERMISSIONS) {
            Log.d(TAG, "No permissions");
            mBaseActivity.openFileReadPermissionDialog((granted) -> {
                if (granted) downloadRoute(); // permissionas gautas, bandysim atsisiusti is naujo
                else Toast.makeText(getActivity(), R.string.error_no_permission_read_storage, Toast.LENGTH_LONG).show();
            });
        } else {
            // Generic error
            Toast.makeText(getActivity(), R.string.error_download_unsuccesfull, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * So there are 3 states:
     * - route not cached: regular download icon
     * - preparing to download: spinning download icon
     * - route is already cached: regular delete icon (to delete offline file)
     *
     * @param state
     */
    private void setDownloadIconState(int state) {
        // Every state except in-progress re-enables the item, so the user can start a download or
        // delete the cache again.
        switch (state) {
            case DOWNLOAD_STATE_IN_PROGRESS:
                downloadMenuItem.setEnabled(false);
                downloadMenuItem.setIcon(R.drawable.ic_rotate_left_black_24dp);
                break;
            case DOWNLOAD_STATE_NOT_CACHED:
                downloadMenuItem.setEnabled(true);
                downloadMenuItem.setIcon(R.drawable.ic_download);
                break;
            case DOWNLOAD_STATE_CACHED:
                downloadMenuItem.setEnabled(true);
                downloadMenuItem.setIcon(R.drawable.ic_delete_black_24dp);
                break;
        }
    }


    /**
     * Broadcasts without an id extra read as -1 and are ignored unless the route id is -1. For a
     * matching id the route data is reloaded first, so isCached reflects the finished download. A
     * positive errorCode restores the download icon, and a missing one, read as -1, shows the
     * cached state.
     */
    private BroadcastReceiver mReceiverRouteCache = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mReceiverRouteCache() " + Utils.extras(intent));
            RouteModel route = viewModel.getRouteDetail();
            if (route == null) return;

            int id = intent.getIntExtra("id", -1);
            if (id == route.getId()) {
                route.loadData();
                Log.d(TAG, "IS CACHED: " + route.isCached());
                int errorCode = intent.getIntExtra("errorCode", -1);
                if (errorCode > 0) setDownloadIconState(DOWNLOAD_STATE_NOT_CACHED);
                else setDownloadIconState(DOWNLOAD_STATE_CACHED);

            } else {
                Log.d(TAG, "Broadcast for other route ID " + id + ", ignoring");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The receiver is registered only while the fragment is resumed and unregistered in
        // onPause, so broadcasts sent while it is paused are not received.
        LocalBroadcastManager.getInstance(mBaseActivity).registerReceiver(mReceiverRouteCache, new IntentFilter(DataDownloadService.ACTION_ROUTE_CACHE));
    }

    @Override
    public void onPause() {
        super.onPause();
        removeAudioPlayer();
        LocalBroadcastManager.getInstance(mBaseActivity).unregisterReceiver(mReceiverRouteCache);
    }


    /**
     * Keeps pages and their titles in two parallel lists with matching indexes; addFragment must
     * be called before the adapter is set on the pager.
     */
    private class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();


        private Adapter(FragmentManager manager) {
            super(manager);
        }

        private void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "getItem() " + position);
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}

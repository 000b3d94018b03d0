/*
 * Shows one point of interest in detail. onCreateView reads the poiId from the arguments, builds a
 * PoiModel2 for it, and sets up the toolbar, thumb voting and contact rows; onViewCreated then
 * fills in the name, description, audio player, main photo and galleries. Creating the options
 * menu registers a trip-updates listener under the key "poiDetail", which keeps the heart icon
 * matched to whether the POI is in the user's trips; onStop removes that listener. Contact rows
 * open external apps, and a phone call first goes through a runtime permission request answered in
 * onRequestPermissionsResult. The instance handlers read the poi field, so they depend on
 * onCreateView having run first.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.ARGalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.GalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.DefaultAudioFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class PoisnewDetailFragment extends TourismFragment {

    private static final String TAG = "PoisnewDetailFragment";
    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult matches on it to retry
     * the call.
     */
    private static final int PHONE_PERMISSION = 4;

    /**
     * Set from BaseActivity.isDualPane in onCreateView; when true, the single-POI map menu item is
     * hidden.
     */
    private boolean mDualPane = true;
    private boolean isFromMap = false;
    /**
     * Route the POI was opened from. A value above 0 makes the map menu item open the route map
     * instead of the POI map; it stays -1 unless the arguments carry a positive poiId.
     */
    private int fromRouteId = -1;
    private boolean isLoadedSuccessfully = true;

    // Data
    private int poiId;
    /**
     * Built in onCreateView and then read by the view setup, contact handlers, menu handlers and
     * the favorites check.
     */
    private PoiModel2 poi;
    /**
     * Kept from onCreateOptionsMenu so favorite-state updates from the trip listener can change
     * the heart icon; it is null until the menu is created.
     */
    private Menu mMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View root = inflater.inflate(R.layout.poi_detail_act, container, false);

        // The cast requires the host activity to be a BaseActivity.
        mDualPane = BaseActivity.isDualPane((BaseActivity)getActivity());

        // Get poi object
        Bundle args = getArguments();
        poiId = -1;
        // A missing or non-positive poiId leaves poiId at -1, and routeId and mapCall are then
        // ignored as well; for example, poiId 0 with routeId 7 still gives fromRouteId -1.
        if(args != null && args.getInt("poiId") > 0) {
            poiId = args.getInt("poiId");
            fromRouteId = args.getInt("routeId", -1);
            isFromMap = args.getBoolean("mapCall");
        }

        // Whether the model holds data for this id is checked right after, through isLoaded.
        poi = new PoiModel2(poiId);
        // When the POI cannot be loaded, this opens HomeActivity and returns no view. Without a
        // view, onViewCreated is not called, so it can use poi without checking. The options menu
        // is also never enabled. Hosts can check isLoadedSuccessfully().
        if(!poi.isLoaded()) {
            Toast.makeText(getActivity(), getString(R.string.error_poi_not_found) + ". ID: " + poiId, Toast.LENGTH_LONG).show();
            isLoadedSuccessfully = false;
            startActivity(new Intent(getContext(), HomeActivity.class));
            return null;
        }

        setHasOptionsMenu(true);

        // Toolbar
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poi_detail_toolbar_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // App bar thumbs elements
        ThumbHelper thumbHelper = new ThumbHelper(root);
        // A non-null userVote stores the user's own vote and shows a toast, while thumbRate is
        // stored in every case; save runs last so both changes are persisted together.
        thumbHelper.setCallbackListener((thumbRate, userVote) -> {
            if(userVote != null) {
                poi.setUserThumbVote(userVote);
                Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved, Toast.LENGTH_SHORT).show();
            }
            poi.setThumbRate(thumbRate);
            poi.save();
        });
        thumbHelper.setVotableObject(poi);
        thumbHelper.showThumbElements();

        // Contact
        loadContactsElements(root);

        // Making analytics
        FAnalytics.logOpenListItem(getActivity(), poi.getName(), "Pois");

        return root;
    }

    /**
     * Returns true until onCreateView fails to load the POI, so it also reports true before
     * onCreateView has run.
     */
    public boolean isLoadedSuccessfully() {
        Log.d(TAG, "isLoadedSuccessfully()");
        return isLoadedSuccessfully;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        // Category
        TextView poiCat = view.findViewById(R.id.poi_category);
        poiCat.setText(poi.getCatName());

        // Poi name
        TextView poiName = view.findViewById(R.id.poi_name);
        // The name may contain HTML markup, which Html.fromHtml renders as styled text.
        poiName.setText(Html.fromHtml(poi.getName()));

        // Poi description
        TextView poiDescrBlock = view.findViewById(R.id.description);
        poiDescrBlock.setText(poi.getSpannedDescription());

        // Audio
        if(poi.getAudioMedia() != null && getActivity() != null) {
            Log.d(TAG, "loading audio " + poi.getAudioMedia().getMediaId());
            DefaultAudioFragment audioPlayerFragment = DefaultAudioFragment.newInstance(poi.getAudioMedia().getMediaId(), true);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.audio_player_frame, audioPlayerFragment)
                    .commit();
        }

        // Main photo
        ImageView objImg = view.findViewById(R.id.detailObjImg);
        // The first photo becomes the header image, scaled with centerCrop; when there are no
        // photos, the no_photo drawable is shown instead.
        if(poi.getPhotoMediaList() != null && poi.getPhotoMediaList().size() > 0) {
            Log.d(TAG, "Main photo width: " + objImg.getWidth());
            Log.d(TAG, "Setting main image: " + poi.getPhotoMediaList().get(0).getAnyUrl());
            GlideApp.with(getActivity()).load(poi.getPhotoMediaList().get(0).getAnyUrl()).centerCrop().into(objImg);
        } else {
            GlideApp.with(getActivity()).load(R.drawable.no_photo).centerCrop().into(objImg);
        }

        // AR Gallery
        RecyclerView arGalleryScrollView = view.findViewById(R.id.arGalleryScrollView);
        // The AR section needs at least one item; otherwise both its header block and its list are
        // hidden.
        if(poi.getARContentList() != null && poi.getARContentList().size() > 0) {
            Log.d(TAG, "SOME AR CONTENT");
            ARGalleryRecyclerViewAdapter adapter = new ARGalleryRecyclerViewAdapter(poi.getARContentList(), getActivity());
            arGalleryScrollView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            arGalleryScrollView.setAdapter(adapter);
        } else {
            View galleryBlock = view.findViewById(R.id.ar_gallery_block);
            galleryBlock.setVisibility(View.GONE);
            arGalleryScrollView.setVisibility(View.GONE);
        }

        // Photo gallery
        RecyclerView galleryScrollView = view.findViewById(R.id.galleryScrollView);
        // The threshold is more than one photo because the first is already the header image. One
        // photo gives no gallery; two photos give a gallery of both, since the adapter receives
        // the full list.
        if(poi.getPhotoMediaList() != null && poi.getPhotoMediaList().size() > 1) {
            GalleryRecyclerViewAdapter adapter = new GalleryRecyclerViewAdapter(poi.getPhotoMediaList(), getActivity(), true);
            galleryScrollView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            galleryScrollView.setAdapter(adapter);
        } else {
            View galleryBlock = view.findViewById(R.id.gallery_block);
            galleryBlock.setVisibility(View.GONE);
            galleryScrollView.setVisibility(View.GONE);
        }

        // Videos
        RecyclerView videoScrollView = view.findViewById(R.id.videoGalleryScrollView);
        // The video gallery reuses GalleryRecyclerViewAdapter with false as its third argument and
        // is shown when at least one video exists.
        if(poi.getVideoMediaList() != null && poi.getVideoMediaList().size() > 0) {
            GalleryRecyclerViewAdapter adapter = new GalleryRecyclerViewAdapter(poi.getVideoMediaList(), getActivity(), false);
            videoScrollView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            videoScrollView.setAdapter(adapter);
        } else {
            View galleryBlock = view.findViewById(R.id.video_gallery_block);
            galleryBlock.setVisibility(View.GONE);
            videoScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers under the fixed key "poiDetail", which onStop uses to remove it, and then applies
     * the current state at once so the icon is correct before any update arrives.
     */
    private void setPoiInFavoritesListener() {
        Log.d(TAG, "setPoisInMyTripsListener");
        App.user.addTripUpdatesListener("poiDetail", items -> {
            Log.d(TAG, "Trips updated");
            updateUserIsInFavoritesState();
        });
        updateUserIsInFavoritesState();
    }

    private void updateUserIsInFavoritesState() {
        Log.d(TAG, "updateUserIsInFavoritesState()");

        // Membership is tested by POI id against the POIs in all of the user's trips; the result
        // is stored on poi and shown on the icon.
        boolean isFav = App.user.getAllPoisInTrips().contains(poi.getId());
        poi.setIsUserInTrips(isFav);
        setAddToMytripsIconState(isFav);
    }

    private void setAddToMytripsIconState(boolean isFavorite) {
        Log.d(TAG, "setAddToMytripsIconState() isFavorite: " + isFavorite);
        // Can run before the menu exists; in that case only the model flag set by the caller
        // changes.
        if(mMenu == null) {
            Log.d(TAG, "ERORR: NO MENU ");
            return;
        }
        // In trips: the minus heart, tinted with mytrips_added_color. Not in trips: the add heart,
        // tinted with the toolbar color. SRC_IN replaces the drawable's colors and keeps its
        // alpha.
        if(isFavorite) {
            mMenu.findItem(R.id.menu_favorites_heart).setIcon(R.drawable.heartminus_obj); // remove icon
            mMenu.findItem(R.id.menu_favorites_heart).getIcon().setColorFilter(getResources().getColor(R.color.mytrips_added_color), PorterDuff.Mode.SRC_IN);
        } else {
            mMenu.findItem(R.id.menu_favorites_heart).setIcon(R.drawable.heart_add_obj); // add icon
            mMenu.findItem(R.id.menu_favorites_heart).getIcon().setColorFilter(getResources().getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /*======================================================================================
     * ================================= CONTACTS ========================================
     *=====================================================================================*/
    private void loadContactsElements(View view) {
        // URL
        LinearLayout contactBlock_url = view.findViewById(R.id.contact_block_url);
        // Each contact row is hidden when its value is empty according to Utils.isEmpty; otherwise
        // it is filled in and made clickable.
        if(!Utils.isEmpty(poi.getUrl())) {
            TextView url = contactBlock_url.findViewById(R.id.text_url);
            url.setText(poi.getUrl());
            contactBlock_url.setOnClickListener(v -> onClickURL());
        } else {
            contactBlock_url.setVisibility(View.GONE);
        }

        // Address / Navigation
        LinearLayout contactBlock_address = view.findViewById(R.id.contact_block_address);
        // The address row depends on isLocation, not on the address. It shows the coordinates
        // alone, e.g. "54.6, 25.2", or the address on the line above them.
        if(poi.isLocation()) {
            contactBlock_address.setOnClickListener(v -> onClickNavigation());
            TextView address = contactBlock_address.findViewById(R.id.text_address);
            if (Utils.isEmpty(poi.getAddress()))
                address.setText(poi.getLat() + ", " + poi.getLon());
            else
                address.setText(poi.getAddress() + "\n" + poi.getLat() + ", " + poi.getLon());
        } else {
            contactBlock_address.setVisibility(View.GONE);
        }

        // Phone
        LinearLayout contactBlock_telephone = view.findViewById(R.id.contact_block_phone);
        if(!Utils.isEmpty(poi.getPhone())) {
            TextView telephoneNumber = contactBlock_telephone.findViewById(R.id.text_telephoneNumber);
            telephoneNumber.setText(poi.getPhone());
            contactBlock_telephone.setOnClickListener(v -> onClickTelephone());
        } else {
            contactBlock_telephone.setVisibility(View.GONE);
        }

        // E-mail
        LinearLayout contactBlock_email = view.findViewById(R.id.contact_block_email);
        if(!Utils.isEmpty(poi.getEmail())) {
            TextView email = contactBlock_email.findViewById(R.id.text_email);
            email.setText(poi.getEmail());
            contactBlock_email.setOnClickListener(v -> onClickEmail());
        } else {
            contactBlock_email.setVisibility(View.GONE);
        }
    }

    /**
     * Make a navigate request
     */
    public void onClickNavigation() {
        // Builds a geo URI of the coordinates with the address as the query; for example, lat
        // 54.6, lon 25.2 and address "X" give "geo:54.6,25.2?q=X".
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + poi.getLat() + "," + poi.getLon() + "?q=" + poi.getAddress())));
    }

    /**
     * Open external app to send email
     */
    public void onClickEmail() {
        // ACTION_SENDTO with bare mailto: data limits the targets to email apps; the recipient
        // goes in as a one-element EXTRA_EMAIL array.
        Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
        intentEmail.setData(Uri.parse("mailto:"));
        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {poi.getEmail()});
        startActivity(Intent.createChooser(intentEmail, getString(R.string.share_send_email_using)));
    }

    /**
     * Open external app to view web page
     */
    public void onClickURL() {
        // guessUrl adds an http scheme when the stored URL has none, so bare host names still
        // open.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtil.guessUrl(poi.getUrl()))));
    }

    /**
     * Make a call to the poi phone number
     */
    public void onClickTelephone() {
        makeCall(poi.getPhone());
    }

    /**
     * Check, if we have permission for call, and make a call
     */
    public boolean makeCall(String number) {
        // The method returns true whether the call was placed or a permission prompt was shown
        // instead.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            // Asked through the fragment, so the answer comes back to it and not to BaseActivity's
            // own request code 4.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    PHONE_PERMISSION);
        } else {
            // ACTION_CALL dials directly without the dialer's confirmation, which is why
            // CALL_PHONE must be granted first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");

        // An empty grantResults, as from a cancelled prompt, counts as a denial; when granted,
        // makeCall is retried and now passes its check.
        if(requestCode == PHONE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall(poi.getPhone());
            } else {
                Toast.makeText(getActivity(), R.string.error_no_permission_for_call, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*=====================================================================================
         * ================================= CONTACTS ========================================
         *=====================================================================================*/

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Removing the audio player on every pause happens before the superclass call.
        removeAudioPlayer();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Drops the listener added when the menu was created, so trip updates stop reaching this
        // fragment once it is stopped.
        App.user.removeTripUpdateListener("poiDetail");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    // Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        // The menu is kept for later icon updates; clearing first drops items left by other
        // fragments before this menu is inflated.
        mMenu = menu;
        menu.clear();
        inflater.inflate(R.menu.poi_detail_menu, menu);

        // Hide map view menu if we are in it
        if(isFromMap || mDualPane) {
            menu.findItem(R.id.menu_single_poi_map).setVisible(false);
        }

        // Hide heart button first
        menu.findItem(R.id.menu_favorites_heart).setVisible(false);

        // Called here because updating the icon needs mMenu, which has only just been set.
        setPoiInFavoritesListener();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        Intent intent;

        switch (item.getItemId()) {

            // Up only removes the audio player here; the rest is left to the superclass and the
            // host.
            case android.R.id.home:
                removeAudioPlayer();
                break;

            case R.id.menu_single_poi_map:
                // From a route, this opens the route map with both the route id and the POI id;
                // otherwise it opens the POI map with the poiId extra.
                if(fromRouteId > 0) {
                    Log.d(TAG, "FROM ROUTE");
                    startActivity(RoutesnewMapActivity.newInstance(getContext(), ACTION_ROUTE_DETAIL, fromRouteId, poiId));
                } else {
                    Log.d(TAG, "Not from ROUTE");
                    intent = new Intent(getActivity(), PoisnewMapActivity.class);
                    intent.putExtra("poiId", poiId);
                    startActivity(intent);
                }
                break;

            case R.id.menu_favorites_heart:
                // The dialogs need the activity's fragment manager, so nothing happens while
                // detached. Logged-in users choose a trip; others get the social sign-up dialog.
                if(getActivity() == null) break;
                if(App.user.isLoggedIn()) { // User logged in
                    ChooseTravelDialogFragment dialog = ChooseTravelDialogFragment.newInstance(poiId, null);
                    dialog.show(getActivity().getFragmentManager(), "ChooseTravelDialogFragment");
                } else { // You have to be logged in to manage your favorites
                    SocialRegisterDialogFragment dialog = new SocialRegisterDialogFragment();
                    dialog.show(getActivity().getFragmentManager(), "SocialRegisterDialogFragment");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only poiId and routeId are bundled, so a fragment built here always has isFromMap false.
     */
    public static PoisnewDetailFragment newInstance(int poiId, int fromRouteId) {
        Log.d(TAG, "newInstance pid=" + poiId + ", fromRouteId=" + fromRouteId);
        PoisnewDetailFragment f = new PoisnewDetailFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putInt("routeId", fromRouteId);
        f.setArguments(args);
        return f;
    }

    public static PoisnewDetailFragment newInstance(int poiId) {
        // A routeId of -1 means the POI was not opened from a route.
        return newInstance(poiId, -1);
    }

    public static Fragment newInstance(Intent intent) {
        Log.d(TAG, "newInstance(intent)");
        PoisnewDetailFragment fragment = new PoisnewDetailFragment();
        // The intent extras become the arguments directly, so they should carry "poiId" and may
        // carry "routeId" and "mapCall"; with no extras, poiId falls back to -1.
        fragment.setArguments(intent.getExtras());
        return fragment;
    }
}

/*
 * Shows one Firestore event. onCreate reads the string id extra that getInstance sets and asks
 * FirestoreHandler.getEvent for the event; its callback hands the result to showEvent, or leaves
 * through eventNotFoundError. showEvent fills the layout through setTextOrHide, which hides any
 * text view left empty, and stores the share URL. It then calls invalidateOptionsMenu, which
 * rebuilds the menu so the share item can appear.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.GeoPoint;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventPlaceModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.FirestoreHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Shows one event chosen by the id extra: picture, name, dates, category, place, description,
 * organiser and Facebook link. The screen closes with a toast when the event is not found.
 */
public class EventDetailActivity extends BaseActivity {
    private static final String TAG = EventDetailActivity.class.getSimpleName();

    private static final String BUNDLE_ID = "id";

    /**
     * Stays null until showEvent finds a sharable or web URL; both the menu and the share handler
     * check it.
     */
    private String sharableUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.event_detail_act);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.event_detail_toolbar_title);

        String eventId = getIntent().getStringExtra(BUNDLE_ID);
        // A missing or empty id finishes the screen before any fetch, and the return keeps the
        // Firestore callback from ever being registered.
        if (eventId == null || eventId.isEmpty()) {
            eventNotFoundError();
            return;
        }

        FirestoreHandler.getEvent(eventId, event -> {
            // The fetch answers asynchronously, so the activity may already be destroyed by then;
            // in that case its views are not touched.
            if (isDestroyed())
                return;
            if (event == null) {
                eventNotFoundError();
                return;
            }
            showEvent(event);
        });
    }

    private void showEvent(EventModel event) {
        ImageView image = findViewById(R.id.image);
        // The image view is made visible only when there is an image URL; otherwise it keeps
        // whatever visibility the layout gave it.
        if (!Utils.isEmpty(event.getImageUrl())) {
            GlideApp.with(this).load(event.getImageUrl()).centerCrop().into(image);
            image.setVisibility(View.VISIBLE);
        }

        setTextOrHide(R.id.name, event.getName());
        setTextOrHide(R.id.date_start_end, dateRange(event));
        setTextOrHide(R.id.category, event.getCategoryName());
        // The description is set only when non-empty, so an empty one leaves the view as the
        // layout set it rather than hiding it.
        if (!Utils.isEmpty(event.getDescription())) {
            setTextOrHide(R.id.description, Utils.fromHtml(event.getDescription()));
        }

        EventPlaceModel place = event.getPlaceModel();
        if (place != null) {
            String address = place.address;
            // The city name is appended to the address: address "Main St 1" with city "Town" gives
            // "Main St 1, Town", and an empty address gives just "Town".
            if (place.city != null && !Utils.isEmpty(place.city.getName())) {
                address = Utils.isEmpty(address) ? place.city.getName() : address + ", " + place.city.getName();
            }
            setTextOrHide(R.id.place_name, place.getName());
            setTextOrHide(R.id.place_address, address);
            View placeBlock = findViewById(R.id.place_block);
            // The place block, and its tap that opens a map app, appear only when the event has a
            // place.
            placeBlock.setVisibility(View.VISIBLE);
            placeBlock.setOnClickListener(v -> openPlaceInMaps(event, place));
        }

        setTextOrHide(R.id.org_name, event.orgName);
        setTextOrHide(R.id.org_email, event.orgEmail);
        setTextOrHide(R.id.org_phone, event.orgPhone);
        setTextOrHide(R.id.facebook, event.getUrlFacebook());
        // The organiser heading shows when any of the name, email or phone is non-empty; the
        // Facebook link does not count toward it.
        findViewById(R.id.organiser_title).setVisibility(Utils.yesOrGone(!Utils.isEmpty(event.orgName)
                || !Utils.isEmpty(event.orgEmail) || !Utils.isEmpty(event.orgPhone)));

        // The sharable URL is preferred over the web URL.
        if (!Utils.isEmpty(event.getUrlSharable()))
            sharableUrl = event.getUrlSharable();
        else if (!Utils.isEmpty(event.getUrlWeb()))
            sharableUrl = event.getUrlWeb();
        invalidateOptionsMenu();
    }

    private void setTextOrHide(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        // A null or empty text hides the view; it is still given the text, so the view never keeps
        // older content.
        view.setVisibility(Utils.yesOrGone(text != null && text.length() > 0));
        view.setText(text);
    }

    /**
     * The start date and time, then the end; an end on the same day shows only its time.
     */
    private static String dateRange(EventModel event) {
        String start = event.getStartDateTime();
        String end = event.getEndDateTime();
        // When either part is empty, the sum is just the other part, or an empty string when both
        // are, which setTextOrHide then hides.
        if (start.isEmpty() || end.isEmpty())
            return start + end;
        // The first ten characters are taken as the day. When the two days match, the end is
        // replaced by getEndTime, so only a time follows the dash.
        if (end.substring(0, 10).equals(start.substring(0, 10)))
            end = event.getEndTime();
        return start + " – " + end;
    }

    /**
     * Opens the place in a map app, at the event's coordinates or else the place's.
     */
    private void openPlaceInMaps(EventModel event, EventPlaceModel place) {
        GeoPoint point = event.getPlaceCoordinates() != null ? event.getPlaceCoordinates() : place.coordinates;
        // Without any coordinates the geo URI falls back to 0,0, and the map app relies on the
        // query text instead.
        String position = point == null ? "0,0" : point.getLatitude() + "," + point.getLongitude();
        // The query is the address, or the place name when the address is empty; Uri.encode keeps
        // spaces and commas from breaking the URI.
        String query = Utils.isEmpty(place.address) ? place.getName() : place.address;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + Uri.encode(query))));
    }

    private void eventNotFoundError() {
        Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        // The share item shows once the event has some URL.
        menu.findItem(R.id.share).setVisible(sharableUrl != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            if (sharableUrl != null)
                shareURL(sharableUrl);
            // The share item counts as handled even when no URL is set, so it never falls through
            // to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the intent that opens this screen for the given event id.
     */
    public static Intent getInstance(Context context, String eventId) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(BUNDLE_ID, eventId);
        return intent;
    }
}

/*
 * Robolectric tests of the user's saved trips. setUp seeds an empty Firestore store and tearDown
 * logs App.user out, so each test starts signed out with no trips. Tests sign in with
 * saveUserProfile as user 7, whose trips the seed JSON keys under "users/7/trips". They cover: the
 * login screen when login is not set; creating, filling, reordering, renaming and deleting a trip
 * across the list and detail screens; the trip model's POI list; a detail screen for a missing
 * trip and after it is left; and pushing trips to the API server. The helpers at the end lay out
 * RecyclerViews and fill the name dialog.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    @Before
    public void setUp() {
        // Empty JSON, so no trips exist until a test seeds some.
        seed("{}");
    }

    @After
    public void tearDown() {
        // Logging out after each test keeps a signed-in user from carrying into the next one.
        App.user.logOut();
    }

    @Test
    public void loginScreenSaysLoginIsNotSetAndCloses() {
        Intent intent = new Intent(App.getAppContext(), LoginActivity.class);
        // The extras type 2 and screen 1 are passed as they stand. Only create runs, since the
        // screen is expected to finish straight away.
        intent.putExtra("type", 2);
        intent.putExtra("screen", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).create().get();

        assertEquals(login.getString(R.string.error_login_not_set), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void tripIsCreatedFilledReorderedRenamedAndDeleted() {
        // User 7 signs in before the list opens, so the list reads that user's trips.
        App.user.saveUserProfile(7, "session", "google", "", "Ona", "ona@example.com", "token");
        MytripListActivity list = Robolectric.setupActivity(MytripListActivity.class);
        RecyclerView trips = list.findViewById(R.id.user_travels_list);

        shadowOf(list).clickMenuItem(R.id.add);
        // The create dialog is found by its tag, "CreateNewTravelDialogFragment".
        submitName(list, "CreateNewTravelDialogFragment", "Lakes");
        assertEquals("Lakes", text(trips, 0, R.id.route_name));

        View lakes = row(trips, 0);
        trips.getAdapter().notifyDataSetChanged();
        lakes.performClick(); // before the next layout gives the row a position: ignored
        assertNull(shadowOf(list).getNextStartedActivity());
        // row lays the list out again, so this click has a position and starts the detail.
        row(trips, 0).performClick();
        MytripDetailActivity detail = Robolectric.buildActivity(MytripDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Idles so the detail's trip data is in place before the rename.
        idle();
        detail.findViewById(R.id.edit).performClick();
        submitName(detail, "EditTripName", "Lakes and hills");
        assertEquals("Lakes and hills", ((TextView) detail.findViewById(R.id.tripNameLabel)).getText().toString());
        // The list screen is still alive and shows the new name too, so it follows changes to the
        // stored trip.
        assertEquals("Lakes and hills", text(trips, 0, R.id.route_name));

        // Each pass adds one POI to the first trip. The chooser lists the user's trips, row 0 is
        // the renamed trip, and the dialog is then dismissed.
        for (int poiId : new int[]{101, 102}) {
            ChooseTravelDialogFragment.newInstance(poiId, null).show(list.getFragmentManager(), "ChooseTravelDialogFragment");
            idle();
            RecyclerView choices = list.getFragmentManager().findFragmentByTag("ChooseTravelDialogFragment").getView().findViewById(R.id.travels_list);
            row(choices, 0).performClick();
            ((DialogFragment) list.getFragmentManager().findFragmentByTag("ChooseTravelDialogFragment")).dismiss();
            idle();
        }
        // Two passes give two places on the list row.
        assertEquals("Places: 2", text(trips, 0, R.id.objects_count));

        RecyclerView pois = detail.findViewById(R.id.poi_list);
        ItemTouchHelperAdapter dragged = (ItemTouchHelperAdapter) pois.getAdapter();
        // Moving 0 to 1 turns the order 101, 102 into 102, 101; onMoveEnded is expected to save
        // that order.
        dragged.onItemMove(0, 1);
        dragged.onMoveEnded();
        idle();
        // Row 1 now holds 101, so deleting it leaves [102], which the stored trip must show.
        row(pois, 1).findViewById(R.id.delete_icon).performClick();
        idle();
        assertEquals("[102]", App.user.getTripList().get(0).getPois().toString());
        assertEquals("Places: 1", text(trips, 0, R.id.objects_count));

        // Row 0 is 102, so its click opens that POI's detail.
        row(pois, 0).performClick();
        assertEquals(102, shadowOf(detail).getNextStartedActivity().getIntExtra(PoisnewDetailActivity.BUNDLE_POI_ID, -1));

        shadowOf(detail).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        // The list follows the deletion down to zero trips.
        assertEquals(0, trips.getAdapter().getItemCount());
    }

    @Test
    public void tripPoiListFollowsItsIds() {
        // Model-only test, with no screen or store involved.
        MyTripModelFire trip = new MyTripModelFire();
        trip.addPoi(101);
        assertEquals(1, trip.getPoiList().size());
        trip.addPoi(102);
        // getPoiBySequence takes a position, so index 1 after two adds is 102.
        assertEquals(102, (int) trip.getPoiBySequence(1).getId());
        // removePoi takes an id, while removePoiByPosition takes a position. After 101 is removed,
        // 102 moves to position 0.
        trip.removePoi(101);
        assertEquals(102, (int) trip.getPoiBySequence(0).getId());
        trip.removePoiByPosition(0);
        assertEquals(0, trip.getPoiList().size());
    }

    @Test
    public void detailClosesForAMissingTripAndStopsListeningOnceLeft() {
        // One trip, t1, exists for user 7; the detail below asks for t2 instead.
        seed("{\"users/7/trips\":{\"t1\":{\"name\":\"Lakes\",\"privacy\":\"private\",\"pois\":[101]}}}");
        App.user.saveUserProfile(7, "session", "google", "", "Ona", "ona@example.com", "token");
        MytripDetailActivity missing = Robolectric.buildActivity(MytripDetailActivity.class, detailIntent("t2")).setup().get();
        // Pressing edit with no trip loaded must not fail.
        missing.findViewById(R.id.edit).performClick(); // no trip to rename
        idle();
        assertTrue(missing.isFinishing());
        shadowOf(missing).getNextStartedActivity(); // the list screen

        // Opens an existing trip, then leaves that screen completely.
        ActivityController<MytripDetailActivity> left = Robolectric.buildActivity(MytripDetailActivity.class, detailIntent("t1")).setup();
        idle();
        left.pause().stop().destroy();
        // Deletes t1 after the screen is destroyed. A screen still listening would react as it did
        // for the missing trip and start the list screen, so finding no started activity shows the
        // listener was removed.
        App.user.getFireTripsRef().document("t1").delete();
        idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void pushSendsTheUsersTrips() throws Exception {
        seed("{\"users/7/trips\":{\"t1\":{\"name\":\"Lakes\",\"privacy\":\"private\",\"pois\":[101,102]}}}");
        App.user.saveUserProfile(7, "session", "google", "", "Ona", "ona@example.com", "token");
        // Idles so the signed-in user's trips are loaded before the push reads them.
        idle();
        TestServer server = TestServer.start();
        try {
            server.answer(BaseRequest.FUNCTION_PUSH_MYTRIP_LIST, "{\"trips\":[]}");
            // A one-slot array so the anonymous callback can set it. Both outcomes set it, so the
            // wait below ends either way.
            final boolean[] done = new boolean[1];
            new BaseRequest().execute(BaseRequest.FUNCTION_PUSH_MYTRIP_LIST, new BaseRequest.onAPICallCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    done[0] = true;
                }

                @Override
                public void onFailure(ErrorModel error) {
                    done[0] = true;
                }
            });
            TestServer.idleUntil(() -> done[0]);

            // The recorded request body is the JSON the push sent; it must list the one seeded
            // trip with its name and POI ids.
            JSONObject body = new JSONObject(server.takeRequest().getBody().readUtf8());
            JSONArray pushed = body.getJSONArray("trips");
            assertEquals(1, pushed.length());
            assertEquals("Lakes", pushed.getJSONObject(0).getString("name"));
            assertEquals("[101,102]", pushed.getJSONObject(0).getJSONArray("pois").toString());
        } finally {
            server.shutdown();
        }
    }

    private static void seed(String json) {
        // The JSON goes in as a UTF-8 stream. Its keys are collection paths, and their values map
        // document ids to fields.
        FirebaseFirestore.loadSeed(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static Intent detailIntent(String tripId) {
        // The trip id goes under INT_TRIP_ID, the extra the detail screen reads it from.
        return new Intent(App.getAppContext(), MytripDetailActivity.class).putExtra(MytripListActivity.INT_TRIP_ID, tripId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the name into the trip name dialog shown under the tag and presses OK. */
    private static void submitName(Activity activity, String tag, String name) {
        // Idles first so the dialog fragment's transaction is committed and its view exists.
        idle();
        View dialog = activity.getFragmentManager().findFragmentByTag(tag).getView();
        ((EditText) dialog.findViewById(R.id.tripNameInput)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Measures the list at exactly 1000 by 2000 px and lays it out, so rows get adapter
        // positions. findViewHolderForAdapterPosition returns null for a position that is not laid
        // out, and the call below would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }
}

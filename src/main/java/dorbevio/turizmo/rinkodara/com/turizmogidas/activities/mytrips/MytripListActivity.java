/*
 * Screen listing the logged-in user's Firestore trips and creating new ones. For a logged-in user
 * onCreate registers the helper's trips listener on the trips field; each snapshot patches that
 * list, then the callback passes it to the adapter and toggles the empty-list label. A user who is
 * not logged in gets a toast and is sent to the home screen. A new trip is written as a plain map
 * to the trips collection and reaches the list through the same listener as an ADDED change.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.ListenerRegistration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.MytripsAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.MytripsEditNameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MytripListActivity extends AppCompatActivity {
    private static final String TAG = "mytripListActivity";

    /**
     * Intent extra key under which the detail screen reads the Firestore trip document ID.
     */
    public static final String INT_TRIP_ID = "trip_id_app";
    /**
     * Result extra that MytripDetailActivity sets after a delete.
     */
    protected static final String VAR_POI_LIST_UPDATED = "poiListUpdated";

    private RecyclerView xmlTripsRecyclerView;
    private TextView xmlHaveNoTripsLabel;
    private TextView syncMessage;
    private MytripsAdapter adapter;

    private ArrayList<MyTripModel> myTrips = new ArrayList<>();
    /**
     * Filled and changed only by the snapshot listener in MyTripsHelper; the adapter is handed
     * this same list after every update.
     */
    private ArrayList<MyTripModelFire> trips=new ArrayList<>();
    private ListenerRegistration firestoreListener;

    private String newCreateName;
    private int routeId;
    private int deleteId;
    private int user_id;

    private static final int TRIP_NAME_DIALOG = 501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytrips_list_act);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.mytrips_title);

        xmlTripsRecyclerView = findViewById(R.id.user_travels_list);
        syncMessage = findViewById(R.id.sync_message);
        xmlHaveNoTripsLabel = findViewById(R.id.noObjLabel);

        // Initialize and attach adapter to recycler view
        adapter = new MytripsAdapter(new ArrayList<>(), this);
        xmlTripsRecyclerView.setAdapter(adapter);
        xmlTripsRecyclerView.setHasFixedSize(true);
        xmlTripsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        syncMessage.setText("");
        xmlHaveNoTripsLabel.setText(R.string.mytrips_press_plus);

        // Read from firestore if user is logged in.
        if(App.user.isLoggedIn()){
            // The returned registration is kept so onDestroy can stop the listener.
            firestoreListener = MyTripsHelper.registerTripsListener(trips, new MyTripsHelper.onTripUpdateListener() {
                @Override
                public void onUpdate() {
                    adapter.updateData(trips);
                    // Label choice, e.g. 2 trips hides "press plus" and 0 shows it.
                    if (trips.size() > 0) xmlHaveNoTripsLabel.setVisibility(View.GONE);
                    else xmlHaveNoTripsLabel.setVisibility(View.VISIBLE);
                }

            });
        } else {
            Toast.makeText(this, R.string.mytrips_login_to_use_mytrips, Toast.LENGTH_LONG).show();
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(i);
            finish();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mytrips_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d(TAG, "Option clicked");

        if (id == R.id.add) {

            // Same dialog as renaming, opened with an empty name for a new trip.
            MytripsEditNameDialog dialog = MytripsEditNameDialog.newInstance(new MytripsEditNameDialog.tripNameCallback() {
                @Override
                public void onOkClick(String tripNewName) {
                    Log.d(TAG, "onOkClick() to create new trip: " + tripNewName);
                    // Firestore assigns the new document's ID through add(); the listener then
                    // reports it as ADDED.
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", tripNewName);
                    data.put("privacy", "private");
                    data.put("last_activity", "nau");
                    App.user.getFireTripsRef().add(data);
                    onResume();
                }
            }, "");
            dialog.show(getFragmentManager(), "CreateNewTravelDialogFragment");
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG,"onStop");
        // The listener is only registered for logged-in users
        if (firestoreListener != null) {
            firestoreListener.remove();
        }
        super.onDestroy();
    }
}

/*
 * Screen that shows one Firestore trip with its name and POI list, and lets the user rename it,
 * drag its POIs and delete it. The trip ID comes from the launching intent, and a snapshot
 * listener on that document is the only place trip, the name label, the adapter data and the empty
 * label are set. trip stays null until the first snapshot, so the rename click and onResume check
 * for it. The listener is removed on delete and again in onDestroy.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ListenerRegistration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.OnStartDragListener;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.SimpleItemTouchHelperCallback;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.MytripsDetailPoiListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.MytripsEditNameDialog;

public class MytripDetailActivity extends AppCompatActivity implements OnStartDragListener {
    private static final String TAG = "mytripDetailActivity";
    private String tripId;
    private MyTripModelFire trip = null;
    /**
     * Becomes true after the first existing snapshot; decides whether a missing document reads as
     * "not found" or "deleted elsewhere".
     */
    private boolean tripLoaded = false;

    /**
     * Kept so both the delete path and onDestroy can stop the document listener.
     */
    private ListenerRegistration firestoreListener;
    /**
     * Kept for the delete action, which removes the document through this reference.
     */
    private DocumentReference tripFireDocRef;

    private TextView xmlNoPoisLabel;
    private TextView xmlNameLabel;
    private TextView xmlNameEdit;
    private RecyclerView xmlPoiRecyclerView;
    private MytripsDetailPoiListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.mytrips_detail_act);
        setTitle(R.string.mytrips_title_trip_detail);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.tripId = getIntent().getStringExtra(MytripListActivity.INT_TRIP_ID);

        xmlNameLabel = findViewById(R.id.tripNameLabel);
        xmlNoPoisLabel = findViewById(R.id.noObjLabel);
        xmlNameEdit = findViewById(R.id.edit);
        xmlPoiRecyclerView = findViewById(R.id.poi_list);

        // Init recycler view
        xmlPoiRecyclerView.setHasFixedSize(true);
        xmlPoiRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter starts with a null trip; its data arrives through updateData once the
        // listener gets the document.
        adapter = new MytripsDetailPoiListAdapter(this.trip, getApplicationContext());
        xmlPoiRecyclerView.setAdapter(adapter);


        // Drag gestures on the list are handled through this callback built on the adapter;
        // onStartDrag below starts a drag for a given view holder.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(xmlPoiRecyclerView);

        // Setup firestore ref and snapshot listener
        tripFireDocRef = App.user.getFireTripsRef().document(this.tripId);
        firestoreListener = tripFireDocRef.addSnapshotListener((documentSnapshot, e) -> {
            // A missing document after a successful load means it was deleted elsewhere. Before
            // any load it means the ID never matched. Both cases show a toast, open the list
            // screen and close this one.
            if (e != null || documentSnapshot == null || !documentSnapshot.exists()) {
                Log.w(TAG, "Failed loading POI firestore document.", e);
                int toastID = R.string.mytrips_trip_not_found;
                if (tripLoaded) toastID = R.string.mytrips_trip_deleted_by_3rdparty;
                Toast.makeText(getApplicationContext(), toastID, Toast.LENGTH_SHORT).show();
                // The list screen is started anew rather than returned to with a result.
                Intent i = new Intent(getApplicationContext(), MytripListActivity.class);
                startActivity(i);
                finish();
            } else {
                Log.d(TAG, "Atnaujinta Trip info iš Firestore: " + documentSnapshot.getData());
                tripLoaded = true;
                // Each snapshot builds a new trip object, so the one held by the rename callback
                // is always the latest received.
                this.trip = documentSnapshot.toObject(MyTripModelFire.class);
                this.trip.setReference(documentSnapshot.getReference());

                xmlNameLabel.setText(this.trip.getName());
                adapter.updateData(this.trip);
                // Empty-label choice, e.g. a trip with 0 POIs shows the label and one with 3 hides
                // it.
                if (this.trip.getPoiCount() == 0) {
                    xmlNoPoisLabel.setVisibility(View.VISIBLE);
                }else {
                    xmlNoPoisLabel.setVisibility(View.GONE);
                }
            }
        });

        // fromHtml lets the string resource carry markup.
        xmlNoPoisLabel.setText(Html.fromHtml(getString(R.string.mytrips_no_pois_in_trip)));

        xmlNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No trip before the first snapshot or when it was not found; nothing to rename.
                if (trip == null) return;
                MytripsEditNameDialog dialog = MytripsEditNameDialog.newInstance(nameEditCallback, trip.getName());
                dialog.show(getFragmentManager(), "EditTripName");
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "onStartDrag()");
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Sets the new name on the current trip and saves it; the name label changes only when the
     * listener receives the updated document. trip is non-null here because the edit click returns
     * early when it is null.
     */
    MytripsEditNameDialog.tripNameCallback nameEditCallback = new MytripsEditNameDialog.tripNameCallback() {
        @Override
        public void onOkClick(String tripNewName) {
            trip.setName(tripNewName);
            trip.save();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        // Leaving by back or up also stops the snapshot listener; the delete path removed it
        // already.
        firestoreListener.remove();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Before the first snapshot trip is null, so the label is hidden until the listener
        // decides.
        if (trip != null && trip.getPoiCount() == 0) {
            xmlNoPoisLabel.setText(Html.fromHtml(getString(R.string.mytrips_no_pois_in_trip)));
            xmlNoPoisLabel.setVisibility(View.VISIBLE);
        }else{
            xmlNoPoisLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mytrips_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.delete:
                createRouteDeleteDialog();
                return true;
            case R.id.open_map:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void createRouteDeleteDialog() {
        Log.d(TAG, "createRouteDeleteDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.mytrips_sure_to_delete_trip);
        builder.setPositiveButton(R.string.action_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "createRouteDeleteDialog -> delete");

                // The listener is removed right after the delete; left in place, it would see the
                // document vanish with tripLoaded true, show the "deleted by a third party" toast
                // and start the list screen again.
                tripFireDocRef.delete();
                firestoreListener.remove();
                trip = null;

                Toast.makeText(getApplicationContext(), getString(R.string.mytrips_trip_delete_success), Toast.LENGTH_SHORT).show();
                dialog.dismiss();

                Intent i = new Intent();
                // Tells the caller its list changed.
                i.putExtra(MytripListActivity.VAR_POI_LIST_UPDATED, true);
                // RESULT_OK with the flag lets a caller that started this for a result refresh its
                // list.
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }).setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}

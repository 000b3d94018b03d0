/*
 * Lets the user add a point of interest to a trip, or create a new trip holding it, from a list
 * that follows live trip data. onCreateView starts the list with an empty adapter. It then
 * registers a Firestore listener through MyTripsHelper, which fills the shared trips list and
 * hands it to the adapter on each update. A checkbox and a name field decide what the add button
 * does, and typing in the field keeps the checkbox in step with it. The listener registration is
 * kept in a field so that onDestroyView can remove it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.firestore.ListenerRegistration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MyTripsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.TravelSelectDialogAdapter;

import java.util.ArrayList;

public class ChooseTravelDialogFragment extends DialogFragment {

    private static final String TAG = "ChooseTravelDialogFr.";
    private addToMytripsCallback callback;
    /**
     * MyTripsHelper fills this same list instance, and the update callback passes it to the
     * adapter each time.
     */
    private ArrayList<MyTripModelFire> trips = new ArrayList<>();
    private TravelSelectDialogAdapter adapter;
    private ListenerRegistration firestoreListener;
    /**
     * Stays true until the first listener update, so the initial load of trips shows no toast.
     */
    private boolean firstLoad = true;

    /**
     * poiId goes into the arguments bundle and is read back in onCreateView, while the callback is
     * set directly on the instance and is not part of the bundle.
     */
    public static ChooseTravelDialogFragment newInstance(int poiId, addToMytripsCallback cb) {
        ChooseTravelDialogFragment frg = new ChooseTravelDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("poiId", poiId);
        frg.setArguments(bundle);
        frg.setCallback(cb);
        return frg;
    }

    public void setCallback(addToMytripsCallback cb) {
        this.callback = cb;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, so it goes here, before
        // onCreateView's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixed window size in pixels, applied on every resume once the dialog window exists.
        getDialog().getWindow().setLayout(1000, 1300);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.abb_background2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        final int poiId = getArguments().getInt("poiId");
        View view = inflater.inflate(R.layout.mytrips_add_dialog, container, false);
        RecyclerView rv = view.findViewById(R.id.travels_list);
        final CheckBox xmlTripNameCheckbox = view.findViewById(R.id.newTripNameCheckbox);
        final EditText xmlTripNameInput = view.findViewById(R.id.newTripNameInput);

        // The adapter starts empty; its rows arrive only through the listener's onUpdate below.
        adapter = new TravelSelectDialogAdapter(poiId, new ArrayList<MyTripModelFire>());
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        firestoreListener = MyTripsHelper.registerTripsListener(trips, new MyTripsHelper.onTripUpdateListener() {
            @Override
            public void onUpdate() {
                adapter.updateData(trips);
                // For example, the first update after registration refreshes the adapter silently
                // and clears firstLoad, and every later update also shows a toast.
                if(!firstLoad){
                    Toast.makeText(getActivity(), getString(R.string.mytrips_trip_updated), Toast.LENGTH_SHORT).show();
                }
                firstLoad = false;
            }
        });

        // With no trips yet, the box is pre-checked and a default name is filled in, so pressing
        // add creates a first trip. The text watcher is attached only after this, so this setText
        // does not run it.
        if (App.user.getTripList().size() == 0) {
            xmlTripNameCheckbox.setChecked(true);
            xmlTripNameInput.setText(getString(R.string.mytrips_first_trip_name));
            xmlTripNameInput.clearFocus();
        }

        xmlTripNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "key ivestas ");
                // Any text checks the box and clearing the field unchecks it, so an emptied name
                // means add only closes the dialog.
                if (xmlTripNameInput.getText().length() > 0) {
                    xmlTripNameCheckbox.setChecked(true);
                } else {
                    xmlTripNameCheckbox.setChecked(false);
                }
            }
        });

        Button addToTravelButton = view.findViewById(R.id.addToTravel);
        addToTravelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "addToTravel.onclick()");
                // With the box unchecked, nothing is created here and the click only dismisses.
                if (xmlTripNameCheckbox.isChecked()) {
                    //sukurti nauja kelione
                    String name = xmlTripNameInput.getText().toString();
                    // The box can be checked by hand with an empty field; then a toast is shown
                    // and the dialog stays open.
                    if (name.length() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.mytrips_must_enter_name), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        MyTripModelFire.createTrip(name, poiId);

                        Toast.makeText(getActivity(), getString(R.string.msg_changes_saved), Toast.LENGTH_SHORT).show();
                    }


                }
                dismiss();

            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // This removes the listener registered in onCreateView with the view it fills, so a
        // dialog that only went to the background keeps its updates.
        firestoreListener.remove();
        super.onDestroyView();
    }

    public interface addToMytripsCallback {
        void addedToSomeTrips();

        void removedFromAll();
    }
}

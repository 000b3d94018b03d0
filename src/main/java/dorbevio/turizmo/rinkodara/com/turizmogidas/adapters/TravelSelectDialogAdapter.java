package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.ArrayList;

/**
 * Lists the user's trips with a check box telling whether the POI is in each. Tapping a row adds
 * the POI to that trip or removes it, and the trip's pois field is written at once.
 */
public class TravelSelectDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TravelSelectDialogAd";
    private final int poiId;
    private ArrayList<MyTripModelFire> dataList;

    public TravelSelectDialogAdapter(int poiId, ArrayList<MyTripModelFire> tripsList) {
        this.poiId = poiId;
        this.dataList = tripsList;
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    public void updateData(ArrayList<MyTripModelFire> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_select_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView tripName;

        private ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            tripName = itemView.findViewById(R.id.trip_name);

            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                MyTripModelFire trip = dataList.get(getAdapterPosition());
                // addPoi does not check for duplicates, so the POI is added only when missing.
                boolean inTrip = trip.isPoiInTrip(poiId);
                Log.d(TAG, "toggle poi " + poiId + " in trip " + trip.getId() + ", was in trip: " + inTrip);
                if (inTrip) {
                    trip.removePoi(poiId);
                } else {
                    trip.addPoi(poiId);
                }
                checkBox.setChecked(!inTrip);
            });
        }

        private void bind(MyTripModelFire trip) {
            tripName.setText(trip.getName());
            checkBox.setChecked(trip.isPoiInTrip(poiId));
        }
    }
}

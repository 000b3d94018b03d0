/*
 * Lists the user's trips as cards showing the trip name, its POI count and a thumbnail, and opens
 * MytripDetailActivity when a card is tapped. The list given to the constructor can later be
 * replaced with updateData, which redraws every row, and binding and the click handler both read
 * whichever list is current. The trip id reaches the detail screen as an Intent extra under
 * MytripListActivity.INT_TRIP_ID.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripListActivity;

import java.util.ArrayList;

public class MytripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MytripsAdapter";
    private ArrayList<MyTripModelFire> dataList;
    private Context context;


    public MytripsAdapter(ArrayList<MyTripModelFire> tripsList, Context context) {
        Log.d(TAG, "MytripsAdapter()");

        this.dataList = tripsList;
        this.context = context;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged because no per-item difference is
     * worked out. Every visible row is rebound and has no adapter position until the next layout.
     */
    public void updateData(ArrayList<MyTripModelFire> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent's context and attachToRoot false gives the card the parent's
        // layout params while leaving it to RecyclerView to add the view.
        View v =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.mytrips_list_item, parent,false);

        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyTripModelFire currentItem = dataList.get(position);
        ((ItemViewHolder) viewHolder).bind(currentItem);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView route_name;
        private TextView objects_count;
        private ImageView collage_view;
        private ImageView editName;
        private ImageView deleteImg;

        private ItemViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            route_name = cardView.findViewById(R.id.route_name);
            objects_count = cardView.findViewById(R.id.objects_count);
            collage_view = cardView.findViewById(R.id.collage_view);

            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is looked up at click time, so it matches the row's current position
                    // even after updateData. Until the next layout gives the row a position, the
                    // tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    String tripId = dataList.get(getAdapterPosition()).getId();

                    Log.d(TAG, "onHover() id: " + tripId);
                    Intent myIntent = new Intent(context, MytripDetailActivity.class);
                    myIntent.putExtra(MytripListActivity.INT_TRIP_ID, tripId);
                    context.startActivity(myIntent);
                }
            });
        }

        private void bind(MyTripModelFire aTrip) {
            route_name.setText(aTrip.getName());
            // The label is the localized quantity string, then ": ", then the count, so a trip
            // with 4 POIs shows that string followed by ": 4".
            objects_count.setText(context.getString(R.string.mytrips_object_quantity) + ": " + aTrip.getPoiCount());

            // Without a thumbnail, the no_photo drawable is also loaded through Glide, so it
            // replaces any earlier request on this recycled image view rather than letting that
            // request finish into the wrong row.
            if (aTrip.getThumbMedia() != null) {
                Glide.with(context)
                        .load(aTrip.getThumbMedia().getAnyUrl())
                        .into(collage_view);
            } else {
                Glide.with(context)
                        .load(R.drawable.no_photo)
                        .into(collage_view);
            }
        }
    }
}

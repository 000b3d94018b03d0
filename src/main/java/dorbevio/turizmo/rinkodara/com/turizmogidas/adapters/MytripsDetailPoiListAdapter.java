/*
 * Shows the POIs of one saved trip in trip order and lets the user reorder them by dragging or
 * remove them, saving the trip after each change. Rows are counted from the trip's id list and
 * bound through getPoiBySequence, and a drag swaps entries in that id list step by step until
 * onMoveEnded saves once. The user's location, passed in through updateLocation, is shared by all
 * rows to show each POI's distance. updateData swaps in a new trip, and both calls redraw every
 * row.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperViewHolder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Collections;

public class MytripsDetailPoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = "MytripsDetailPoiListAd";
    public final static int ITEM_TYPE_HEADER = 0;
    public final static int ITEM_TYPE_NORMAL = 1;
    private MyTripModelFire trip;
    private Context context;
    /**
     * Last known user location; it stays null until updateLocation is first called, and until then
     * isLocationUpdateNeeded returns true.
     */
    private Location location;
    /**
     * One Location reused by every bind to hold the POI's coordinates, so no object is created per
     * row; its contents are only meaningful within a single bind call.
     */
    private Location targetLocation = new Location("Target");
    /**
     * True from the first onItemMove of a drag until onMoveEnded; read through isItemMoving.
     */
    private boolean isItemMoving = false;

    public MytripsDetailPoiListAdapter(MyTripModelFire trip, Context context) {
        Log.d(TAG, "MytripsDetailPoiListAdapter()");
        this.trip = trip;
        this.context = context;
    }

    public void updateLocation(Location newLocation) {
        location = newLocation;
        notifyDataSetChanged();
    }

    public void updateData(MyTripModelFire trip) {
        this.trip = trip;
        notifyDataSetChanged();
    }

    public boolean isItemMoving() {
        return isItemMoving;
    }


    public boolean isLocationUpdateNeeded() {
        return (location == null);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder(). position: " + position);
        // getItemCount and getPoiCount both count ids, and getPoiList holds one POI per id.
        if (position > trip.getPoiCount() - 1) {
            // Example: with 3 ids, positions 0 to 2 are bound and position 3 reaches this log and
            // is skipped.
            Log.d(TAG, "ERROR: no such position: " + position);
            return;
        }

        PoiModel2 poi = trip.getPoiBySequence(position);
        ((ItemViewHolder) holder).bind(poi);

    }

    @Override
    public int getItemCount() {
        // A null trip counts as no rows, so onBindViewHolder is never called for it and can read
        // trip without a null check.
        return ((trip == null) ? 0 : trip.getPoiListIds().size());
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        isItemMoving = true;
        Log.d(TAG, "onItemMove() from " + fromPosition + " to " + toPosition);
        try {
            // If a move from 0 to 2 arrives as two steps, 0 to 1 and then 1 to 2, the dragged id
            // ends at index 2 and the other two move up one place. A failed swap is only logged,
            // and the move is still reported as handled.
            Collections.swap(trip.getPoiListIds(), fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            Log.d(TAG, "error onItemMove" + e.getMessage());
        }
        return true;
    }

    @Override
    public void onMoveEnded() {
        Log.d(TAG, "onMoveEnded()");
        isItemMoving = false;
        // Saving here writes the final order once per drag instead of after every intermediate
        // swap.
        trip.save();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView xmlPoiName;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiPositionNr;
        private RelativeLayout xmlPoiPositionMarker;
        private ImageView xmlPoiPhoto;
        private CardView xmlCard;
        private TextView xmlPoiCategory;
        private ImageView xmlDeleteButton;

        private ItemViewHolder(View itemView) {
            super(itemView);


            xmlCard = itemView.findViewById(R.id.card);
            xmlPoiPhoto = itemView.findViewById(R.id.poi_img);
            xmlPoiName = itemView.findViewById(R.id.poi_name);
            xmlDistanceToUser = itemView.findViewById(R.id.distance_to_user);
            xmlPoiPositionNr = itemView.findViewById(R.id.route_poi_position);
            xmlPoiPositionMarker = itemView.findViewById(R.id.position_marker);
            xmlPoiCategory = itemView.findViewById(R.id.poi_category);
            xmlDeleteButton  = itemView.findViewById(R.id.delete_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row without a position yet (right after updateData) ignores the tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The POI is taken from getPoiList at the row's index, so that list has to be
                    // in the same order as the rows.
                    Integer poiId = trip.getPoiList().get(getAdapterPosition()).getId();

                    context.startActivity(PoisnewDetailActivity.newInstance(context, poiId));
                }
            });

            xmlDeleteButton.setVisibility(View.VISIBLE);

            xmlDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Removes the POI at this row's index from the trip and saves the trip; the
                    // Toast tells the user the trip was updated.
                    trip.removePoiByPosition(getAdapterPosition());
                    trip.save();
                    Toast.makeText(context, context.getString(R.string.mytrips_trip_updated), Toast.LENGTH_SHORT).show();
                }
            });

        }

        public void bind(PoiModel2 poi) {
            String imgUri = "";
            if (poi.getThumbMedia() != null) {
                imgUri = poi.getThumbMedia().getAnyUrl();
            }


            GlideApp.with(context)
                    .load(imgUri)
                    .placeholder(R.drawable.no_photo)
                    .into(xmlPoiPhoto);

            xmlPoiName.setText(Html.fromHtml(poi.getName()));
            // The number shown is the POI's own sequence value, not its adapter position.
            xmlPoiPositionNr.setText(String.valueOf(poi.getSequenceInList()));
            xmlPoiPositionMarker.setVisibility(View.VISIBLE);


            // A latitude or longitude of -1 marks a POI without coordinates. In that case, or when
            // there is no user location yet, the distance is cleared so a recycled row does not
            // show an old value.
            if (location != null && poi.getLat() != -1 && poi.getLon() != -1) {
                targetLocation.setLatitude(poi.getLat());
                targetLocation.setLongitude(poi.getLon());
                xmlDistanceToUser.setText(Utils.formatDistance(location.distanceTo(targetLocation)));
            } else {
                xmlDistanceToUser.setText("");
            }

            // The category name is cut to ConstVal.poi_card_cat_max_length characters.
            xmlPoiCategory.setText(Utils.restrictStringLength(poi.getCatName(), ConstVal.poi_card_cat_max_length));
        }

        @Override
        public void onItemSelected() {
            // Light gray marks the card while it is picked up for dragging, and onItemClear sets
            // it back to white.
            xmlCard.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            xmlCard.setCardBackgroundColor(Color.WHITE);
        }
    }
}

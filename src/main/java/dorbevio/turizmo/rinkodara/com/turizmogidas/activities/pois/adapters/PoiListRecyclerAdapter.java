/*
 * Renders POIs as cards with photo, name, category and distance, and reports a tapped card to
 * PoisViewModel as the active POI. The list is swapped whole through setPoiList, which redraws
 * every card. Distances are formatted with the number wrapped in strong tags and rendered as HTML.
 * The holder also carries an add-to-trip click listener that asks a logged-out user to register
 * and otherwise opens a trip chooser for that POI.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;

public class PoiListRecyclerAdapter extends RecyclerView.Adapter<PoiListRecyclerAdapter.PoiViewHolder> {
    private static final String TAG = "PoiListAdapter";

    /**
     * Starts empty, so getItemCount returns 0 before the first setPoiList.
     */
    private ArrayList<PoiModel2> pois = new ArrayList<>();
    private Activity activity;
    private final PoisViewModel viewModel;
    private final PrettyDistance prettyDist;

    public PoiListRecyclerAdapter(Activity activity, PoisViewModel viewModel) {
        Log.d(TAG, "PoiListRecyclerAdapter()");
        this.activity = activity;
        this.viewModel = viewModel;
        this.prettyDist = new PrettyDistance();
        // Numbers in the distance text are wrapped in strong tags, which Html.fromHtml later
        // renders as bold.
        this.prettyDist.setNumberTag( "<strong>", "</strong>" );
    }

    public void setPoiList(ArrayList<PoiModel2> pois) {
        // The list is taken by reference and all rows are redrawn; no diff is computed.
        this.pois = pois;
        notifyDataSetChanged();
    }

    @Override
    public PoiListRecyclerAdapter.PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new PoiListRecyclerAdapter.PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PoiListRecyclerAdapter.PoiViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    class PoiViewHolder extends RecyclerView.ViewHolder {
        private ImageView xmlPoiPhoto;
        private TextView xmlPoiName;
        private ImageView xmlAddToTrip;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;

        PoiViewHolder(View view) {
            super(view);
            xmlPoiPhoto = view.findViewById(R.id.poi_img);
            xmlPoiName = view.findViewById(R.id.poi_name);
            xmlAddToTrip = view.findViewById(R.id.add_to_fav_icon);
            xmlDistanceToUser = view.findViewById(R.id.distance_to_user);
            xmlPoiCategory = view.findViewById(R.id.poi_category);
            // Mark the clicked POI as active on click
            view.setOnClickListener(clickedView -> {
                Log.d(TAG, "Paspaustas adapteris: " + getAdapterPosition());
                // The id is read at click time from the holder's current position, so it stays
                // right after recycling. Until the next layout gives the card a position, the tap
                // is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Integer id = pois.get(getAdapterPosition()).getId();
                // setActivePoi posts the POI asynchronously, and an id of 0 clears the selection.
                viewModel.setActivePoi( id );
            });
        }

        private void bind(int position) {
            Log.d(TAG, "bind()");
            final PoiModel2 model = pois.get(position);
            String imgUrl = "";
            // Falls back to an empty URL when the POI has no thumbnail media.
            if (model.getThumbMedia() != null) {
                imgUrl = model.getThumbMedia().getAnyUrl();
            }
            // Glide is tied to the activity, so its loads follow the activity's lifecycle.
            GlideApp.with(activity)
                    .load(imgUrl)
                    .placeholder(R.drawable.no_photo)
                    .into(xmlPoiPhoto);

            // A value of -1 is treated as unknown distance, and the distance text is then left
            // untouched.
            if (model.getDistanceToUser() != -1) {
                xmlDistanceToUser.setText( Html.fromHtml( prettyDist.get( model.getDistanceToUser() ) ) );
            }
            // The name may carry HTML markup, which is rendered rather than shown as raw tags.
            xmlPoiName.setText( Html.fromHtml( model.getName() ) );
            // The category name is shortened by Utils.restrictStringLength with
            // ConstVal.poi_card_cat_max_length as the limit.
            xmlPoiCategory.setText( Utils.restrictStringLength( model.getCatName(), ConstVal.poi_card_cat_max_length ) );
        }

        private View.OnClickListener addToMytripListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The POI is read from the holder's position at click time.
                int poiId = pois.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover  POI: " + poiId);

                // Logged-out users get the social register dialog; only logged-in users reach the
                // trip chooser.
                if (!App.user.isLoggedIn()) {
                    new SocialRegisterDialogFragment().show(activity.getFragmentManager(), "SocialRegisterDialogFragment");
                } else {
                    // The trip chooser gets the POI id, and both callback methods are empty, so
                    // this card reacts to neither outcome.
                    ChooseTravelDialogFragment.newInstance(poiId, new ChooseTravelDialogFragment.addToMytripsCallback() {
                        @Override
                        public void addedToSomeTrips() {
                        }

                        @Override
                        public void removedFromAll() {
                        }
                    }).show(activity.getFragmentManager(), "ChooseTravelDialogFragment");
                }
            }
        };

        /**
         * Picks the heart-minus icon when the POI is in a trip and the heart-add icon otherwise.
         */
        private void setAddToMytripsIconState(boolean isInTrip) {
            if (isInTrip) {
                xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            } else {
                xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
            }
        }

    }

}

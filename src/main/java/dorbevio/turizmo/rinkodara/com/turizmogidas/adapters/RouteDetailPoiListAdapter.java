/*
 * Lists the POIs of one route as cards with their sequence number, thumbnail, name, category and
 * distance. The POI list is taken from the route once, at construction, and rows are bound
 * directly from it by position. Tapping a card makes that POI the active one on the activity's
 * RoutesViewModel. The holder also keeps a listener that either asks a logged-out user to register
 * or opens a dialog for adding the POI to trips, and the dialog's callbacks switch the heart icon.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.List;

public class RouteDetailPoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RouteDetailPoiListAdapter.class.getSimpleName();
    /**
     * Fixed at construction from route.getPoiList(); the item count, binding and click lookups all
     * use this reference.
     */
    private List<PoiModel2> poiList;
    private RouteModel routeModel;
    private BaseActivity activity;
    private final PrettyDistance prettyDist;

    public RouteDetailPoiListAdapter(RouteModel route, BaseActivity activity) {
        this.routeModel = route;
        this.poiList = route.getPoiList();
        this.activity = activity;
        prettyDist = new PrettyDistance();
        // bind passes prettyDist output through Html.fromHtml, so the strong tags set here are
        // rendered as bold and not shown as text.
        prettyDist.setNumberTag("<strong>", "</strong>");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiModel2 currentItem = poiList.get(position);
        ((ItemViewHolder) holder).bind(currentItem);
    }


    @Override
    public int getItemCount() {
        return poiList.size();
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView xmlPoiName;
        private TextView xmlPoiPositionNr;
        private RelativeLayout xmlPoiPositionMarker;
        private ImageView xmlPoiImg;
        private ImageView xmlAddToTrip;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;


        private ItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ItemViewHolder() in routes");
            xmlPoiImg = itemView.findViewById(R.id.poi_img);
            xmlPoiName = itemView.findViewById(R.id.poi_name);
            xmlPoiPositionNr = itemView.findViewById(R.id.route_poi_position);
            xmlPoiPositionMarker = itemView.findViewById(R.id.position_marker);
            xmlAddToTrip = itemView.findViewById(R.id.add_to_fav_icon);
            xmlDistanceToUser = itemView.findViewById(R.id.distance_to_user);
            xmlPoiCategory = itemView.findViewById(R.id.poi_category);

            itemView.setOnClickListener((View v) -> {
                Integer poiId = poiList.get(getAdapterPosition()).getId();

                // ViewModelProviders.of(activity) returns the instance scoped to the activity, so
                // every tap reaches the same RoutesViewModel that the rest of that activity uses.
                RoutesViewModel vModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);


                vModel.setActiveRoutePoiId(poiId);
            });
        }

        /**
         * true shows the remove-heart icon and false shows the add-heart icon.
         */
        private void setAddToMytripsIconState(boolean listed) {
            if (listed) {
                xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            } else {
                xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
            }
        }

        private View.OnClickListener addToMytripListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int poiId = poiList.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover  POI: " + poiId);
                // Adding to trips needs a logged-in user, so any other user sees the register
                // dialog and nothing is added.
                if (!App.user.isLoggedIn()) {

                    new SocialRegisterDialogFragment().show(activity.getFragmentManager(), "SocialRegisterDialogFragment");

                } else {
                    Log.d(TAG, "onOptionsItemSelected -> adding to favorites. SKAITAU KELIONES");

                    // The callbacks set this holder's icon once the dialog reports its result: the
                    // filled state after the POI is added to at least one trip, and the add state
                    // after it is removed from all of them.
                    ChooseTravelDialogFragment f = ChooseTravelDialogFragment.newInstance(
                            poiId,
                            new ChooseTravelDialogFragment.addToMytripsCallback() {
                                @Override
                                public void addedToSomeTrips() {
                                    Log.d(TAG, "addedToSomeTrips()");
                                    setAddToMytripsIconState(true);
                                }

                                @Override
                                public void removedFromAll() {
                                    Log.d(TAG, "removedFromAll()");
                                    setAddToMytripsIconState(false);
                                }
                            }
                    );
                    f.show(activity.getFragmentManager(), "ChooseTravelDialogFragment");
                }
            }
        };

        private void bind(PoiModel2 poi) {
            Log.d(TAG, "Bind() poiId: " + poi.getId());

            xmlPoiPositionMarker.setVisibility(View.VISIBLE);
            // The number shown is the POI's own sequence value, not its adapter position.
            xmlPoiPositionNr.setText(String.valueOf(poi.getSequenceInList()));

            // Without a thumbnail, the no_photo drawable is still loaded through Glide, so it
            // replaces any pending request on this recycled image view.
            if (poi.getThumbMedia() != null) {
                Glide.with(activity)
                        .load(poi.getThumbMedia().getAnyUrl())
                        .into(xmlPoiImg);
            } else {
                Glide.with(activity)
                        .load(R.drawable.no_photo)
                        .into(xmlPoiImg);
            }

            xmlPoiName.setText(Html.fromHtml(poi.getName()));


            // A distance of -1 means no distance is known, and the distance text is then left
            // unchanged.
            if (poi.getDistanceToUser() != -1) {
                CharSequence distText = Html.fromHtml(prettyDist.get(poi.getDistanceToUser()));
                xmlDistanceToUser.setText(distText);
            }

            xmlPoiCategory.setText(poi.getCatName());
        }
    }
}

/*
 * Binds RouteModel rows into route_list_item views and reports a click to RoutesViewModel instead
 * of opening a screen itself. The BaseActivity passed in is used to inflate rows, to scope Glide
 * requests and as the ViewModel owner, so the adapter should not outlive it. dataList is stored by
 * reference, so changes to that list appear only after the owner notifies the adapter.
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
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;

import java.util.List;

/**
 * Route rows of the routes screen. A click sets the active route in the activity's
 * RoutesViewModel. setDataList must be called before the adapter is attached.
 */
public class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RouteListAdapter.class.getSimpleName();
    private BaseActivity activity;
    private List<RouteModel> dataList;

    public RouteListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the list's layout
        // params without attaching it twice.
        View v = LayoutInflater.from(activity).inflate(R.layout.route_list_item, parent, false);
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
        private ImageView routeImg;
        private TextView routeName;
        private TextView routeDistance;
        private TextView routeDuration;

        private ItemViewHolder(View itemView) {
            super(itemView);
            routeImg = itemView.findViewById(R.id.guide_img);
            routeName = itemView.findViewById(R.id.tour_name);
            routeDistance = itemView.findViewById(R.id.route_distance);
            routeDuration = itemView.findViewById(R.id.duration_label);

            itemView.setOnClickListener(v -> {
                // The position is looked up when the click happens, because rows move as the list
                // changes.
                int routeId = dataList.get(getAdapterPosition()).getId();
                Log.d(TAG, "Route clicked: " + routeId);
                // Scoped to the activity, so the routes screen shows this route's detail.
                ViewModelProviders.of(activity).get(RoutesViewModel.class).setActiveRouteId(routeId);
            });
        }

        private void bind(RouteModel route) {
            // A route without a thumbnail passes null, which leaves the placeholder in the row.
            // Loading into a recycled row replaces that row's earlier request, so an older photo
            // does not stay on.
            String imgUri = (route.getThumbMedia() == null) ? null : route.getThumbMedia().getAnyUrl();
            GlideApp.with(activity)
                    .load(imgUri)
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(routeImg);

            // A null name becomes empty text; names are parsed as HTML, so any markup or entities
            // in them are rendered.
            routeName.setText(Html.fromHtml(route.getName() == null ? "" : route.getName()));
            // The distance is unboxed and cut to an int before formatting, so getDistance must not
            // return null here.
            routeDistance.setText(new PrettyDistance().get(route.getDistance().intValue()));

            // Rows are recycled, so a route without a duration clears the previous text.
            if (route.getDuration() > 0) {
                PrettyTime ptime = new PrettyTime();
                ptime.setRoundToHalf(true);
                routeDuration.setText(ptime.getDurationString(route.getDuration()));
            } else {
                routeDuration.setText("");
            }
        }
    }
}

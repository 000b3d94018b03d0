/*
 * Shows a list of routes as cards, each with a thumbnail and a shortened name, and opens the
 * route's detail screen when a card is tapped. The caller passes the routes through setDataList,
 * and getItemCount, binding and the click handler all read that same list, so it must be set
 * before the RecyclerView first asks for the item count. A holder is created once per inflated
 * card and refilled through bind each time it shows another route.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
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
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomeRouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HomeRouteListAdapter";
    private Context context;
    /**
     * Set only by setDataList, which stores the caller's list without sending any change
     * notification, so the caller decides when the view redraws.
     */
    private List<RouteModel> dataList;

    public HomeRouteListAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.home_route_card, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RouteModel currentItem = dataList.get(position);
        ((ItemViewHolder) holder).bind(currentItem);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView guide_img;
        private TextView tour_name;

        private ItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ItemViewHolder");
            guide_img = itemView.findViewById(R.id.guide_img);
            tour_name = itemView.findViewById(R.id.tour_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The route is looked up at tap time from the holder's current adapter
                    // position, so the id matches the route the card shows now, not the one it was
                    // created for.
                    int routeId = dataList.get(getAdapterPosition()).getId();
                    context.startActivity(
                            RoutesnewActivity.newInstance(context, TourismFragment.ACTION_ROUTE_DETAIL, routeId, -1)
                    );
                }
            });
        }

        private void bind(RouteModel routeModel) {

            Log.d(TAG, "bind()");
            // A route without a thumbnail gives a null URL, which Glide treats as a missing model,
            // so the no_photo placeholder is shown.
            String imgUri = (routeModel.getThumbMedia() == null) ? null : routeModel.getThumbMedia().getAnyUrl();
            Log.d(TAG, "Route thumb: " + imgUri);
            GlideApp
                    .with(context)
                    .load(imgUri)
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(guide_img);

            // Names may contain HTML, so they are turned into plain text before being cut to 20
            // characters; an empty name clears the text so a recycled card does not keep the
            // previous route's name.
            if (!Utils.isEmpty(routeModel.getName())) {
                String name = Utils.restrictStringLength(Html.fromHtml(routeModel.getName()).toString(), 20);
                tour_name.setText(name);
            } else {
                tour_name.setText("");
            }
        }
    }
}

/*
 * Shows one horizontal strip of category cards, each with a processed name and a thumbnail. A tap
 * opens PoisnewActivity with a new filter that holds only that card's category, so no earlier
 * selection carries over.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiCategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomePoiCatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = HomePoiCatListAdapter.class.getSimpleName();

    /**
     * Kept by reference and not copied, so the constructor logs the size it had at that moment.
     */
    private List<PoiCategoryModel> dataList;
    private Context context;

    public HomePoiCatListAdapter(List<PoiCategoryModel> dataList, Context context) {
        // dataList must not be null, since its size is read here.
        Log.d(TAG, "HomePoiCatListAdapter() size:" + dataList.size());
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder()");
        final View view = LayoutInflater.from(context).inflate(R.layout.home_cat_card, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder()");
        final PoiCategoryModel model = dataList.get(position);

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The name passes through Utils.cleanHtmlString with a limit argument of 11 before
        // display.
        itemHolder.category_name.setText( Utils.cleanHtmlString(model.getName(), 11) );

        // Glide shows the no_photo drawable until the thumbnail loads.
        GlideApp.with(context)
                .load( model.getThumbAnyUrl() )
                .placeholder(R.drawable.no_photo)
                .into(itemHolder.category_img);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the outer TAG, so holder logs carry their own tag.
         */
        String TAG = "ItemViewHolder";
        ImageView category_img;
        TextView category_name;

        private ItemViewHolder(View view) {
            super(view);
            Log.d(TAG, "ItemViewHolder()");
            category_img = itemView.findViewById(R.id.category_img);
            category_name = itemView.findViewById(R.id.category_name);

            itemView.setOnClickListener(clickedView -> {
                // The position is read at tap time, so a recycled holder uses the category it
                // currently shows.
                final int id = dataList.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover(): " + id);

                // Starting activity with filter by selected ID
                final PoisnewFilter filter = new PoisnewFilter();
                filter.addCat(id);
                final Intent intent = PoisnewActivity.newInstance(context, filter);
                // The clicked view's context starts the activity, not the context stored in the
                // adapter.
                clickedView.getContext().startActivity(intent);
            });
        }
    }
}

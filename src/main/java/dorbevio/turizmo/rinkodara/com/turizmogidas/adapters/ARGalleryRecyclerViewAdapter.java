/*
 * Shows augmented-reality content items as rounded cards that display each item's title. Tapping a
 * card passes that item's id and the adapter's context to FlavorConfig.startARLocationActivity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.ARContentModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.List;

public class ARGalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "GalleryRecyclerVi.";

    private Context context;

    private List<ARContentModel> list;

    public ARGalleryRecyclerViewAdapter(List<ARContentModel> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.gallery_ar_item, parent, false);
        CardView view = v.findViewById(R.id.card_view);
        // CardView.setRadius takes pixels, so every card gets a 50 px corner radius whatever the
        // screen density.
        view.setRadius(50f);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and list.get is never reached.
        return list == null ? 0 : list.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final CardView cardView;

        private ItemViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.arTitle);
            cardView = view.findViewById(R.id.card_view);
        }

        private void bind(ARContentModel model) {
            titleView.setText(model.getTitle());

            // The listener is set again on every bind, so a reused card always opens the item it
            // currently shows.
            cardView.setOnClickListener(view -> {
                Log.d(TAG, "CLICKED");
                FlavorConfig.startARLocationActivity(context,model.getId());
            });

        }
    }

}

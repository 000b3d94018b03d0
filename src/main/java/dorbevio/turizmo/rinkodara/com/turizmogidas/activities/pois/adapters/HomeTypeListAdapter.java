/*
 * Builds a vertical list of category types. Each row shows a type title, a "see all" label and a
 * nested horizontal list of that type's categories. The title and the label both open
 * PoisnewActivity filtered by the row's type key, while taps in the nested list are handled by
 * HomePoiCatListAdapter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryTypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;

import java.util.List;

public class HomeTypeListAdapter extends RecyclerView.Adapter<HomeTypeListAdapter.HomeViewHolder> {
    private static final String TAG = HomeTypeListAdapter.class.getSimpleName();

    /**
     * Rows map one to one onto this list, which is kept by reference.
     */
    private final List<CategoryTypeModel> types;
    private final Context context;

    public HomeTypeListAdapter(List<CategoryTypeModel> types, Context context) {
        Log.d(TAG, "HomeTypeListAdapter()");
        this.types = types;
        this.context = context;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        Log.d(TAG, "onCreateViewHolder()");

        final View view = LayoutInflater.from(context).inflate(R.layout.home_cat_type_row, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder()");

        // The title comes from CategoryTypeModel.getTypeTitle for the row's key.
        holder.textViewCatName.setText( CategoryTypeModel.getTypeTitle(context, types.get(position).getKey()) );

        // Setup Filter
        final PoisnewFilter filter = new PoisnewFilter();
        // A new filter is built on each bind, so a recycled row gets the filter of its new type
        // and not the old one.
        filter.setType( types.get(position).getKey() );

        // Jump to new window with filter
        final View.OnClickListener listener = clickedView -> {
            Log.d(TAG, "on Object type click");
            // The lambda captures this bind's filter, and rebinding the holder replaces both
            // listeners.
            context.startActivity( PoisnewActivity.newInstance(context, filter) );
        };
        // On title click and "See All" label click
        holder.textViewCatName.setOnClickListener(listener);
        holder.textSeeAllLabel.setOnClickListener(listener);

        // Horizontal list renderer
        final HomePoiCatListAdapter adapter = new HomePoiCatListAdapter(types.get(position).getPoiCats(), context);
        holder.recyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.recyclerViewHorizontal.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCatName;
        public TextView textSeeAllLabel;
        public RecyclerView recyclerViewHorizontal;

        public HomeViewHolder(View view) {
            super(view);

            // The three views are looked up once per holder and reused on every bind.
            textViewCatName = view.findViewById(R.id.catBlockTitle);
            textSeeAllLabel = view.findViewById(R.id.seeAllLabel);
            recyclerViewHorizontal = view.findViewById(R.id.categories_recycler_view);
        }
    }
}

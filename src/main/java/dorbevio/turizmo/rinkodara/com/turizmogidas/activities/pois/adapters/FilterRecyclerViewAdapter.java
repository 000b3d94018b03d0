/*
 * Lists POI categories as checkable rows under one header row, so the user can toggle which
 * categories the shared PoisViewModel filter keeps. Each row's check is read from the filter on
 * bind and written back to it on click, so the filter holds the state, not the checkbox. The
 * category list comes from the filter type the filter had when the adapter was built.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiCategoryListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiCategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;

public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FilterRecyclerViewAdapter.class.getSimpleName();

    /**
     * View types: position 0 uses TYPE_HEADER, every other position uses NORMAL.
     */
    private final int NORMAL = 1;
    private final int TYPE_HEADER = 2;

    private Context activity;
    private PoisViewModel viewModel;
    private PoiCategoryListModel catListModel;

    public FilterRecyclerViewAdapter(Activity activity, PoisViewModel viewModel) {
        Log.d(TAG, "FilterRecyclerViewAdapter() constructor");
        this.activity = activity;
        this.viewModel = viewModel;
        // Built only here, so the rows follow the filter type of the moment the adapter was
        // created.
        this.catListModel = new PoiCategoryListModel(this.viewModel.getFilter().getFilterType());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(activity).inflate(R.layout.filter_type_header, parent, false);
            return new TypeHeader(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.filter_type_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header has nothing to bind, so only NORMAL rows are filled.
        if (holder.getItemViewType()==NORMAL) {
            ((ItemViewHolder)holder).bind( getItem(position) );
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, e.g. 4 categories give 5 rows.
        return catListModel.getCatCount() + 1;
    }

    private PoiCategoryModel getItem(int position) {
        // Positions are shifted by the header: position 1 maps to category index 0, and position 4
        // to index 3.
        return catListModel.getPoiCats().get(position-1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return NORMAL;
        }
    }

    private class TypeHeader extends RecyclerView.ViewHolder {
        TypeHeader(View view) {
            super(view);
            Log.d(TAG, "TypeHeader()");
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout category_block;
        private CheckBox checkBox;
        private TextView category_name;

        private ItemViewHolder(View view) {
            super(view);
            category_block = itemView.findViewById(R.id.category_block);
            checkBox = itemView.findViewById(R.id.checkBox);
            category_name = itemView.findViewById(R.id.category_name);

            category_block.setOnClickListener(clickedView -> {
                // The whole block takes the tap, so the checkbox is flipped by hand first and the
                // new state then goes to the filter.
                final boolean nowChecked = !checkBox.isChecked();
                checkBox.setChecked(nowChecked);
                // Collect category ID to decide what to show
                final PoiCategoryModel model = getItem(getAdapterPosition());
                viewModel.getFilter().setCat(model.getId(), nowChecked);
            });
        }

        private void bind(PoiCategoryModel model) {
            Log.d(TAG, "bind() " + model.getId() + ": " + model.getName());
            category_name.setText( model.getName() );
            // Reading the state from the filter keeps a recycled row from showing the check of the
            // category it held before.
            checkBox.setChecked( viewModel.getFilter().doesCatApplyFilter( model.getId() ) );
        }
    }
}

/*
 * Binds news items to home-screen cards that show a photo, a name and a publish date-time. Glide
 * loads each card's photo with centerCrop and shows no_photo as the placeholder. The name and date
 * rows are hidden when their values are missing, and visibility is set in both directions because
 * holders are reused. The click listener is attached once per holder, in the constructor, and
 * finds the news item through the holder's adapter position when tapped.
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

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * Home screen news cards. Tapping a card opens news details by id.
 */
public class HomeNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HomeNewsListAdapter.class.getSimpleName();
    private Context context;
    private final List<NewsModel> newsList;

    public HomeNewsListAdapter(Context context, List<NewsModel> newsList) {
        this.context = context;
        this.newsList = newsList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.home_news_card, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(newsList.get(position));
    }

    @Override
    public int getItemCount() {
        // newsList is read directly and must not be null.
        return newsList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView title;
        private TextView date;

        private ItemViewHolder(View view) {
            super(view);
            Log.d(TAG, "ItemViewHolder");
            photo = view.findViewById(R.id.photo);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);

            view.setOnClickListener(v -> {
                // Read at click time so a recycled holder opens the news item it currently shows,
                // not the one it showed when it was created.
                int adapterPos = getAdapterPosition();
                String id = newsList.get(adapterPos).getId();
                Intent detailsIntent = NewsDetailActivity.getInstance(context, id);
                context.startActivity(detailsIntent);
            });
        }

        private void bind(NewsModel model) {
            Log.d(TAG, "bind()");
            // Loading image
            GlideApp.with(context)
                    .load(model.getPhoto())
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(photo);

            // Setting title or hiding element
            if (!Utils.isEmpty(model.getName())) {
                // A name that Utils.isEmpty rejects hides the title; the VISIBLE branch restores a
                // title hidden by an earlier bind.
                title.setVisibility(View.VISIBLE);
                title.setText(model.getName());
            } else {
                title.setVisibility(View.GONE);
            }

            // The check reads getPublishDate, but the text shown comes from getPublishDateTime.
            // Without a publish date both are empty and the row is hidden.
            if (!"".equals(model.getPublishDate())) {
                Log.d(TAG, "getPublishDate NOT EMPTY");
                // Visibility is set again here because a recycled card may have had its date row
                // hidden for an earlier item.
                date.setVisibility(View.VISIBLE);
                date.setText(model.getPublishDateTime());
            } else {
                Log.d(TAG, "getPublishDate empty");
                date.setVisibility(View.GONE);
            }
        }
    }

}

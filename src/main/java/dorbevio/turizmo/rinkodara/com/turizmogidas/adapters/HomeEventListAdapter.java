/*
 * Shows upcoming events as home-screen cards with a photo, a name and a start date. Each card
 * hides its name or date when that value is missing. The click listener is set once per holder, in
 * the constructor, and looks up the event at the holder's current adapter position when tapped.
 * Because of this, a reused holder always opens the event it currently shows, and bind does not
 * have to set the listener again.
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
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomeEventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HomeEventListAdapter.class.getSimpleName();
    private Context context;
    private final List<EventModel> eventList;

    public HomeEventListAdapter(Context context, List<EventModel> eventList) {
        Log.d(TAG, "HomeEventListAdapter()");
        this.context = context;
        this.eventList = eventList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.home_event_card, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(eventList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list is read directly with no null check, so the constructor must receive a non-null
        // list.
        return eventList.size();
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
                // The position is read at click time, not when the holder was created, because a
                // holder is bound to different events as the list scrolls.
                int adapterPos = getAdapterPosition();
                String id = eventList.get(adapterPos).getId();
                // Only the event id is passed to the detail screen, which gets its data from that
                // id.
                Intent detailsIntent = EventDetailActivity.getInstance(context, id);
                context.startActivity(detailsIntent);
            });
        }

        private void bind(EventModel model) {
            Log.d(TAG, "bind()");
            // Loading image
            GlideApp.with(context)
                    .load(model.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(photo);

            // Setting title or hiding element
            if (!Utils.isEmpty(model.getName())) {
                // Visibility is set in both branches so a reused card does not keep the title
                // state of its previous event; a name that Utils.isEmpty rejects hides the title.
                title.setVisibility(View.VISIBLE);
                title.setText(model.getName());
            } else {
                title.setVisibility(View.GONE);
            }

            // When a start date exists, Utils.calendarToNiceDate formats the start calendar and
            // the date row is shown; otherwise the row is hidden, again set both ways for reused
            // cards.
            if (model.hasDateStart()) {

                Log.d(TAG, "getStartDate NOT EMPTY");
                String dateStr = Utils.calendarToNiceDate(context, model.getStartDateCalendar());
                date.setVisibility(View.VISIBLE);
                date.setText(dateStr);
            } else {
                Log.d(TAG, "getStartDate empty");
                date.setVisibility(View.GONE);
            }
        }
    }

}

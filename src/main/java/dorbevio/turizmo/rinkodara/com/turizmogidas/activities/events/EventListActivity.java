/*
 * Shows a loader, then fills a sectioned list from the grouped events that EventListViewModel
 * publishes. Each time the LiveData emits, the adapter is cleared and one DaySection is added per
 * map entry, in the map's iteration order. Every section builds its rows with ItemViewHolder and
 * reads the shared sectionParameters, so that field must be set before the observer first runs.
 * The empty label and the loader are updated at the end of each emission.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Lists the events under one header per day, days in date order. A tap opens the event's details.
 */
public class EventListActivity extends BaseActivity {
    private static final String TAG = EventListActivity.class.getSimpleName();

    private EventListViewModel viewModel;

    private SectionParameters sectionParameters;
    private SectionedRecyclerViewAdapter sectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.event_list_act);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.drawer_events);

        TextView emptyLabel = findViewById(R.id.noObjLabel);
        RecyclerView recyclerView = findViewById(R.id.event_list);
        // This must be assigned before the observer below can create a DaySection, because each
        // section's constructor reads this field.
        sectionParameters = SectionParameters.builder()
                .itemResourceId(R.layout.home_event_card)
                .headerResourceId(R.layout.event_list_header)
                .build();
        sectionAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionAdapter);

        // The loader stays up until the first grouped list arrives, and the observer removes it.
        SingleLoader loader = new SingleLoader();
        loader.display();

        // The model is scoped to this activity, so after a rotation the same instance comes back
        // with its loaded groups, and LiveData hands the last value to the new observer instead of
        // running a new query.
        viewModel = ViewModelProviders.of(this).get(EventListViewModel.class);
        viewModel.getEventGroups().observe(this, groups -> {
            Log.d(TAG, "getEventGroups(): " + groups.getTotalEventCount());
            // Sections are rebuilt from scratch on every emission; without this clear, a second
            // emission would append the same days again.
            sectionAdapter.removeAllSections();
            for (Map.Entry<Calendar, EventListModel> day : groups.getGroupMap().entrySet()) {
                sectionAdapter.addSection(new DaySection(day.getKey(), day.getValue().getList()));
            }
            // The adapter is told once, after all days are in, so the RecyclerView redraws the new
            // sections in one pass.
            sectionAdapter.notifyDataSetChanged();
            // The label shows only when the total over all days is 0; for example, two days
            // holding 2 and 1 events give 3, and the label stays hidden.
            emptyLabel.setVisibility(Utils.yesOrGone(groups.getTotalEventCount() == 0));
            loader.remove();
        });
    }

    /**
     * The events starting on one day, under a header naming the day.
     */
    private class DaySection extends StatelessSection {
        private final Calendar day;
        private final List<EventModel> events;

        private DaySection(Calendar day, List<EventModel> events) {
            // This reads the outer sectionParameters, so no section may be created before onCreate
            // has built it.
            super(sectionParameters);
            this.day = day;
            this.events = events;
        }

        @Override
        public int getContentItemsTotal() {
            return events.size();
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the header
            // needs no fields of its own.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * The cast requires the root view of the header layout to be a TextView.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            ((TextView) holder.itemView).setText(Utils.calendarToNiceDate(EventListActivity.this, day));
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Here position counts from the first item of this section, not of the whole list, so it
         * indexes events directly.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemViewHolder) holder).bind(events.get(position));
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView title;
        private TextView date;
        private EventModel event;

        private ItemViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            // The event field is read at click time, not captured here, because the same holder is
            // rebound to other events as the list scrolls.
            view.setOnClickListener(v -> startActivity(EventDetailActivity.getInstance(EventListActivity.this, event.getId())));
        }

        private void bind(EventModel model) {
            event = model;
            GlideApp.with(EventListActivity.this)
                    .load(model.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(photo);

            // An empty name hides the title instead of leaving a blank line; the text is set
            // either way, so a recycled row never keeps an older name.
            title.setVisibility(Utils.yesOrGone(!Utils.isEmpty(model.getName())));
            title.setText(model.getName());

            // Every event here has a start date: the list holds only events with one.
            date.setText(Utils.calendarToNiceDate(EventListActivity.this, model.getStartDateCalendar()));
        }
    }
}

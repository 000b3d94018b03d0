/*
 * Declares a news list screen holding a view model and a sectioned recycler adapter with its
 * parameters; it overrides no lifecycle methods, so its behaviour comes from BaseActivity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListViewModel;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class NewsListActivity extends BaseActivity {
    private static final String TAG = NewsListActivity.class.getSimpleName();

    private EventListViewModel viewModel;

    private SectionParameters sectionParameters;
    private SectionedRecyclerViewAdapter sectionAdapter;
}

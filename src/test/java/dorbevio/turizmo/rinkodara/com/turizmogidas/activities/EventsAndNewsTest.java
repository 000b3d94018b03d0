/*
 * Tests the event list, event detail and news detail screens against a Firestore seed that is
 * reloaded from SEED before each test. The screens fill their views asynchronously, so each test
 * first waits through TestServer.idleUntil until a view shows data, and then asserts.
 * LocaleHelper.setLocale is called before each screen is built and decides which translation of
 * the names and texts appears.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsAndNewsTest {

    /**
     * Written with single quotes to keep it readable; the replace turns them into JSON double
     * quotes, so no value can contain an apostrophe. e2 starts on 07-01, while e3 (09:00) and e1
     * (14:00) are both on 07-02. e3 is active only in lt, and news n1 has no end date.
     */
    private static final String SEED = ("{'cities': {'c1': {'name': {'lt': 'Molėtai', 'en': 'Moletai'}}},"
            + " 'places': {'p1': {'name': {'lt': 'Aikštė', 'en': 'Square'}, 'address': 'Vilniaus g. 1',"
            + "   'coordinates': {'$geo': [55.23, 25.42]}, 'cityRef': {'$ref': 'cities/c1'}}},"
            + " 'events': {"
            + "  'e1': {'name': {'lt': 'Koncertas', 'en': 'Concert'}, 'description': {'lt': 'Džiazas', 'en': 'Jazz'},"
            + "   'dateStart': {'$date': '2099-07-02T14:00:00Z'}, 'dateEnd': {'$date': '2099-07-02T16:00:00Z'},"
            + "   'placeRef': {'$ref': 'places/p1'}, 'orgName': 'Culture centre', 'orgPhone': '+37060000000',"
            + "   'activeLangs': ['lt', 'en']},"
            + "  'e2': {'name': {'lt': 'Mugė', 'en': 'Fair'}, 'dateStart': {'$date': '2099-07-01T10:00:00Z'}, 'activeLangs': ['lt', 'en']},"
            + "  'e3': {'name': {'lt': 'Žygis', 'en': 'Hike'}, 'dateStart': {'$date': '2099-07-02T09:00:00Z'}, 'activeLangs': ['lt']}},"
            + " 'news': {'n1': {'name': {'lt': 'Naujiena', 'en': 'News'}, 'text': {'lt': '<p>Tekstas</p>', 'en': '<p>New beach</p>'},"
            + "   'urlWeb': 'https://news.example/n1', 'dateStart': {'$date': '2099-06-30T12:00:00Z'}}}}").replace('\'', '"');

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Loaded before each test, so each test starts from the same data.
        FirebaseFirestore.loadSeed(new ByteArrayInputStream(SEED.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void eventListGroupsEventsByDayInDateOrder() {
        // The test uses lt because e3 has only lt among its active languages; in en the list would
        // have one row fewer.
        LocaleHelper.setLocale(context, "lt");
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class,
                new Intent(context, EventListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.event_list);
        // The adapter is empty until the query returns, so the test waits for at least one row.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 0);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is created and bound directly through the adapter instead of through
            // layout, so rows that are off screen are read too.
            RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().onBindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.title);
            // Day-header rows have no title view and are themselves a TextView, so their text is
            // read directly.
            rows.add(title == null ? ((TextView) holder.itemView).getText().toString() : title.getText().toString());
        }
        // Rows follow start time within each day: the 07-01 header and Mugė, then the 07-02 header
        // with Žygis (09:00) before Koncertas (14:00).
        assertEquals(List.of("2099-07-01", "Mugė", "2099-07-02", "Žygis", "Koncertas"), rows);
    }

    @Test
    public void eventDetailShowsItsDataAndOpensThePlace() {
        // The list test reads in lt: the models must follow the language the user has now.
        LocaleHelper.setLocale(context, "en");
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class,
                EventDetailActivity.getInstance(context, "e1")).setup().get();
        TestServer.idleUntil(() -> text(activity, R.id.name).equals("Concert"));

        assertEquals("Jazz", text(activity, R.id.description));
        // Only the date prefix is checked; the full text includes times and the end date.
        assertTrue(text(activity, R.id.date_start_end).startsWith("2099-07-0"));
        assertEquals("Square", text(activity, R.id.place_name));
        // The street comes from the place p1 and the city name from the city that place refers to,
        // joined with a comma.
        assertEquals("Vilniaus g. 1, Moletai", text(activity, R.id.place_address));
        assertEquals("Culture centre", text(activity, R.id.org_name));
        activity.findViewById(R.id.place_block).performClick();
        // Tapping the place opens a geo URI that holds the place's coordinates and its address
        // URL-encoded as the query, with each space written as %20.
        assertEquals("geo:55.23,25.42?q=Vilniaus%20g.%201",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsDetailShowsItsTextAndDateAndSharesItsUrl() {
        LocaleHelper.setLocale(context, "en");
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.getInstance(context, "n1")).setup().get();
        TestServer.idleUntil(() -> text(activity, R.id.name).equals("News"));

        // trim() is needed because the HTML paragraph, once rendered, keeps whitespace at the end.
        assertEquals("New beach", text(activity, R.id.description).trim());
        // n1 has no end date, so the field shows only the start date.
        assertEquals("2099-06-30", text(activity, R.id.date_start_end));
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser, and the URL is in the text extra of the intent that the
        // chooser wraps.
        assertEquals("https://news.example/n1",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingNewsClosesWithNotFoundMessage() {
        LocaleHelper.setLocale(context, "en");
        // n9 is not in the seed, so the lookup finds no document.
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.getInstance(context, "n9"));
        // Home's news cards start this screen, so it is not the task's root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity activity = controller.setup().get();
        // The screen finishes once the lookup comes back empty.
        TestServer.idleUntil(activity::isFinishing);

        assertEquals(context.getString(R.string.error_object_not_found), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int viewId) {
        // Expects the view to be a TextView and fails with a ClassCastException if it is not.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}

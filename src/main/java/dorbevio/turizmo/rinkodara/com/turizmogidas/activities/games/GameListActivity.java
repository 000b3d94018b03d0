/*
 * Shows the games of one city as a horizontal carousel. onCreate reads city_id from the starting
 * intent, loads the city and its filtered games, and hands them to an inner adapter that creates
 * one GameItemFragment per game. The same adapter listens to page scrolls, enlarging the page
 * moving toward the center and shrinking the one leaving it; it finds the live page views through
 * the fragment manager by tag. If the city has no games an empty-list label is shown, and if the
 * city fails to load the activity closes with an error toast.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CarouselLinearLayout;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends BaseActivity {
    private static final String TAG = "gameListActivity()";
    public ViewPager pagerView;

    /**
     * This is the index of the page shown first and drawn at the big scale; as an unassigned
     * static int it is 0 unless set elsewhere.
     */
    public static int FIRST_PAGE;

    ArrayList<GameModel> gameList;
    GameListModel gameListManager;
    private SQLiteDatabase db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.game_list);

        pagerView = findViewById(R.id.myviewpager);

        TextView infoLabel = findViewById(R.id.noEntriesLabel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The value is -1 when the intent carries no city_id.
        int cityId = getIntent().getIntExtra("city_id", -1);
        Log.d(TAG, "cityId from intent: " + cityId);

        CityModel city = new CityModel(cityId);
        if (city.loadData()) {
            Log.d(TAG, "city ID: " + city.getCityID());
            Log.d(TAG, "city name: " + city.getName());
            setTitle(city.getName());

            gameListManager = GameListModel.getGeneralModel();
            gameList = gameListManager.getFiltered(cityId);

            if (gameList.size() > 0) {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // The margin is a fifth of the screen width, computed in integer steps: 1080 px
                // gives (1080/10)*2 = 216.
                int pageMargin = ((displayMetrics.widthPixels / 10) * 2);

                // A negative margin makes neighboring pages overlap the current one, so their
                // edges show around it.
                pagerView.setPageMargin(-pageMargin);

                FragmentManager fm = getSupportFragmentManager();

                GameListPagerAdapter gameListPagerAdapter =
                        new GameListPagerAdapter(fm);

                // The list must be set before setAdapter, because getCount dereferences dataList
                // and the pager asks for the count once the adapter is attached.
                gameListPagerAdapter.setGameData(gameList);


                Log.d("GameCount", "" + gameList.size());
                pagerView.setAdapter(gameListPagerAdapter);
                gameListPagerAdapter.notifyDataSetChanged();

                // The adapter doubles as the scroll listener that drives the carousel scaling.
                pagerView.addOnPageChangeListener(gameListPagerAdapter);
                pagerView.setCurrentItem(FIRST_PAGE);
                // Up to three pages on each side are kept alive, so the neighbor views that
                // onPageScrolled rescales still exist.
                pagerView.setOffscreenPageLimit(3);
            } else {
                // NO entries available
                infoLabel.setVisibility(View.VISIBLE);
                pagerView.setVisibility(View.GONE);
            }

            FAnalytics.logOpenList(this, "Games");
        } else {
            Toast.makeText(this, R.string.error_error, Toast.LENGTH_SHORT).show();
            // The screen is left because nothing can be shown without the city.
            onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Supplies GameItemFragment pages from dataList. As the page-change listener, it interpolates
     * each page's scale between SMALL_SCALE and BIG_SCALE during swipes.
     */
    private class GameListPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private static final float BIG_SCALE = 1.8f;
        private static final float SMALL_SCALE = 1.5f;
        /**
         * This is 0.3, the amount a page grows or shrinks over one full swipe.
         */
        private static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

        private List<GameModel> dataList;
        private float scale;
        /**
         * The manager is kept so getRootView can look up the pager's live fragments.
         */
        private FragmentManager fm;

        private GameListPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        private void setGameData(List<GameModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public Fragment getItem(int position) {

            try {
                // Only the first page starts large; the others start small and grow while they are
                // scrolled in.
                if (position == FIRST_PAGE) {
                    scale = BIG_SCALE;
                } else {
                    scale = SMALL_SCALE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each call creates a new fragment. FragmentPagerAdapter reuses one it has already
            // added under the same tag instead of calling this again.
            return GameItemFragment.newInstance(getApplicationContext(), dataList, scale, dataList.get(position));
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(TAG, "onPageScrolled()");
            // positionOffset is the fraction of the swipe from page position to position + 1.
            if (positionOffset >= 0f && positionOffset <= 1f) {

                try {
                    CarouselLinearLayout cur = getRootView(position);
                    CarouselLinearLayout next = getRootView(position + 1);

                    if (cur != null) {
                        // The left page shrinks linearly: at offset 0.5 it is 1.8 − 0.3×0.5 =
                        // 1.65.
                        cur.setScaleBoth(
                                -(DIFF_SCALE) * positionOffset + BIG_SCALE);
                    }

                    if (next != null) {
                        // The right page grows to match: at offset 0.5 it is 1.5 + 0.15 = 1.65, so
                        // the two meet halfway.
                        next.setScaleBoth(
                                (DIFF_SCALE) * positionOffset + SMALL_SCALE);
                    }

                } catch (Exception e) {
                    // Any failure, such as a page view that is not a CarouselLinearLayout, skips
                    // the rescale for this scroll event only.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Returns null when no fragment exists at that position or its view is not yet created, as
         * happens past the last page.
         */
        private CarouselLinearLayout getRootView(int position) {

            Fragment fragment = fm.findFragmentByTag(getFragmentTag(position));

            if (fragment == null) return null;
            if (fragment.getView() == null) return null;

            return (CarouselLinearLayout) fragment.getView();

        }

        private String getFragmentTag(int position) {
            // This matches the tag format FragmentPagerAdapter gives the fragments it adds, so
            // findFragmentByTag returns the page at that position.
            return "android:switcher:" + pagerView.getId() + ":" + position;
        }
    }
}

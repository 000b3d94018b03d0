/*
 * Saves a POI list in which each POI has two photos, one 360 photo and one video, then builds a
 * GalleryRecyclerViewAdapter from POI 101's media lists inside a bare Host activity. tap() lays
 * out that gallery, clicks one view of one item, checks which screen the click started, and builds
 * that screen. The tests cover paging in the slider, loading a panorama, offline behaviour,
 * looping and pausing in ExoPlayer, missing media rows and the downloader's wake lock. Each test
 * gets a new TestServer in setUp and shuts it down in tearDown.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.MediaTestData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.FileDataModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.GalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A POI's photo, 360 photo and video galleries as the POI detail builds them, and the screens
 * their taps open.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    /**
     * A minimal BaseActivity whose whole content is one RecyclerView. It gives the adapter an
     * activity that can start the screens the taps open.
     */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new RecyclerView(this));
        }
    }

    private TestServer server;
    private PoiModel2 poi;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // String.replace changes every match, so both POIs in the list get the same media; only
        // POI 101 is read afterwards.
        MediaTestData.save(server, BaseRequest.FUNCTION_GET_POI_LIST, TestServer.POIS.replace(
                "\"photo_urls\":[],\"photo360_urls\":[],\"video_urls\":[]",
                "\"photo_urls\":[\"" + MediaTestData.url("pier.jpg") + "\",\"" + MediaTestData.url("boats.jpg") + "\"],"
                        + "\"photo360_urls\":[\"" + MediaTestData.url("lake360.jpg") + "\"],"
                        + "\"video_urls\":[\"" + MediaTestData.url("walk.mp4") + "\"]"));
        poi = new PoiModel2(101);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Shows the gallery as the POI detail does, taps a view of one item and opens what it starts. */
    private <T extends Activity> T tap(List<MediaModel> media, boolean openSlider, int position, int viewId, Class<T> screen) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The RecyclerView that Host sets as its content is the first child of the content frame.
        RecyclerView gallery = (RecyclerView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // Without a layout manager no items are laid out, and findViewHolderForAdapterPosition
        // would return null.
        gallery.setLayoutManager(new LinearLayoutManager(host, RecyclerView.HORIZONTAL, false));
        gallery.setAdapter(new GalleryRecyclerViewAdapter(media, host, openSlider));
        // Lets the pending layout pass run so that view holders exist for the visible positions.
        shadowOf(Looper.getMainLooper()).idle();
        // The position must be laid out; a holder that was never laid out gives null here, and the
        // click throws.
        gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        // The test checks the started intent's target before building the screen, so a wrong
        // destination fails with a clear message.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void sliderOpensOnTheTappedPhotoAndPages() {
        // Tapping the second photo with openSlider on opens the slider on index 1.
        MediaSliderActivity slider = tap(poi.getPhotoMediaList(), true, 1, R.id.galleryImg, MediaSliderActivity.class);
        ViewPager pager = slider.findViewById(R.id.image_slider);
        assertEquals(1, pager.getCurrentItem());
        // The left arrow is shown because index 1 has a page before it.
        assertEquals(View.VISIBLE, slider.findViewById(R.id.slideLeft).getVisibility());

        slider.findViewById(R.id.slideRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The right arrow is hidden on index 2, so that index is the last page.
        assertEquals(View.GONE, slider.findViewById(R.id.slideRight).getVisibility());
    }

    @Test
    public void photo360LoadsIntoThePanorama() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small PNG that decodes, sent as the body of the media reply.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Media requests carry no function.
        server.answer(null, new MockResponse().setBody(new Buffer().write(png.toByteArray())));

        MediaSliderActivity slider = tap(poi.getPhotoMediaList(), true, 0, R.id.button360, MediaSliderActivity.class);
        VrPanoramaView panorama = slider.findViewById(R.id.vrPanoramaView);
        // The panorama counts as loaded when its background has become a BitmapDrawable.
        TestServer.idleUntil(() -> panorama.getBackground() instanceof BitmapDrawable);
        // Tapping the 360 button of item 0 leaves the pager on index 0.
        assertEquals(0, ((ViewPager) slider.findViewById(R.id.image_slider)).getCurrentItem());
    }

    @Test
    public void photo360OfflineOffersARetryWithNoErrorToast() {
        ConnectivityManager network = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(network).setActiveNetworkInfo(null);

        MediaSliderActivity slider = tap(poi.getPhotoMediaList(), true, 0, R.id.button360, MediaSliderActivity.class);
        // Waits until the dialog with this tag has been added.
        TestServer.idleUntil(() -> slider.getFragmentManager().findFragmentByTag("NoInternetDialog") != null);
        // An extra idle lets any toast posted after the dialog appear before the test checks that
        // there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void videoScreenPlaysThePoiVideoInALoop() {
        // Gives the video URL a duration of 20000 ms.
        ShadowMediaMetadataRetriever.addMetadata(MediaTestData.url("walk.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        TestVideoActivityExo screen = tap(poi.getVideoMediaList(), false, 0, R.id.galleryImg, TestVideoActivityExo.class);
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // After 25 s on a 20 s video that loops, the position is 25000 − 20000 = 5000 ms, within
        // 50 ms.
        assertEquals(5000, player.getCurrentPosition(), 50);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    @Test
    public void videoPausesOutOfSightAndPlaysOnOnReturn() {
        ShadowMediaMetadataRetriever.addMetadata(MediaTestData.url("walk.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // Opened directly with the media id of POI 101's first video instead of through a gallery
        // tap.
        ActivityController<TestVideoActivityExo> screen = Robolectric.buildActivity(TestVideoActivityExo.class,
                TestVideoActivityExo.newInstance(App.getAppContext(), poi.getVideoMediaList().get(0).getMediaId())).setup();
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) screen.get().findViewById(R.id.player_view)).getPlayer();
        // Lets 3 s of playback run before the screen leaves the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(player.getPlayWhenReady());
        // While stopped, 5 s pass but the position stays at 3000 ms and playWhenReady is false.
        assertEquals(3000, player.getCurrentPosition(), 50);

        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After resuming, 2 more seconds give 3000 + 2000 = 5000 ms.
        assertEquals(5000, player.getCurrentPosition(), 50);
    }

    /** A media id with no row (e.g. removed since) has no Uri, and asking for it does not throw. */
    @Test
    public void mediaWithNoRowHasNoUri() {
        // Media id 999 matches no saved row.
        assertNull(new MediaModel(999).getUri());
    }

    @Test
    public void cancelledFileDownloadReleasesItsWakeLock() {
        FileDataModel file = new FileDataModel();
        file.setSourceURL(MediaTestData.url("pier.jpg"));
        file.setFileName("pier.jpg");
        FileDownloader download = new FileDownloader(null);
        download.execute(file);
        // cancel(false) does not interrupt work already running; it only marks the task cancelled,
        // and the test then waits for the FINISHED status.
        download.cancel(false);
        TestServer.idleUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        // The latest wake lock must no longer be held after the cancelled download finishes.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void videoViewScreenBacksOutOfAMissingVideo() {
        // Id 999 has no video row.
        ActivityController<TestVideoActivity> screen = Robolectric.buildActivity(TestVideoActivity.class,
                TestVideoActivity.newInstance(App.getAppContext(), 999));
        shadowOf(screen.get()).setIsTaskRoot(false);
        screen.setup();
        // The screen has already finished during setup, with no looper idle in between.
        assertTrue(screen.get().isFinishing());
        assertEquals(App.getAppContext().getString(R.string.error_object_not_found), ShadowToast.getTextOfLatestToast());
    }
}

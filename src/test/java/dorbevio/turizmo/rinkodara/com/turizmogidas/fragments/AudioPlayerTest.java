/*
 * Drives the audio player fragment under Robolectric inside Host, a bare BaseActivity holding only
 * the audio_player_frame. setUp gives routes 1 and 2 an audio_file_url each and fakes their
 * durations through ShadowMediaMetadataRetriever, so nothing is decoded and the position moves
 * only as the tests advance the main looper's clock. Each test opens a player with
 * loadAudioPlayer, works it through the play/pause image and the seek bar listener, and checks the
 * time label, seek bar and drawable.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.MediaTestData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio player that the route and POI details put into their audio_player_frame, over the
 * bound AudioService (Robolectric binds the real service, as Android does).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.audio_player_frame);
            setContentView(frame);
        }
    }

    private TestServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Set before the host activity is built below and cleared in tearDown, so later test
        // classes don't inherit it.
        System.setProperty("robolectric.bindRealServices", "true");
        server = TestServer.start();
        String lake = MediaTestData.url("lake.mp3"), hill = MediaTestData.url("hill.mp3");
        // These 60000 ms and 30000 ms give the "01:00" and "00:30" totals in the labels below.
        ShadowMediaMetadataRetriever.addMetadata(lake, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaMetadataRetriever.addMetadata(hill, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        // Each replace puts audio_file_url right after a route id; the trailing comma keeps
        // "route_id":1, from matching an id such as 10.
        MediaTestData.save(server, BaseRequest.FUNCTION_GET_ROUTE_LIST, TestServer.ROUTES
                .replace("\"route_id\":1,", "\"route_id\":1,\"audio_file_url\":\"" + lake + "\",")
                .replace("\"route_id\":2,", "\"route_id\":2,\"audio_file_url\":\"" + hill + "\","));
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("robolectric.bindRealServices");
    }

    private void openRouteAudio(int routeId) {
        host.loadAudioPlayer(new RouteModel(routeId).getAudioMedia().getMediaId(), false);
        // Runs the queued main-looper work, the fragment transaction and service connection among
        // it, so the player shows 00:00 on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(Duration duration) {
        // Advances the Robolectric clock that the player's position follows, running any task due
        // by then, the end of the track included.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String timeLabel() {
        return ((TextView) host.findViewById(R.id.time_progress)).getText().toString();
    }

    private int icon() {
        ImageView playPause = host.findViewById(R.id.play_pause_img);
        return shadowOf(playPause.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routeAudioPlaysPausesSeeksAndRewindsAtTheEnd() {
        openRouteAudio(1);
        SeekBar seekBar = host.findViewById(R.id.audio_player);
        assertEquals("00:00 / 01:00", timeLabel());
        assertEquals(60000, seekBar.getMax());

        host.findViewById(R.id.play_pause_img).performClick();
        // 10.5 s of play shows as 00:10, whole seconds only; the bar is checked to within 200 ms.
        play(Duration.ofMillis(10500));
        assertEquals(R.drawable.pause_circle, icon());
        assertEquals("00:10 / 01:00", timeLabel());
        assertEquals(10500, seekBar.getProgress(), 200);

        host.findViewById(R.id.play_pause_img).performClick();
        play(Duration.ofSeconds(5));
        assertEquals(R.drawable.play_circle, icon());
        assertEquals("00:10 / 01:00", timeLabel());

        seekBar.setProgress(45000);
        // The seek is delivered as a finger lifting off the bar; 45 s plus 5.5 s of play gives
        // 00:50.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.findViewById(R.id.play_pause_img).performClick();
        play(Duration.ofMillis(5500));
        assertEquals("00:50 / 01:00", timeLabel());

        // From 50.5 s, 15 s more passes the 60 s end, so the track stops there: play icon back,
        // label and bar rewound to 0.
        play(Duration.ofSeconds(15));
        assertEquals(R.drawable.play_circle, icon());
        assertEquals("00:00 / 01:00", timeLabel());
        assertEquals(0, seekBar.getProgress());
    }

    /** A tap on play and a released seek bar before the service connects do nothing; the player then opens as usual. */
    @Test
    public void playAndSeekBeforeTheServiceConnectsAreIgnored() {
        host.loadAudioPlayer(new RouteModel(1).getAudioMedia().getMediaId(), false);
        // Creates the player's views but leaves the looper unidled, so the service has not
        // connected when the click and seek arrive.
        host.getSupportFragmentManager().executePendingTransactions();
        SeekBar seekBar = host.findViewById(R.id.audio_player);
        host.findViewById(R.id.play_pause_img).performClick();
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play_circle, icon());
        assertEquals("00:00 / 01:00", timeLabel());
    }

    /** Two players opened in one turn (e.g. a POI detail and its map card): the first is replaced before it connects. */
    @Test
    public void playerOpenedRightAfterAnotherPlaysItsOwnFile() {
        // Left unidled, so this player is still unconnected when route 2's opens; the 00:30 total
        // is hill.mp3's 30000 ms.
        host.loadAudioPlayer(new RouteModel(1).getAudioMedia().getMediaId(), false);
        openRouteAudio(2);
        assertEquals("00:00 / 00:30", timeLabel());
    }
}

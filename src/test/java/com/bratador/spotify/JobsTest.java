/*
 * Drives the app end to end under Robolectric against a stubbed Web API started from a JSON data
 * file. Each test signs in through Device, taps views of MainActivity and its bottom bar, and
 * waits with Device.await until the asynchronous loads reach the screen. The weights on Track are
 * static and the stub server is shared by the helpers, so each test resets the weights and starts
 * a fresh server before it runs, and stops the current server after. Helpers open a playlist and
 * wait for its audio features, read the rows of the shared RecyclerView as "|"-joined strings, and
 * read the app's "SPOTIFY" preferences.
 */
package com.bratador.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratador.spotify.Connectors.TrackService;
import com.bratador.spotify.Model.Track;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.SignInPage;
import stubs.WebApiStub;

/** One test for each thing the app does, through the app as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // every row on screen
public class JobsTest {

    /**
     * Server for the current test; restart replaces it mid-test, so stopStandIns stops whichever
     * one is current.
     */
    private WebApiStub api;
    /**
     * Activity the helpers read; openPlaylist signs in when it is still null, and tests reassign
     * it after a restart or a rebuild.
     */
    private MainActivity main;

    @Before
    public void startStandIns() throws Exception {
        // These static fields outlive a test and settingsWeightTheOrder changes them, so each test
        // starts from 50 % and both switches on.
        Track.trackEnergyPercentage = Track.valencePercentage = Track.danceabilityPercentage = 50;
        Track.BPMIndex = Track.LoudnessIndex = 1;
        api = Device.start("stubs/webapi.json");
    }

    @After
    public void stopStandIns() {
        api.stop();
    }

    @Test
    public void signIn() {
        // Declining on the sign-in page must start no activity and store no token.
        Device.signIn(new SignInPage(api)::decline);
        assertNull(Device.nextStartedActivity());
        assertFalse(preferences().contains("token"));

        main = Device.signIn(api).get();
        assertEquals("Lucía Bratador", text(main.findViewById(R.id.username)));
        assertFalse(preferences().getString("token", "").isEmpty());
        assertTrue(preferences().contains("timeWhenTokenGranted"));
        assertEquals("Lucía Bratador", preferences().getString("display_name", null));
        assertEquals("lucia.bratador", preferences().getString("userid", null));
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).getMenu();
        // The bottom bar holds exactly these three tabs, in this order.
        assertEquals(Arrays.asList(R.id.playlists, R.id.tracks, R.id.settings),
                Arrays.asList(tabs.getItem(0).getItemId(), tabs.getItem(1).getItemId(), tabs.getItem(2).getItemId()));
    }

    @Test
    public void tokenExpires30MinutesAfterItsGrant() {
        ActivityController<MainActivity> controller = Device.signIn(api);
        // 29 minutes after the grant, resuming keeps the activity; one more minute, 30 in all,
        // starts LoginActivity and finishes this one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        // Pausing and resuming runs the token check again against the advanced clock.
        controller.pause().resume();
        assertNull(Device.nextStartedActivity());
        assertFalse(controller.get().isFinishing());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        controller.pause().resume();
        assertEquals(LoginActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playlistsTab() throws Exception {
        main = Device.signIn(api).get();
        // Each expected row is name, owner and track count joined by "|", in the order the data
        // file lists them.
        assertRows(Arrays.asList("Road Trip|Lucía Bratador|4 tracks", "Calm Evenings|Lucía Bratador|3 tracks",
                "Friends' Mix|marco.ruiz|3 tracks"), R.id.list_item_text, R.id.playlist_owner, R.id.tracks_count);

        // Empty track and playlist lists must show the empty_list message instead of rows.
        restart("[]", "[]");
        main = Device.signIn(api).get();
        TextView emptyList = main.findViewById(R.id.empty_list);
        Device.await(() -> emptyList.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_list), text(emptyList));
    }

    @Test
    public void openPlaylist() {
        openPlaylist(0);
        assertEquals("Road Trip", text(main.findViewById(R.id.title)));
        assertEquals("By: Lucía Bratador", text(main.findViewById(R.id.playlistOwner)));
        assertEquals(Arrays.asList("Slow Tide|Mar Adentro  ·  Orilla", "Morning Run|Los Rápidos  ·  Pulse",
                "Night Drive|Neón  ·  Ruta", "Plaza Dance|Cumbia Norte  ·  Fiesta"),
                rows(R.id.list_item_text, R.id.list_item_artist_text));

        openPlaylist(1); // its removed track is left out
        assertRows(Arrays.asList("Quiet Room", "Slow Tide"), R.id.list_item_text);

        // the tracks and settings tabs before the playlists have come (the token is refused: they never do)
        preferences().edit().putString("token", "refused").commit();
        // With a refused token the playlists never arrive; switching to tracks and then settings
        // before they come must still leave the empty message visible.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.tracks);
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.settings);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list).getVisibility());
    }

    @Test
    public void playPreview() {
        ActivityController<MainActivity> controller = Device.signIn(api);
        main = controller.get();
        openPlaylist(0);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        TracksAdapter adapter = (TracksAdapter) list.getAdapter();
        // Marking the data changed leaves the list waiting for a layout, which the next tap runs
        // ahead of.
        adapter.notifyDataSetChanged();
        list.getChildAt(0).performClick(); // before the layout that the change waits for: no track
        assertNull(adapter.mediaPlayer);
        // Waits for the pending layout so the rows are bound again before the real tap.
        Device.await(() -> !list.isLayoutRequested());

        View row = list.getChildAt(0);
        row.performClick();
        assertFalse(adapter.mediaPlayer.isPlaying()); // the tap returns while the preview is prepared
        Device.await(() -> adapter.mediaPlayer.isPlaying());
        // While the preview plays, the row's button shows the pause icon.
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(
                ((ImageView) row.findViewById(R.id.play_preview)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, MainActivity.progressBar.getVisibility());
        // Acts as a user drag of the shared progress bar to 12000 ms; the player must seek to at
        // least that position.
        shadowOf(MainActivity.progressBar).getOnSeekBarChangeListener().onProgressChanged(MainActivity.progressBar, 12000, true);
        Device.await(() -> adapter.mediaPlayer.getCurrentPosition() >= 12000);

        // A second tap on the playing row stops it and clears its icon.
        row.performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        assertNull(((ImageView) row.findViewById(R.id.play_preview)).getDrawable());

        // The third row's track has no preview, so a toast is shown and no player is kept.
        list.getChildAt(2).performClick();
        assertEquals("Preview not available.", ShadowToast.getTextOfLatestToast());
        assertNull(adapter.mediaPlayer);

        // Pausing while a preview plays drops the player; the bar stays visible, and a later drag
        // must not fail for want of a player.
        list.getChildAt(0).performClick();
        controller.pause().resume();
        assertNull(adapter.mediaPlayer);
        assertEquals(View.VISIBLE, MainActivity.progressBar.getVisibility()); // a drag on it seeks nothing
        shadowOf(MainActivity.progressBar).getOnSeekBarChangeListener().onProgressChanged(MainActivity.progressBar, 5000, true);

        // Moving to the next playlist also drops a playing preview.
        list.getChildAt(0).performClick();
        main.findViewById(R.id.next_playlist).performClick();
        assertNull(adapter.mediaPlayer);
    }

    @Test
    public void reorderByMood() {
        openPlaylist(2);
        // The third playlist belongs to another user, so the reorder is refused and its order on
        // the server stays as it was.
        main.findViewById(R.id.energy_button).performClick();
        assertEquals(main.getString(R.string.wrong_owner), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("t3", "t5", "t1"), api.order("p3"));

        openPlaylist(0);
        main.findViewById(R.id.energy_button).performClick();
        assertEquals(main.getString(R.string.succes_ordered), ShadowToast.getTextOfLatestToast());
        // The new order shows at once and is then written to the server as p1's track order.
        assertRows(Arrays.asList("Slow Tide", "Night Drive", "Plaza Dance", "Morning Run"), R.id.list_item_text);
        Device.await(() -> api.order("p1").equals(Arrays.asList("t2", "t4", "t3", "t1")));

        // while another playlist's tracks are on their way, the order button takes no tap
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.playlists);
        // Opening the second playlist while its tracks load must leave the order button
        // unclickable.
        RecyclerView list = main.findViewById(R.id.recyclerview);
        Device.await(() -> list.getChildCount() == 3);
        list.getChildAt(1).findViewById(R.id.card_playlist).performClick();
        assertFalse(main.findViewById(R.id.energy_button).isClickable());
    }

    @Test
    public void reorderRefusesOver99TracksAndAnotherOwnerFirst() throws Exception {
        // Builds 100 tracks t0 to t99 with equal features and tempos falling from 200 to 101, plus
        // the list of their ids for both playlists.
        StringBuilder tracks = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            tracks.append(i == 0 ? "" : ",").append("{\"id\": \"t").append(i).append("\", \"name\": \"Track ").append(i)
                    .append("\", \"artists\": [{\"name\": \"A\"}], \"album\": {\"name\": \"B\"}, \"preview_url\": null, ")
                    .append("\"energy\": 0.5, \"valence\": 0.5, \"danceability\": 0.5, \"tempo\": ").append(200 - i).append(", \"loudness\": -5}");
            ids.append(i == 0 ? "" : ",").append("\"t").append(i).append("\"");
        }
        // The user is "u", so "mine" is the user's own playlist and "theirs" belongs to "o"; both
        // hold all 100 tracks.
        restart("[" + tracks + "]", "[{\"id\": \"mine\", \"name\": \"Mine\", \"owner\": \"u\", \"image\": \"/p.png\", \"tracks\": [" + ids
                + "]}, {\"id\": \"theirs\", \"name\": \"Theirs\", \"owner\": \"o\", \"image\": \"/p.png\", \"tracks\": [" + ids + "]}]");
        // Server order before any reorder, kept to show that neither refusal changes it.
        List<String> order = api.order("mine");

        openPlaylist(0);
        main.findViewById(R.id.energy_button).performClick();
        // 100 tracks is over the limit, so nothing moves: Track 0, whose tempo 200 would sort it
        // last, stays first.
        assertEquals(main.getString(R.string.many_tracks), ShadowToast.getTextOfLatestToast());
        assertEquals("Track 0", text(((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.list_item_text)));

        openPlaylist(1);
        main.findViewById(R.id.energy_button).performClick();
        // The owner check comes before the count: this playlist also holds 100 tracks, yet the
        // message is wrong_owner.
        assertEquals(main.getString(R.string.wrong_owner), ShadowToast.getTextOfLatestToast());
        assertEquals(order, api.order("mine"));
    }

    @Test
    public void nextAndPreviousWrapAround() {
        openPlaylist(0);
        // Previous from the first playlist wraps around to the last.
        main.findViewById(R.id.previous_playlist).performClick();
        assertEquals("Friends' Mix", text(main.findViewById(R.id.title)));
        assertRows(Arrays.asList("Plaza Dance", "Quiet Room", "Morning Run"), R.id.list_item_text);

        // Waits for the last playlist's features so that nothing is still loading when next is
        // tapped.
        Device.await(() -> featuresLoaded());
        // Next from the last playlist wraps around to the first.
        main.findViewById(R.id.next_playlist).performClick();
        assertEquals("Road Trip", text(main.findViewById(R.id.title)));
        assertRows(Arrays.asList("Slow Tide", "Morning Run", "Night Drive", "Plaza Dance"), R.id.list_item_text);

        // next while the first playlist's tracks are still on their way
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a fresh activity, next tapped while the first playlist's tracks are still loading
        // must still move on to the second.
        RecyclerView list = main.findViewById(R.id.recyclerview);
        Device.await(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.card_playlist).performClick();
        main.findViewById(R.id.next_playlist).performClick();
        assertEquals("Calm Evenings", text(main.findViewById(R.id.title)));
    }

    @Test
    public void settingsWeightTheOrder() {
        ActivityController<MainActivity> controller = Device.signIn(api);
        main = controller.get();
        // Waits for the three playlist rows before leaving for settings.
        await(R.id.list_item_text, 3);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_bar);
        tabs.setSelectedItemId(R.id.settings);
        SeekBar energy = main.findViewById(R.id.energySeekbar);
        // Energy and danceability at 0 %, valence at 100 % and both switches off leave valence
        // alone in the index.
        energy.setProgress(0);
        ((SeekBar) main.findViewById(R.id.valenceSeekbar)).setProgress(100);
        ((SeekBar) main.findViewById(R.id.danceabilitySeekbar)).setProgress(0);
        ((SwitchMaterial) main.findViewById(R.id.switchBPM)).setChecked(false);
        ((SwitchMaterial) main.findViewById(R.id.SwitchLoudness)).setChecked(false);
        // The tracks tab shows the first playlist, which the reorder then sorts by valence alone.
        tabs.setSelectedItemId(R.id.tracks);
        await(R.id.list_item_text, 4);
        Device.await(() -> featuresLoaded());
        main.findViewById(R.id.energy_button).performClick();
        assertRows(Arrays.asList("Slow Tide", "Night Drive", "Morning Run", "Plaza Dance"), R.id.list_item_text);

        tabs.setSelectedItemId(R.id.settings);
        energy.setProgress(80);
        // Clearing the static field while paused checks that resume takes the weight back from the
        // saved TrackEnergyPercentage preference, not from the field.
        controller.pause();
        Track.trackEnergyPercentage = 0;
        controller.resume();
        assertEquals(80, energy.getProgress());
        assertEquals(80, preferences().getInt("TrackEnergyPercentage", -1));

        // The default button resets all five weights, the switches and the seek bars.
        main.findViewById(R.id.default_values).performClick();
        assertEquals(Arrays.asList(50, 50, 50, 1, 1), Arrays.asList(Track.trackEnergyPercentage,
                Track.valencePercentage, Track.danceabilityPercentage, Track.BPMIndex, Track.LoudnessIndex));
        assertTrue(((SwitchMaterial) main.findViewById(R.id.switchBPM)).isChecked());
        assertEquals(50, energy.getProgress());
    }

    @Test
    public void swipeToRefreshReloadsTheTracks() throws Exception {
        openPlaylist(0);
        ArrayList<String> uris = new ArrayList<>(Arrays.asList("spotify:track:t3", "spotify:track:t1"));
        // Writes a two-track order for p1 straight to the server; the screen still shows four
        // tracks until it is refreshed.
        new TrackService(main).orderTrack("p1", uris);
        Device.await(() -> api.order("p1").size() == 2);

        // the pull itself: Robolectric does not run the spinner's animation that ends in the listener
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // mListener is SwipeRefreshLayout's private field that holds the listener the app set;
        // calling it does what the end of a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the reload, only the two tracks remain, in the new order.
        assertRows(Arrays.asList("Plaza Dance", "Morning Run"), R.id.list_item_text);
    }

    /** Opens the playlist at the position from the playlists tab; returns when its features have come. */
    private void openPlaylist(int position) {
        // Signs in only on the first call, so later calls stay in the same activity.
        if (main == null) {
            main = Device.signIn(api).get();
        }
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.playlists);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The playlists must be shown by MyListAdapter and bound far enough to hold the row, e.g.
        // three rows for position 2.
        Device.await(() -> list.getAdapter() instanceof MyListAdapter && list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.card_playlist).performClick();
        // Done only when the same RecyclerView has switched to TracksAdapter, is visible, has
        // rows, and every track has its features.
        Device.await(() -> list.getAdapter() instanceof TracksAdapter && list.getVisibility() == View.VISIBLE
                && list.getChildCount() > 0 && featuresLoaded());
    }

    /** Restarts the Web API stand-in on a data file of the user "u" with these tracks and playlists. */
    private void restart(String tracks, String playlists) throws Exception {
        api.stop();
        // The file names the user "u", so a playlist owned by "u" counts as the user's own.
        Path data = Files.createTempFile("webapi", ".json");
        Files.writeString(data, "{\"user\": {\"id\": \"u\", \"display_name\": \"U\"}, \"tracks\": " + tracks
                + ", \"playlists\": " + playlists + "}");
        api = Device.start(data.toString());
    }

    private void assertRows(List<String> expected, int... ids) {
        // Waits for the row count first, since rows fill in asynchronously; the equality check
        // then reports any text difference.
        Device.await(() -> rows(ids).size() == expected.size());
        assertEquals(expected, rows(ids));
    }

    private void await(int textId, int rows) {
        Device.await(() -> rows(textId).size() == rows);
    }

    /** The rows on screen, each the texts of the given views joined by "|". */
    private List<String> rows(int... ids) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        // A hidden list counts as empty, even if stale children remain in it.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Each text after the first is preceded by "|", so two ids give "name|artist".
                row.append(row.length() == 0 ? "" : "|").append(text(list.getChildAt(i).findViewById(id)));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Whether the audio features of the shown tracks have come (every track has some energy). */
    private boolean featuresLoaded() {
        try {
            // listOfTracks is a private field of MainActivity; an energy of exactly 0 is read as
            // not yet loaded, so a track whose real energy is 0 would keep this false.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("listOfTracks");
            field.setAccessible(true);
            for (Track track : (List<Track>) field.get(main)) {
                if (track.getTrackEnergy() == 0) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static String text(View view) {
        // The cast requires every id passed in to name a TextView.
        return ((TextView) view).getText().toString();
    }

    private static SharedPreferences preferences() {
        // The app's private preferences, where sign-in keeps the token and user data and the
        // settings keep the weights.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SPOTIFY", Context.MODE_PRIVATE);
    }
}

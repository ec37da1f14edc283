package com.bratador.spotify;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bratador.spotify.Connectors.PlaylistService;
import com.bratador.spotify.Connectors.TrackService;
import com.bratador.spotify.Model.Track;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** How the services read the Web API's answers, each answer given here as it comes. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private HttpServer server;
    private String answer;
    private boolean answered;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for api_base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The answer is read on each request, so a test can change it between calls.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("SPOTIFY", Context.MODE_PRIVATE).edit()
                .putString("api_base", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Clears the flag before each call, so the await waits for this call's callback and not the
     * previous one.
     */
    private VolleyCallBack answered() {
        answered = false;
        return () -> answered = true;
    }

    private static String playlist(String id, String images) {
        return "{\"id\": \"" + id + "\", \"name\": \"N" + id + "\", \"images\": " + images
                + ", \"owner\": {\"id\": \"o\"}, \"tracks\": {\"total\": 3}}";
    }

    @Test
    public void playlistsSkipOneWithoutImageAndStayWhenItemsAreMissing() {
        PlaylistService service = new PlaylistService(RuntimeEnvironment.getApplication());
        // Playlist "a" has no images and is skipped, so only "b" is kept.
        answer = "{\"items\": [" + playlist("a", "[]") + ", " + playlist("b", "[{\"url\": \"http://i/b\"}]") + "]}";
        service.getUsersPlaylist(answered());
        Device.await(() -> answered);
        assertEquals(1, service.getPlaylists().size());
        assertEquals("Nb", service.getPlaylists().get(0).getPlaylistName());

        // An error body without items still reaches the callback, and the list from the previous
        // answer stays.
        answer = "{\"error\": {\"status\": 429}}";
        service.getUsersPlaylist(answered());
        Device.await(() -> answered);
        assertEquals("b", service.getPlaylists().get(0).getId());
    }

    @Test
    public void featuresGoToTheTracksByPositionAndANullOrAnotherTrackKeepsTheOldOnes() {
        TrackService service = new TrackService(RuntimeEnvironment.getApplication());
        answer = "{\"items\": [{\"track\": {\"id\": \"a\", \"name\": \"A\", \"artists\": [{\"name\": \"x\"}], \"album\": {\"name\": \"y\"}, \"preview_url\": null}},"
                + " {\"track\": {\"id\": \"b\", \"name\": \"B\", \"artists\": [{\"name\": \"x\"}], \"album\": {\"name\": \"y\"}, \"preview_url\": \"http://p/b\"}}]}";
        service.getPlaylistTracks("p", answered());
        Device.await(() -> answered);
        // A JSON null preview_url comes back as the string "null".
        assertEquals("null", service.getTracks().get(0).getPreviewURL());

        answer = "{\"audio_features\": [" + features("a", 0.1) + ", " + features("b", 0.2) + "]}";
        service.getEnergy("a,b", answered());
        Device.await(() -> answered);
        // A null first entry leaves track a's features from the first answer, while b takes 0.9.
        answer = "{\"audio_features\": [null, " + features("b", 0.9) + "]}";
        service.getEnergy("a,b", answered());
        Device.await(() -> answered);
        // late features of the three tracks that the list held before
        answer = "{\"audio_features\": [" + features("c", 0.5) + ", " + features("d", 0.5) + ", " + features("e", 0.5) + "]}";
        // Three features for ids c, d and e do not match the two tracks held, so a keeps 0.1 and b
        // keeps 0.9.
        service.getEnergy("c,d,e", answered());
        Device.await(() -> answered);
        Track a = service.getTracks().get(0);
        Track b = service.getTracks().get(1);
        assertEquals(0.1f, a.getTrackEnergy(), 0);
        assertEquals(0.9f, b.getTrackEnergy(), 0);
        assertEquals(0.9f, b.getDanceability(), 0);
        // Loudness -9 comes from the helper's -value * 10 with value 0.9.
        assertEquals(-9f, b.getLoudness(), 0);
    }

    private static String features(String id, double value) {
        // One value sets every feature, with tempo value * 100 and loudness -value * 10, so 0.9
        // gives tempo 90 and loudness -9.
        return "{\"id\": \"" + id + "\", \"energy\": " + value + ", \"valence\": " + value + ", \"danceability\": " + value
                + ", \"tempo\": " + value * 100 + ", \"loudness\": " + (-value * 10) + "}";
    }
}

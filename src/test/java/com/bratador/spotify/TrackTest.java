/*
 * Checks Track's ordering index directly: a helper sets tempo and loudness, computes the index
 * from energy, valence and danceability under the static weights, and returns it; the tests change
 * weights and switches and check the weighted sum and the ascending sort.
 */
package com.bratador.spotify;

import static org.junit.Assert.assertEquals;

import com.bratador.spotify.Model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The mood index that reorders a playlist, with the weights of the settings tab. */
public class TrackTest {

    @Before
    public void defaultWeights() {
        // The weights are static and the first test changes them, so each test starts from the
        // defaults.
        Track.trackEnergyPercentage = Track.valencePercentage = Track.danceabilityPercentage = 50;
        Track.BPMIndex = Track.LoudnessIndex = 1;
    }

    private static float index(float energy, float valence, float danceability, float tempo, float loudness) {
        Track track = new Track("id", "name");
        track.setTempo(tempo);
        track.setLoudness(loudness);
        track.setOrderingIndex(energy, valence, danceability);
        return track.getOrderingIndex();
    }

    @Test
    public void indexWeighsTheFeaturesAndTheSwitchesAddTempoAndLoudness() {
        // 5 for each feature at 0.5 and 50 %, tempo 120 / 20, loudness -6 * 2
        assertEquals(9f, index(0.5f, 0.5f, 0.5f, 120, -6), 1e-4);
        Track.trackEnergyPercentage = 100;
        Track.valencePercentage = 0;
        Track.danceabilityPercentage = 20;
        // Each feature counts times percent / 5: 16 + 0 + 1.2, plus 6 for tempo and -12 for
        // loudness, giving 11.2.
        assertEquals(0.8f * 20 + 0.3f * 4 + 6 - 12, index(0.8f, 0.9f, 0.3f, 120, -6), 1e-4);
        Track.BPMIndex = 0;
        // BPMIndex 0 drops the tempo term: 5.2.
        assertEquals(0.8f * 20 + 0.3f * 4 - 12, index(0.8f, 0.9f, 0.3f, 120, -6), 1e-4);
        Track.LoudnessIndex = 0;
        // LoudnessIndex 0 drops the loudness term too: 17.2.
        assertEquals(0.8f * 20 + 0.3f * 4, index(0.8f, 0.9f, 0.3f, 120, -6), 1e-4);
    }

    @Test
    public void tracksSortByTheirIndexAscending() {
        List<Track> tracks = new ArrayList<>();
        for (int tempo : new int[]{140, 60, 100}) {
            Track track = new Track("t" + tempo, "name");
            track.setTempo(tempo);
            // Equal features and an unset loudness leave tempo as the only difference: 7, 3 and 5
            // for 140, 60 and 100.
            track.setOrderingIndex(0.5f, 0.5f, 0.5f);
            tracks.add(track);
        }
        Collections.sort(tracks);
        List<String> ids = new ArrayList<>();
        tracks.forEach(track -> ids.add(track.getId()));
        assertEquals(Arrays.asList("t60", "t100", "t140"), ids);
    }
}

/*
 * Loads a playlist's tracks and their audio features from a web API, and sends a new track order
 * back, using Volley requests that carry a bearer token from the "SPOTIFY" shared preferences.
 * getPlaylistTracks empties and refills the one shared tracks list in its response callback.
 * getEnergy then writes feature values into matching entries of that same list, so it must run
 * after the tracks have arrived. Both methods return the list at once, before their request
 * completes, so callers should read it after back.onSuccess runs. Requests that fail reach only
 * empty error listeners, so no callback fires for them.
 */
package com.bratador.spotify.Connectors;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bratador.spotify.Model.Track;
import com.bratador.spotify.VolleyCallBack;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackService {

    private RequestQueue queue;
    private SharedPreferences sharedPreferences;

    /**
     * Set in the constructor and never reassigned. getTracks and both fetch methods hand out this
     * same instance, so any holder sees each refill.
     */
    private ArrayList<Track> tracks;

    public TrackService(Context context){
        tracks = new ArrayList<>();

        sharedPreferences = context.getSharedPreferences("SPOTIFY", Context.MODE_PRIVATE);
        queue = Volley.newRequestQueue(context);
    }

    public ArrayList<Track> getTracks() { return tracks; }

    public ArrayList<Track> getPlaylistTracks(String playlistId, final VolleyCallBack back) {

        String url = sharedPreferences.getString("api_base", "https://api.spotify.com/v1/") + "playlists/" + playlistId + "/tracks";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JSONArray items = response.optJSONArray("items");

                // removeAll(tracks) empties the list in place, so the instance that callers
                // already hold is the one refilled rather than replaced.
                if(tracks != null) tracks.removeAll(tracks);

                if(items != null){
                    for(int index = 0; index < items.length(); index++){
                        try {

                            JSONObject jsonObject = items.getJSONObject(index);
                            // A removed or unavailable track comes as null and is skipped.
                            JSONObject track = jsonObject.getJSONObject("track");

                            JSONArray artistArray = track.getJSONArray("artists");
                            JSONObject albumObject = track.getJSONObject("album");
                            // Only the first artist is kept. An empty artists array throws
                            // JSONException, and the catch below skips that item.
                            JSONObject artistObject = artistArray.getJSONObject(0);

                            String id = track.getString("id");
                            String name = track.getString("name");
                            String previewURL = track.getString("preview_url");
                            String artistName = artistObject.getString("name");
                            String albumName = albumObject.getString("name");

                            Track trackObj = new Track(id, name, artistName, albumName, previewURL);

                            tracks.add(trackObj);

                        } catch (JSONException e) {
                            // A malformed item is logged and dropped, so the list can end up
                            // shorter than items. Later entries then sit at lower indices than in
                            // the response, which affects getEnergy's index matching.
                            e.printStackTrace();
                        }
                    }
                }

                // Also runs when "items" is absent, which leaves the list empty.
                back.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                // With no stored token the header becomes "Bearer " followed by nothing.
                headers.put("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };

        queue.add(jsonObjectRequest);

        // On return this still holds the previous contents; the refill happens later in
        // onResponse.
        return tracks;

    }

    /**
     * Feature i is written to tracks.get(i) when it is that track's. trackIds must therefore list
     * the ids in the same order as tracks.
     */
    public ArrayList<Track> getEnergy(String trackIds, final VolleyCallBack back) {

        // trackIds goes into the query as given. For ids a and b joined by the caller as "a,b",
        // the URL ends in audio-features/?ids=a,b.
        String url = sharedPreferences.getString("api_base", "https://api.spotify.com/v1/") + "audio-features/?ids=" + trackIds;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A response without "audio_features" changes nothing, and onSuccess still runs.
                JSONArray items = response.optJSONArray("audio_features");

                if(items != null){
                    for(int index = 0; index < items.length(); index++){
                        try {

                            JSONObject jsonObject = items.getJSONObject(index);

                            // Features that come late, for tracks the list no longer holds since
                            // another playlist was loaded, are dropped.
                            if (index >= tracks.size() || !tracks.get(index).getId().equals(jsonObject.getString("id"))) {
                                continue;
                            }

                            // BigDecimal.valueOf builds the decimal from the double's string form,
                            // and floatValue then narrows it to a float, so 0.734 becomes 0.734f.
                            float energy = BigDecimal.valueOf(jsonObject.getDouble("energy")).floatValue();
                            float valence = BigDecimal.valueOf(jsonObject.getDouble("valence")).floatValue();
                            float danceability = BigDecimal.valueOf(jsonObject.getDouble("danceability")).floatValue();
                            float tempo = BigDecimal.valueOf(jsonObject.getDouble("tempo")).floatValue();
                            float loudness = BigDecimal.valueOf(jsonObject.getDouble("loudness")).floatValue();

                            // Writes go to the existing Track objects, so adapters holding this
                            // list show the values without a list change.
                            tracks.get(index).setEnergy(energy);
                            tracks.get(index).setValence(valence);
                            tracks.get(index).setDanceability(danceability);
                            tracks.get(index).setTempo(tempo);
                            tracks.get(index).setLoudness(loudness);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs even when every entry was skipped by the id check above.
                back.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };

        queue.add(jsonObjectRequest);

        return tracks;
    }

    /**
     * The URIs are sent in list order as a PUT to the playlist's tracks URL. The response is
     * ignored and no callback is given.
     */
    public void orderTrack(String playlistId, ArrayList<String> uris)
    {
        JSONObject json = preparePutPayload(uris);

        JsonObjectRequest jsonObjectRequest = prepareSongLibraryRequest(playlistId, json);

        queue.add(jsonObjectRequest);
    }

    private JsonObjectRequest prepareSongLibraryRequest(String playlistId, JSONObject json){

        // Uses the same URL as getPlaylistTracks; only the method and body differ.
        String url = sharedPreferences.getString("api_base", "https://api.spotify.com/v1/") + "playlists/" + playlistId + "/tracks";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                // Declares the body as JSON, matching the payload built by preparePutPayload.
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        return jsonObjectRequest;
    }

    /**
     * For uris ["u1", "u2"] this builds {"uris":["u1","u2"]}. An empty list gives {"uris":[]}.
     */
    private JSONObject preparePutPayload(ArrayList<String> trackUris){

        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < trackUris.size(); i++){
            jsonArray.put(trackUris.get(i));
        }

        try {
            jsonObject.put("uris", jsonArray);
        } catch (JSONException e) {
            // If put throws, the object without "uris" is still returned and sent.
            e.printStackTrace();
        }

        return jsonObject;
    }
}

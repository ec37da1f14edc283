/*
 * Fetches the current user's playlists from the Web API and keeps them in one list that callers
 * read once the callback fires. getUsersPlaylist queues a GET built from the stored base URL and
 * token. When the JSON reply arrives, the listener replaces the list's contents and then calls
 * back. getPlaylists returns that same list object, so a caller holding it sees each refill.
 */
package com.bratador.spotify.Connectors;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bratador.spotify.Model.Playlist;
import com.bratador.spotify.VolleyCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistService {

    private RequestQueue queue;

    /**
     * Created once and refilled in place, never replaced, so any reference taken from getPlaylists
     * stays current.
     */
    private ArrayList<Playlist> playlists;
    private SharedPreferences sharedPreferences;

    public PlaylistService(Context context){
        playlists = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences("SPOTIFY", Context.MODE_PRIVATE);

        queue = Volley.newRequestQueue(context);
    }

    public ArrayList<Playlist> getPlaylists() { return playlists; }

    public void getUsersPlaylist(final VolleyCallBack back) {

        // The base, from preferences or the default, must end in a slash, because the path is
        // appended directly.
        String url = sharedPreferences.getString("api_base", "https://api.spotify.com/v1/") + "me/playlists";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JSONArray items = response.optJSONArray("items");

                // A reply without an items array leaves the previous playlists untouched, but the
                // callback still runs.
                if(items != null){
                    playlists.clear();
                    for(int index = 0; index < items.length(); index++){
                        // A missing field in one entry throws and drops just that playlist; for
                        // example, of three items where the second has an empty images array,
                        // getJSONObject(0) throws and the list ends with two.
                        try {
                            JSONObject playlistJSON = items.getJSONObject(index);
                            int tracksNo = playlistJSON.getJSONObject("tracks").getInt("total");
                            String id = playlistJSON.getString("id");
                            String name = playlistJSON.getString("name");
                            // the first image of the playlist is used
                            JSONObject jsonImageObject = playlistJSON.getJSONArray("images").getJSONObject(0);
                            JSONObject jsonUser  = playlistJSON.getJSONObject("owner");
                            String imageUrl = jsonImageObject.getString("url");
                            String userId = jsonUser.getString("id");

                            Playlist playlist = new Playlist(id, name, imageUrl, userId, tracksNo);

                            playlists.add(playlist);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only this listener calls back, so a failed request never reaches the callback.
                back.onSuccess();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the request headers, not when
                // getUsersPlaylist is called.
                headers.put("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }
}

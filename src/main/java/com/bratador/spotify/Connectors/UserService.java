/*
 * Fetches the signed-in user's profile with Volley and parses it with Gson into a User that
 * getUser returns. get builds the URL from the "api_base" setting plus "me", sends the saved token
 * as a Bearer header, and on a response stores the parsed user before calling back.onSuccess.
 * getUser returns null until a first response has arrived, so callers read it from inside the
 * callback, as LoginActivity does.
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
import com.bratador.spotify.Model.User;
import com.bratador.spotify.VolleyCallBack;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the signed-in user's profile (/v1/me), using the token stored under "token" in the
 * "SPOTIFY" preferences.
 */
public class UserService {

    private RequestQueue queue;

    private User user;
    private SharedPreferences sharedPreferences;

    public UserService(Context context){
        sharedPreferences = context.getSharedPreferences("SPOTIFY", Context.MODE_PRIVATE);

        queue = Volley.newRequestQueue(context);
    }

    public User getUser() { return user; }

    public void get(final VolleyCallBack back) {

        String url = sharedPreferences.getString("api_base", "https://api.spotify.com/v1/") + "me";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The field is set before onSuccess runs, so the callback can already read it
                // through getUser.
                user = new Gson().fromJson(response.toString(), User.class);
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
                // The token is read when Volley asks for the headers, not when get is called.
                headers.put("Authorization", "Bearer " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }
}

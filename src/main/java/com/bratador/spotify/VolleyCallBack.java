/*
 * Lets a caller run code once a service has parsed a request's reply.
 */
package com.bratador.spotify;

public interface VolleyCallBack {
    public void onSuccess();
}

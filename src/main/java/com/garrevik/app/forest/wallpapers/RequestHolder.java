/*
 * A mutable slot for one Glide request, written by the loading target and read when the load is
 * cleared.
 */
package com.garrevik.app.forest.wallpapers;

import com.bumptech.glide.request.Request;

/**
 * Keeps the Glide request of one load, so that ClearingTarget can clear it later.
 */
public class RequestHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}

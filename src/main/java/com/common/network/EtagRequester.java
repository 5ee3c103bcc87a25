/*
 * Builds a one-entry header map that puts the given etag under If-None-Match, so the server can
 * answer that the resource hasn't changed since that etag.
 */
package com.common.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the "Etag" param of a GET into the request headers that send it back to the server.
 */
public class EtagRequester {

    public static Map<String, String> resolve(Context context, String etag) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("If-None-Match", etag);
        return headers;
    }
}

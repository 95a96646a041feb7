/*
 * Passes every argument unchanged to Volley's JsonObjectRequest, so it sends jsonRequest as the
 * body and delivers the answer as a JSONObject.
 */
package com.sydelix.lcm.net.http;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class LCMJsonObjectRequest extends JsonObjectRequest {
    public LCMJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}

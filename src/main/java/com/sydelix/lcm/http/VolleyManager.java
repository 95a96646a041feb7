/*
 * Owns the single Volley RequestQueue that requests passed to onRunHttp join. uploadImage builds
 * the multipart body in memory, with the file bytes between a part header and the closing
 * boundary. It then queues a StringRequest that sends those bytes with the matching content type.
 */
package com.sydelix.lcm.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One request queue for the whole application.
 */
public class VolleyManager {
    /**
     * Separates the parts of the upload body, so it must not occur inside the file bytes.
     */
    private static final String BOUNDARY = "----LCMFormBoundary7MA4YWxkTrZu0gW";
    private static VolleyManager mInstance;
    private RequestQueue mRequestQueue;

    private VolleyManager(Context context) {
        // Uses the application context so that the queue, which lives as long as the singleton,
        // holds no activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The context only matters on the first call; later calls return the existing queue.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyManager(context);
        }
        return mInstance;
    }

    public <T> void onRunHttp(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * POSTs the image file at path as multipart/form-data (field "file"); the answer comes as a
     * String. A file that cannot be read goes to the error listener.
     */
    public void uploadImage(String url, String path, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        final byte[] body;
        try {
            File file = new File(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The part header, then a blank line before the raw file bytes.
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The closing boundary ends with -- to mark the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            body = out.toByteArray();
        } catch (IOException e) {
            // Reported at once on the caller's thread, and nothing is queued.
            errorListener.onErrorResponse(new VolleyError(e));
            return;
        }

        // The body is built once before queuing, so a retry sends the same bytes.
        onRunHttp(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        });
    }
}

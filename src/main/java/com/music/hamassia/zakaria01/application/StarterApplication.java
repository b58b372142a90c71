/*
 * Keeps a static reference to itself from onCreate and builds the Volley queue lazily on the first
 * request, so all callers share one queue through getInstance.
 */
package com.music.hamassia.zakaria01.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The manifest's Application: it holds the one Volley queue that the screens load their lists
 * through.
 */
public class StarterApplication extends Application {

    private static StarterApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which runs before any activity starts, so activity code always finds
        // getInstance non-null.
        instance = this;
    }

    public static StarterApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // Built on the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}

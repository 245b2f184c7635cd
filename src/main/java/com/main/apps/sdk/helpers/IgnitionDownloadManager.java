/*
 * Fetches a text resource with Volley from a primary URL. It switches to a second URL when the
 * first fails or has not answered within five seconds. The shared downloaded flag lets whichever
 * of the error handler or the timer runs first start the fallback, and the other then does
 * nothing. The listener gets a Response whose tryCount is 0 for the primary path and 1 for the
 * fallback, with err set only when the fallback fails.
 */
package com.main.apps.sdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class IgnitionDownloadManager {

    /**
     * Per-instance and reset on each downloadFromPaths call, so overlapping calls on one instance
     * share the same flag.
     */
    boolean downloaded = false;

    public interface OnDownloadListener {
        void finishedDownload(IgnitionDownloadManager.Response response);
    }

    public class Response {
        public String body;
        public int tryCount;
        public String err;

        public Response(String body, int tryCount, String err){
            this.body = body;
            this.tryCount = tryCount;
            this.err = err;
        }
    }

    private void downloadDelayed(Context context, String url, OnDownloadListener listener){
        // A fresh queue per request, stopped in both handlers once its single request has
        // finished.
        RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    queue.stop();
                    listener.finishedDownload(new Response(response, 1, null));
                },
                error -> {
                    queue.stop();
                    listener.finishedDownload(new Response(null, 1, "Please try again later!"));
                });
        queue.add(stringRequest);
    }

    /**
     * paths must hold at least two URLs: paths[0] is requested at once and paths[1] only if the
     * fallback starts.
     */
    public void downloadFromPaths(String[] paths, Context context, OnDownloadListener listener){

        downloaded = false;
        RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, paths[0],
            response -> {
                queue.stop();
                listener.finishedDownload(new Response(response, 0, null));
                downloaded = true;
            },
            error -> {
                queue.stop();
                // A failure after the timeout below has started the fallback does not start it again.
                if(!downloaded){
                    downloadDelayed(context, paths[1], listener);
                }
                downloaded = true;
            });

        // The request is queued before the five-second timer is posted. The timer's Handler binds
        // to the calling thread's Looper, so this method must run on a thread that has one, such
        // as the main thread.
        queue.add(stringRequest);

        // fall back to the second path if the first one has not answered in time
        new Handler().postDelayed(()->{
            if(!downloaded){
                downloadDelayed(context, paths[1], listener);
            }
            downloaded = true;
        }, 5000);

    }




}

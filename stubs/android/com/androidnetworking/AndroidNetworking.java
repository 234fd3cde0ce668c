/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves.
 * Only what the app calls: a GET with headers whose JSON reply, or error, is handed to the
 * listener on the main thread once the call has returned.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static class GetRequest {
        private final Request.Builder request;

        GetRequest(String url) {
            request = new Request.Builder().url(url);
        }

        /** Each request starts at once on a thread of its own, so the priority changes nothing. */
        public GetRequest setPriority(Priority priority) {
            return this;
        }

        public GetRequest addHeaders(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public GetRequest build() {
            return this;
        }

        public void getAsJSONObject(final JSONObjectRequestListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                        if (!response.isSuccessful()) {
                            throw new ANError("HTTP " + response.code());
                        }
                        final JSONObject json = new JSONObject(response.body().string());
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(json);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e instanceof ANError ? (ANError) e : new ANError(e.toString()));
                            }
                        });
                    }
                }
            }).start();
        }
    }
}

package com.brivotra.clubapp.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NetworkCalls {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts body to url with the given headers and returns the reply parsed as JSON, or null when
     * the call fails or the reply is not a JSON object. It blocks, so it must run off the main
     * thread. Type 1 (a POST) is the only type used; extra and extra2 are null at every call and
     * unused, and so is json.
     */
    public JSONObject networkCall(int type, String url, JSONObject body, HashMap<String, String> headers,
                                  Object extra, Context context, Object extra2, boolean json) {
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, body.toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        try (Response response = ApiUtil.okhttp().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            return null;
        }
    }
}

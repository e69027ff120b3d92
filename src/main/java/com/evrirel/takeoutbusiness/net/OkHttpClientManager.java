/*
 * Sends GET, form POST and JSON POST requests through one shared OkHttpClient. Each request goes
 * through deliver, which adds the token header and enqueues the call. The body is parsed by one
 * shared Gson into the type captured from the ResultCallback subclass. Both outcomes are posted to
 * the main looper, so callbacks may touch views. Any HTTP response, whatever its status code, goes
 * to onResponse; only transport failures reach onError, so callers check the status field of the
 * parsed model.
 */
package com.evrirel.takeoutbusiness.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrirel.takeoutbusiness.db.SharedPreferencesDB;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Async HTTP with the stored token in a "token" header. The body is parsed into the callback's T
 * (null when it does not parse); callbacks run on the main thread.
 */
public class OkHttpClientManager {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static <T> void getAsyn(String url, ResultCallback<T> callback) {
        deliver(new Request.Builder().url(url), callback);
    }

    public static <T> void postAsyn(String url, ResultCallback<T> callback, Param... params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Parameters are encoded in the order given.
        for (Param param : params) {
            form.add(param.key, param.value);
        }
        deliver(new Request.Builder().url(url).post(form.build()), callback);
    }

    public static <T> void postAsyn(String url, ResultCallback<T> callback, JSONObject json) {
        // The JSONObject is serialized with toString and sent as a UTF-8 application/json body.
        deliver(new Request.Builder().url(url).post(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json.toString())), callback);
    }

    private static <T> void deliver(Request.Builder builder, final ResultCallback<T> callback) {
        // With null, getInstance builds nothing. It returns the wrapper made by the latest
        // screen's onCreate, which is null before any screen exists, and the request then goes out
        // without a token.
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(null);
        // An empty stored token also means no header is sent.
        if (db != null && !TextUtils.isEmpty(db.getToken())) {
            builder.header("token", db.getToken());
        }
        // Posting through this main-looper Handler moves OkHttp's worker-thread callbacks onto the
        // UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                handler.post(() -> callback.onError(request, e));
            }

            @Override
            public void onResponse(Response response) {
                T result;
                try {
                    // A failure to read the body or to parse it, including malformed JSON or a
                    // shape that does not fit, leaves result null, so onResponse gets null and
                    // onError is not called.
                    result = gson.fromJson(response.body().string(), callback.type);
                } catch (Exception e) {
                    result = null;
                }
                final T parsed = result;
                handler.post(() -> callback.onResponse(parsed));
            }
        });
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static abstract class ResultCallback<T> {
        /**
         * Reads T from the anonymous subclass's generic superclass. For example, new
         * ResultCallback<BaseModel<String>>() {} yields BaseModel<String>, which Gson then uses.
         * The subclass must therefore name a concrete type argument.
         */
        final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}

/*
 * Wraps one static OkHttpClient, so every request made through the class shares its connection
 * settings and its cookie store. Callers build a request with postAsyn (form or multipart),
 * getAsyn or the blocking post. The asynchronous ones go through enqueue, which reads the body on
 * OkHttp's worker thread and then posts either onResponse or, through fail, onError onto the main
 * looper. Multipart bodies come from multipart, which both the asynchronous and the blocking
 * upload paths use.
 */
package com.zendabex.https;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLConnection;

/**
 * Static HTTP helper over one shared OkHttpClient. The client keeps cookies, so the server's session
 * cookie identifies the signed-in user on later requests. Asynchronous results are delivered on the
 * main thread.
 */
public class OkHttpClientManager {

    /**
     * Created once when the class loads; because every call uses it, a cookie set by one response
     * goes out on later requests from any method here.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        // A null store makes CookieManager use its in-memory default store, so cookies last only
        // as long as the process; ACCEPT_ALL keeps cookies from any host.
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /** One form field; a null value is sent as "". */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            // Normalising here means the form and multipart builders below always receive a
            // non-null value.
            this.value = value == null ? "" : value;
        }
    }

    /**
     * enqueue delivers one of the two methods for each queued request, always on the main thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /** Form-encoded POST. */
    public static void postAsyn(String url, ResultCallback<String> callback, Param... params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Param p : params) {
            // Fields keep the order of params; a repeated key is sent as a repeated field.
            form.add(p.key, p.value);
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /** Multipart POST: files[i] under fileKeys[i] (none when files is null), each Param as a text part. */
    public static void postAsyn(String url, ResultCallback<String> callback, File[] files, String[] fileKeys,
                                Param... params) throws IOException {
        // The request is only queued here, so upload or server failures arrive later in onError;
        // fileKeys needs an entry for each file.
        enqueue(new Request.Builder().url(url).post(multipart(files, fileKeys, params)).build(), callback);
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        // No query is built, so any parameters must already be in url.
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    /** Synchronous multipart upload of one file; the caller reads and closes the response. */
    public static Response post(String url, File file, String fileKey) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(multipart(new File[]{file}, new String[]{fileKey})).build();
        // execute blocks the calling thread, so Android requires this to run off the main thread;
        // non-2xx responses are returned, not thrown.
        return client.newCall(request).execute();
    }

    private static RequestBody multipart(File[] files, String[] fileKeys, Param... params) {
        // FORM makes the body multipart/form-data; text parts are added before the file parts.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Param p : params) {
            builder.addFormDataPart(p.key, p.value);
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // The type is guessed from the file name's extension only; when the name has no
                // known extension the part falls back to application/octet-stream.
                String type = URLConnection.getFileNameMap().getContentTypeFor(name);
                // files[i] is paired with fileKeys[i], so a fileKeys array shorter than files
                // throws ArrayIndexOutOfBoundsException.
                builder.addFormDataPart(fileKeys[i], name, RequestBody.create(
                        MediaType.parse(type != null ? type : "application/octet-stream"), files[i]));
            }
        }
        return builder.build();
    }

    private static void enqueue(final Request request, final ResultCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                // Reports the captured request, not req, so onError receives the same object the
                // caller's call built.
                fail(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // string() is blocking I/O, so it runs here on the worker thread; the body is
                    // read even for error codes, before the status check.
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException so it takes the same
                        // catch path to onError, e.g. "HTTP 500 from " followed by the url.
                        throw new IOException("HTTP " + response.code() + " from " + request.urlString());
                    }
                    // Posting to the main looper lets callbacks update views directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // Reached when reading the body fails or the status was not successful.
                    fail(request, e, callback);
                }
            }
        });
    }

    private static void fail(final Request request, Exception e, final ResultCallback<String> callback) {
        // An exception with a null message is wrapped so onError can always show getMessage(); for
        // example a timeout with no message becomes an IOException whose message is that
        // exception's toString().
        final Exception error = e.getMessage() != null ? e : new IOException(e.toString(), e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, error);
            }
        });
    }
}

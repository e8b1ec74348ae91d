/*
 * Runs as an OkHttp interceptor that, before each request goes out, stores a readable copy of it
 * under one Crashlytics key, so a crash report shows the last call made. The copy holds the method
 * and URL. For application/json bodies it adds the pretty-printed JSON. For form bodies it adds
 * the decoded fields with secrets masked by hideFormFields. Bodies of any other type add nothing
 * after the first line.
 */
package com.torsalia.common.api;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Saves the last server call made to crashlytics
 */
public final class CrashlyticsInterceptor implements Interceptor {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Matched case-sensitively against decoded form field names; the auth form fields sent in
     * TorsaliaAuthApi use these names.
     */
    private static final Set<String> HIDDEN_FIELDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "password", "client_secret", "refresh_token", "code")));

    private static String hideFormFields(String body) throws IOException {
        final StringBuilder builder = new StringBuilder();
        for (String pair : body.split("&")) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            final int index = pair.indexOf('=');
            final String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8");
            builder.append(name);
            if (index >= 0) {
                builder.append('=').append(HIDDEN_FIELDS.contains(name)
                        ? "***"
                        : URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return builder.toString();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        final StringBuilder logBuilder = new StringBuilder(request.method() + " " + request.url().toString());
        final RequestBody requestBody = request.body();
        if (requestBody != null) {
            final MediaType mediaType = requestBody.contentType();
            if (mediaType != null && "application".equals(mediaType.type())) {
                final Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                final String bodyString = buffer.readUtf8();

                if (mediaType.subtype() != null) {
                    switch (mediaType.subtype()) {
                        case "json":
                            // Parsing and re-serialising through the pretty-printing Gson
                            // reindents the JSON for the log.
                            final JsonElement jsonObject = GSON.fromJson(bodyString, JsonElement.class);
                            logBuilder.append("\n")
                                    .append(GSON.toJson(jsonObject));
                            break;
                        case "x-www-form-urlencoded":
                            logBuilder.append("\n")
                                    .append(hideFormFields(bodyString));
                            break;
                    }
                }
            }
        }

        // Set before proceeding, so the key already holds this call if the request then fails or
        // the app crashes while it is in flight; each call overwrites the previous value.
        Crashlytics.setString("LAST SERVER CALL", logBuilder.toString());
        return chain.proceed(request);
    }
}

/*
 * Turns any failure from the auth API into one exception type that callers can inspect and show.
 * from() keeps an existing ResponseError as it is. It turns an HTTP error into one by reading its
 * JSON error body into the public fields, and otherwise wraps the throwable as the cause.
 * getMessage, getError and showMessage then choose from text, message and a fallback, each in its
 * own order.
 */
package com.torsalia.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

public class ResponseError extends Exception {
    @SerializedName("statusCode")
    public int statusCode;
    @SerializedName("code")
    public int code;
    @SerializedName("error")
    public String error;
    @SerializedName("message")
    public String message;
    @SerializedName("text")
    public String text;
    @SerializedName("data")
    public Map<String, String>[] data;

    private static final Gson sGson = new Gson();

    /**
     * Gives Gson a no-argument constructor for instances built from an error body; such instances
     * carry no cause.
     */
    private ResponseError() {
        super();
    }

    private ResponseError(Throwable throwable) {
        super(throwable);
    }

    /**
     * Only a parsed error body sets statusCode, so a wrapped throwable reports false here.
     */
    public boolean isApiError() {
        return statusCode > 0;
    }

    /**
     * True only for the fallback that wraps an HttpException whose body could not be parsed, since
     * a parsed body has no cause.
     */
    public boolean isNetworkError() {
        return getCause() instanceof HttpException;
    }

    @NonNull
    public static ResponseError from(@Nullable Throwable throwable) {
        ResponseError responseError = null;
        if (throwable instanceof ResponseError) {
            responseError = (ResponseError) throwable;
        } else if (throwable instanceof HttpException) {
            final HttpException httpException = (HttpException) throwable;
            Reader charStream = null;
            try {
                charStream = httpException.response().errorBody().charStream();
                // Gson returns null for an empty body; that, like any exception here, leads to the
                // wrapping fallback below.
                responseError = sGson.fromJson(charStream, ResponseError.class);
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                if (charStream != null) {
                    try {
                        charStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (responseError == null) {
            responseError = new ResponseError(throwable);
        }
        return responseError;
    }

    @Nullable
    public String getError(String defValue) {
        return !TextUtils.isEmpty(text) ? text : defValue;
    }

    @Override
    public String getMessage() {
        String msg = TextUtils.isEmpty(message) ? super.getMessage() : message;
        // For message "Bad request" and text "Email taken" this gives "Bad request: Email taken";
        // with no message it uses the Throwable message, which for a wrapped cause is the cause's
        // toString().
        return TextUtils.isEmpty(text) ? msg : String.format("%s: %s", msg, text);
    }

    public void showMessage(Context context, @StringRes int fallbackMessage) {
        String msg;
        if (!TextUtils.isEmpty(text)) {
            msg = text;
        } else if (!TextUtils.isEmpty(message)) {
            msg = message;
        } else {
            msg = context.getString(fallbackMessage);
        }
        // Html.fromHtml strips any markup in the server text before it is toasted.
        msg = Html.fromHtml(msg).toString();
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, Throwable throwable, @StringRes int fallbackMessage) {
        final ResponseError error = ResponseError.from(throwable);
        error.showMessage(context, fallbackMessage);
    }
}

package com.torsalia.common.util;

import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.torsalia.common.api.ResponseError;

import java.util.Collection;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Utilities helpful for working with the RxJava API. In particular, this merges
 * together the common practices of always setting subscribe/observe contexts and
 * handling errors introduced by the API.
 */
public final class RxUtils {

    /**
     * A single raw transformer is shared by every type; applySchedulers relies on the unchecked
     * conversion to T.
     */
    private static final Observable.Transformer SCHEDULERS_TRANSFORMER = o -> ((Observable<?>) o)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    private RxUtils() {
        // not instantiable
    }

    /**
     * Prepares an {@link Observable} with scheduler configurations: subscribes
     * on the io scheduler and observes on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return SCHEDULERS_TRANSFORMER;
    }

    /**
     * Optionally sets visibility of a view to show during an api call, then
     * hide it once the api call has completed.
     */
    public static <T> Observable.Transformer<T, T> applyProgressHandling(final View progressView) {
        // Hiding is posted to the view because finallyDo may run off the main thread, and it runs
        // on error or completion alike.
        return o -> progressView != null
                ? o.doOnSubscribe(() -> progressView.setVisibility(View.VISIBLE))
                .finallyDo(() -> progressView.post(() -> progressView.setVisibility(View.GONE)))
                : o;
    }

    /**
     * Optionally set visibility of a view based on if a list of data is empty
     * or not.
     */
    public static <T extends Collection> Observable.Transformer<T, T> applyEmptyViewHandling(final View emptyView) {
        return o -> emptyView != null
                ? o.doOnNext(response -> {
            // A null response is treated like an empty one and shows the empty view.
            if (response != null && !response.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        })
                : o;
    }

    /**
     * Combines {@link #applySchedulers()} and {@link #applyErrorHandling(boolean)}
     * properties into one API call.
     */
    public static <T> Observable.Transformer<T, T> applyApiCallHandling() {
        return applyApiCallHandling(null);
    }

    /**
     * Combines {@link #applySchedulers()}, {@link #applyErrorHandling(boolean)},
     * and {@link #applyProgressHandling(View)} properties into one API call.
     */
    public static <T> Observable.Transformer<T, T> applyApiCallHandling(View progressView) {
        return applyApiCallHandling(progressView, true);
    }

    /**
     * Combines {@link #applySchedulers()}, {@link #applyErrorHandling(boolean)},
     * and {@link #applyProgressHandling(View)} properties into one API call.
     */
    public static <T> Observable.Transformer<T, T> applyApiCallHandling(final View progressView,
                                                                        final boolean swallowError) {
        // Schedulers come first so the progress and error steps wrap the threaded observable.
        return o -> o
                .compose(applySchedulers())
                .compose(applyProgressHandling(progressView))
                .compose(applyErrorHandling(swallowError));
    }

    /**
     * Combines {@link #applySchedulers()}, {@link #applyErrorHandling(boolean)},
     * {@link #applyProgressHandling(View)} and {@link #applyEmptyViewHandling(View)}
     * properties into one API call.
     */
    public static <T extends Collection> Observable.Transformer<T, T>
    applyApiCallHandling(View progressView,
                         View emptyView) {
        return applyApiCallHandling(progressView, emptyView, true);
    }

    /**
     * Combines {@link #applySchedulers()}, {@link #applyErrorHandling(boolean)},
     * {@link #applyProgressHandling(View)} and {@link #applyEmptyViewHandling(View)}
     * properties into one API call.
     */
    public static <T extends Collection> Observable.Transformer<T, T>
    applyApiCallHandling(final View progressView,
                         final View emptyView,
                         final boolean swallowError) {
        return o -> {
            Observable<T> observable = o.compose(applySchedulers());
            // The empty view is hidden at subscribe time only when a progress view is shown too,
            // so the two are not visible together during loading.
            if (emptyView != null && progressView != null) {
                observable = observable.doOnSubscribe(() -> emptyView.setVisibility(View.GONE));
            }
            return observable
                    .compose(applyProgressHandling(progressView))
                    .compose(applyEmptyViewHandling(emptyView))
                    .compose(applyErrorHandling(swallowError));
        };
    }

    /**
     * Catches any incoming errors and logs the error to a variety of outlets
     * including Crashlytics.
     */
    public static <T> Observable.Transformer<T, T> applyErrorHandling(final boolean swallowError) {
        // Every error is wrapped as a ResponseError and logged; with swallowError the stream
        // completes silently, otherwise the wrapped error is rethrown.
        return o -> o.onErrorResumeNext(error -> {
            ResponseError responseError = ResponseError.from(error);
            Crashlytics.logException(responseError);
            Log.e("Torsalia", "API error occurred", responseError);

            return swallowError ? Observable.<T>empty()
                    : Observable.<T>error(responseError);
        });
    }
}

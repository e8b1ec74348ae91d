package com.torsalia.api;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.CrashlyticsInterceptor;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.util.AuthUtils;

import java.io.IOException;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both APIs share one OkHttpClient; only the TorsaliaApi calls carry the active account's token.
 */
@Module
public class ApiModule {

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new CrashlyticsInterceptor())
                .build();
    }

    /**
     * The token is fetched on the calling thread, which may block on the authenticator, so calls
     * must not run on the main thread. Without a token the request goes out unauthenticated. A
     * token the server refuses is dropped and the call retried once with the one the authenticator
     * gives next: refreshed, or none when the user is asked to sign in again.
     */
    @Provides
    @Singleton
    Retrofit provideRetrofit(OkHttpClient client, Context context) {
        // newBuilder shares the base client's pool and interceptors, and this one runs after
        // CrashlyticsInterceptor.
        OkHttpClient authClient = client.newBuilder()
                .addInterceptor(chain -> {
                    Account account = AuthUtils.getActiveAccount(context);
                    String token = getToken(context, account);
                    Response response = chain.proceed(authorize(chain.request(), token));
                    // Retry only when a token was sent. A 401 on an unauthenticated request is
                    // returned as is.
                    if (response.code() == 401 && token != null) {
                        // OkHttp needs the first response body closed before the chain proceeds
                        // again.
                        response.body().close();
                        AuthUtils.invalidateToken(context, account, token);
                        // The second attempt is final: a 401 here goes back to the caller.
                        response = chain.proceed(authorize(chain.request(), getToken(context, account)));
                    }
                    return response;
                })
                .build();
        return buildRetrofit(authClient, context);
    }

    private static String getToken(Context context, Account account) throws IOException {
        try {
            return AuthUtils.getTokenOrNotify(context, account);
        } catch (AuthenticatorException | OperationCanceledException e) {
            // An interceptor may throw only IOException, so callers see these as a failed call.
            throw new IOException(e);
        }
    }

    private static Request authorize(Request request, String token) {
        if (token == null) {
            return request;
        }
        return request.newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
    }

    @Provides
    @Singleton
    TorsaliaApi provideTorsaliaApi(Retrofit retrofit) {
        return retrofit.create(TorsaliaApi.class);
    }

    @Provides
    @Singleton
    TorsaliaAuthApi provideTorsaliaAuthApi(OkHttpClient client, Context context) {
        // Built on the plain client, so these calls never carry a bearer token.
        return buildRetrofit(client, context).create(TorsaliaAuthApi.class);
    }

    private static Retrofit buildRetrofit(OkHttpClient client, Context context) {
        return new Retrofit.Builder()
                .baseUrl(((TorsaliaAuthApplication) context.getApplicationContext()).getHost().toString())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}

/*
 * Retrofit description of the auth server's endpoints, each returning an RxJava Observable of the
 * decoded reply. The token calls post form-encoded fields under their @Field names. The account,
 * organization and push calls use query, path and header parameters. Paths begin with "/", so
 * Retrofit resolves them against the root of the base URL's host and drops any path the base URL
 * has.
 */
package com.torsalia.common.api;

import com.torsalia.common.model.LoginInfo;
import com.torsalia.common.model.Organization;
import com.torsalia.common.model.TokenInfo;
import com.torsalia.common.model.User;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface TorsaliaAuthApi {
    /**
     * CrashlyticsInterceptor masks the field names client_secret, password, refresh_token and code
     * in its log copy, so renaming one here needs the same change in its HIDDEN_FIELDS.
     */
    @FormUrlEncoded
    @POST("/api/v2/auth/login")
    Observable<TokenInfo> login(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String username, @Field("password") String password);

    /**
     * In this overload and the next, the email is sent under the username field.
     */
    @FormUrlEncoded
    @POST("/api/v2/auth/register")
    Observable<TokenInfo> registerUser(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("/api/v2/auth/register")
    Observable<TokenInfo> registerUser(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String email, @Field("password") String password, @Field("firstname") String firstname, @Field("lastname") String lastname);

    @FormUrlEncoded
    @POST("/api/v2/auth/register")
    Observable<TokenInfo> registerUser(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("subdomain") String orgSubdomain, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("/api/v2/auth/ssologin")
    Observable<TokenInfo> ssoLogin(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("subdomain") String orgSubdomain, @FieldMap Map<String, String> samlData);

    /**
     * Posts to the same path as login(), with refresh_token sent in place of username and
     * password.
     */
    @FormUrlEncoded
    @POST("/api/v2/auth/login")
    Observable<TokenInfo> refreshAuthToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("refresh_token") String authTokenRefresh);

    @FormUrlEncoded
    @POST("/api/v2/auth/gplus/login")
    Observable<TokenInfo> googleLogin(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("code") String authCode);

    /**
     * authToken is sent verbatim as the whole Authorization header value, so it includes any
     * scheme prefix the caller adds.
     */
    @GET("/api/v2/account-settings")
    Observable<User> getUserInfo(@Header("Authorization") String authToken);

    @GET("/api/v2/organization/suggest")
    Observable<ArrayList<Organization>> getOrganizationSuggestions(@Query("q") String query);

    @GET("/api/v2/login")
    Observable<LoginInfo> getLoginInfo(@Query("subdomain") String orgSubdomain);

    /**
     * The push token goes into the URL path, where Retrofit percent-encodes it; Void means no
     * reply body is decoded.
     */
    @FormUrlEncoded
    @PUT("/api/v2/mobile-push/{token}")
    Observable<Void> registerPush(@Path("token") String token, @Field("app") String app, @Field("platform") String platform, @Header("Authorization") String authToken);

    @DELETE("/api/v2/mobile-push/{token}")
    Observable<Void> unregisterPush(@Path("token") String token, @Header("Authorization") String authToken);
}

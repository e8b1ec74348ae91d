/*
 * Declares the server's REST calls as Retrofit methods returning RxJava Observables, which send
 * nothing until subscribed and then emit the body decoded by Gson. Paths start with a slash, so
 * each resolves against the host of the base URL and replaces any path that URL has. @Path and
 * @Query arguments fill the URL, while @Field arguments form a url-encoded body on the methods
 * marked @FormUrlEncoded; calls typed Void carry no result value.
 */
package com.torsalia.api;

import com.torsalia.api.field.DateField;
import com.torsalia.api.field.JsonField;
import com.torsalia.api.field.ListField;
import com.torsalia.common.model.User;
import com.torsalia.model.AppInfo;
import com.torsalia.model.Cafe;
import com.torsalia.model.Deal;
import com.torsalia.model.Diet;
import com.torsalia.model.Meal;
import com.torsalia.model.MealCategory;
import com.torsalia.model.ShoppingItem;
import com.torsalia.model.Store;
import com.torsalia.model.WellnessRecommendation;

import java.util.List;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Calls on behalf of the active account; ApiModule adds its bearer token to each of them. The
 * field classes go out as their toString.
 */
public interface TorsaliaApi {
    @GET("/api/v2/cafes")
    Observable<Map<String, List<Cafe>>> getCafes();

    /**
     * DateField renders the date it was built with as yyyy-MM-dd; passing null leaves the date
     * parameter out of the URL.
     */
    @GET("/api/v2/cafes/{cafe_id}")
    Observable<Cafe> getCafe(@Path("cafe_id") String cafeId, @Query("date") DateField date);

    /**
     * Here the date is a plain string, so callers format it themselves; a null value drops it from
     * the URL.
     */
    @GET("/api/v2/cafes/beacon")
    Observable<Cafe> getCafeByBeacon(@Query("beacon_id") String beaconId, @Query("date") String date);

    /**
     * Fails with a 404 while the account has no primary cafe.
     */
    @GET("/api/v2/cafes/primary")
    Observable<Cafe> getPrimaryCafe();

    @FormUrlEncoded
    @PUT("/api/v2/account-settings")
    Observable<Void> setPrimaryCafe(@Field("primary_cafe") String cafeId, @Field("primary_office") String officeId);

    @GET("/api/v2/account-settings")
    Observable<User> getUserInfo();

    @GET("/api/v2/stores")
    Observable<Store[]> getStores(@Query("zip_code") String zipCode);

    /**
     * offset and limit page through the deals; as ints they are always sent, so zero is a real
     * value, not a missing one.
     */
    @GET("/api/v2/deals")
    Observable<Deal[]> getDeals(@Query("zip_code") String zipCode, @Query("offset") int offset, @Query("limit") int limit);

    @DELETE("/api/v2/favorites/{meal_id}")
    Observable<Void> removeFromFavorites(@Path("meal_id") String mealId);

    @PUT("/api/v2/favorites/{meal_id}")
    Observable<Void> addToFavorites(@Path("meal_id") String mealId);

    @GET("/api/v2/favorites")
    Observable<Meal[]> getFavorites();

    @FormUrlEncoded
    @POST("/api/v2/recommendations/{id}/feedback")
    Observable<Void> submitRecommendationFeedback(@Path("id") String recommendationId, @Field("feedback") String feedback);

    @GET("/api/v2/recommendations")
    Observable<WellnessRecommendation[]> getRecommendations();

    /**
     * Each filters entry becomes a query parameter of its own, e.g. gluten_free=true.
     */
    @GET("/api/v2/meals")
    Observable<Meal[]> getMealsList(@Query("page") int page, @Query("items_per_page") int itemsPerPage, @Query("category") String category, @Query("diet") String diet, @QueryMap Map<String, Boolean> filters);

    @GET("/api/v2/meals/{meal_id}")
    Observable<Meal> getMealDetails(@Path("meal_id") String mealId);

    /**
     * Same paging and filter parameters as getMealsList, with the search text sent as q, but no
     * category.
     */
    @GET("/api/v2/meals/search")
    Observable<Meal[]> search(@Query("q") String query, @Query("page") int page, @Query("items_per_page") int itemsPerPage, @Query("diet") String diet, @QueryMap Map<String, Boolean> filters);

    @GET("/api/v2/meals/suggestions")
    Observable<Meal[]> getMealSuggestions(@Query("diet") String diet, @QueryMap Map<String, Boolean> filters);

    @GET("/api/v2/meal-categories")
    Observable<MealCategory[]> getMealCategories();

    /**
     * allergens goes out as the toString of its JsonField, a single form value rather than one
     * repeated field per allergen.
     */
    @FormUrlEncoded
    @PUT("/api/v2/filters")
    Observable<Void> updateFilters(@Field("diet") String diet, @Field("allergens") JsonField<List<String>> allergens);

    @GET("/api/v2/filters")
    Observable<Diet> getFilters();

    /**
     * Checking and unchecking an item share one path and differ only in PUT versus DELETE.
     */
    @PUT("/api/v2/shopping-list/{id}/check")
    Observable<Void> checkShoppingItem(@Path("id") String shoppingItemId);

    @DELETE("/api/v2/shopping-list/{id}/check")
    Observable<Void> uncheckShoppingItem(@Path("id") String shoppingItemId);

    /**
     * The items travel as one JsonField form value; the reply is decoded into a list of
     * ShoppingItem.
     */
    @FormUrlEncoded
    @POST("/api/v2/shopping-list")
    Observable<List<ShoppingItem>> addShoppingItems(@Field("items") JsonField<List<ShoppingItem>> items);

    /**
     * The ids go in the query, as a DELETE carries no form body.
     */
    @DELETE("/api/v2/shopping-list")
    Observable<Void> deleteShoppingItems(@Query("ids") ListField<String> shoppingItemIds);

    @GET("/api/v2/shopping-list")
    Observable<List<ShoppingItem>> getShoppingList();

    @GET("/api/v2/app-info")
    Observable<AppInfo> getAppInfo();
}

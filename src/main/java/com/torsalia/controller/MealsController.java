/*
 * Loads meals from the remote API and caches them through the content provider. Each fetch blocks
 * the calling thread until the first API response arrives. It then turns every meal into an
 * insert, followed by inserts for its recipes and their ingredients, and applies them as one
 * batch. Cached lists are keyed by a list type: a category or "all", "search", or "dashboard".
 * Page 1 of a list queues a delete of that list first, so later pages append to it. The share and
 * calendar methods log a share event and then hand off to another app through an intent.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ShareCompat;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.log.Screen;
import com.torsalia.model.Diet;
import com.torsalia.model.Meal;
import com.torsalia.model.MealCategory;
import com.torsalia.model.Recipe;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.MealDetailActivity;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MealsController extends BaseController {
    /**
     * Page size sent with every list and search request. Pages count from 1, since only page 1
     * clears the cached list.
     */
    private static final int ITEMS_PER_PAGE = 30;

    /**
     * Supplies the diet and the filter map for every list, search and suggestion request. It is
     * null until the constructor's inject call runs.
     */
    @Inject
    FiltersController mFiltersController;

    public MealsController(Context context) {
        super(context);

        // Must run before any fetch, because the fetch methods dereference mFiltersController.
        TorsaliaApplication.get(context).component().inject(this);
    }

    /**
     * The provider is logged as unknown because the target app is picked in the system chooser,
     * after this event has been submitted. Only the meal's share link is sent, as plain text.
     */
    public void shareMeal(Activity activity, String mealId, String mealName, Screen screen) {
        mLogger.createShareEvent(screen)//
                .targetType(TARGET_TYPE_MEAL).targetId(mealId).shareProvider(SHARE_PROVIDER_UNKNOWN).submit();

        ShareCompat.IntentBuilder.from(activity)//
                .setType("text/plain")//
                .setSubject(mealName)//
                .setText(MealDetailActivity.buildMealShareUri(mealId).toString())//
                .setChooserTitle(R.string.share_meal_title)//
                .startChooser();
    }

    /**
     * Opens the calendar's insert screen with the title and description filled in. The event is
     * only created if the user saves it in the calendar app; this method writes nothing itself.
     */
    public void addToCalendar(Activity activity, String mealId, String mealName, Screen screen) {
        mLogger.createShareEvent(screen)//
                .targetType(TARGET_TYPE_MEAL).targetId(mealId).shareProvider(SHARE_PROVIDER_CALENDAR).submit();

        Intent intent = new Intent(Intent.ACTION_INSERT)//
                .setData(CalendarContract.Events.CONTENT_URI)//
                .putExtra(CalendarContract.Events.TITLE, mContext.getString(R.string.calendar_title, mealName))//
                .putExtra(CalendarContract.Events.DESCRIPTION, MealDetailActivity.buildMealShareUri(mealId).toString());
        activity.startActivity(intent);
    }

    /**
     * A null listType inserts into the base meals URI (used by fetchMeal); otherwise rows go to
     * the list-scoped URI. Meals with a null mealId are skipped together with their recipes. Each
     * meal's insert is queued before its recipe and ingredient inserts.
     */
    private void prepareContentOperations(Meal[] meals, List<ContentProviderOperation> batchOperation, String listType) {
        Uri listUri = TorsaliaContract.Meals.CONTENT_URI;
        if (listType != null) {
            listUri = TorsaliaContract.Meals.buildListUri(listType);
        }
        for (Meal meal : meals) {
            if (meal.mealId != null) {
                ContentProviderOperation op = ContentProviderOperation.newInsert(listUri).withValues(meal.toContentValues()).build();
                batchOperation.add(op);

                prepareRecipesRelation(meal, batchOperation);
            }
        }
    }

    /**
     * Recipes are inserted under the meal's recipes directory URI. A null recipe list adds
     * nothing, and recipes with a null recipeId are skipped along with their ingredients.
     */
    private void prepareRecipesRelation(Meal meal, List<ContentProviderOperation> batchOperation) {
        if (meal.recipes != null) {
            for (Recipe recipe : meal.recipes) {
                if (recipe.recipeId != null) {
                    Uri recipesUri = TorsaliaContract.Meals.buildRecipesDirUri(meal.mealId);
                    ContentProviderOperation recipesOp = ContentProviderOperation.newInsert(recipesUri)//
                            .withValues(recipe.toContentValues()).build();
                    batchOperation.add(recipesOp);

                    prepareIngredientsRelation(recipe, batchOperation);
                }
            }
        }
    }

    /**
     * Ingredients are inserted under their recipe's ingredients directory URI. Those with a null
     * ingredientId are skipped.
     */
    private void prepareIngredientsRelation(Recipe recipe, List<ContentProviderOperation> batchOperation) {
        if (recipe.ingredients != null) {
            for (Recipe.Ingredient ingredient : recipe.ingredients) {
                if (ingredient.ingredientId != null) {
                    Uri ingredientsUri = TorsaliaContract.Recipes.buildIngredientsDirUri(recipe.recipeId);
                    ContentProviderOperation ingredientsOp = ContentProviderOperation.newInsert(ingredientsUri)//
                            .withValues(ingredient.toContentValues()).build();
                    batchOperation.add(ingredientsOp);
                }
            }
        }
    }

    /**
     * A null category is cached under the key "all" but is still sent to the API as null. Example:
     * fetchPage(null, 1) queues a delete of list "all", requests 30 meals and inserts them;
     * fetchPage(null, 2) only appends.
     */
    public Meal[] fetchPage(String category, int page) {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();

        String listType = category == null ? "all" : category;
        if (page == 1) {
            // Delete all items for a given content type
            ContentProviderOperation op = ContentProviderOperation.newDelete(TorsaliaContract.Meals.buildListUri(listType)).build();
            batchOperation.add(op);
        }

        // Filters are reloaded on every call, so each page uses the diet that is current at that
        // moment.
        Diet diet = mFiltersController.loadFilters();
        // If this request throws, nothing is applied, so the cached list (including a page-1
        // delete) is left as it was.
        Meal[] meals = mTorsaliaApi.getMealsList(page, ITEMS_PER_PAGE, category, diet.diet, diet.getFiltersMap())//
                .toBlocking()//
                .first();

        prepareContentOperations(meals, batchOperation, listType);

        // The delete and the inserts go in the same batch, so page 1 replaces the old list in a
        // single apply.
        DBUtils.applyBatch(mContext, batchOperation);
        return meals;
    }

    /**
     * Nothing is deleted first. The meal and its recipes and ingredients are inserted at the base
     * meals URI, not into any list.
     */
    public Meal fetchMeal(String mealId) {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();

        Meal meal = mTorsaliaApi.getMealDetails(mealId)//
                .toBlocking()//
                .first();

        Meal[] meals = {meal};
        prepareContentOperations(meals, batchOperation, null);

        DBUtils.applyBatch(mContext, batchOperation);
        return meal;
    }

    /**
     * Every search is cached under the single key "search", whatever the keyword, so page 1 of a
     * new search replaces the previous results.
     */
    public Meal[] searchMeals(String keyword, int page) {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();

        String listType = "search";
        if (page == 1) {
            // Delete all items for a given content type
            ContentProviderOperation op = ContentProviderOperation.newDelete(TorsaliaContract.Meals.buildListUri(listType)).build();
            batchOperation.add(op);
        }

        Diet diet = mFiltersController.loadFilters();
        Meal[] meals = mTorsaliaApi.search(keyword, page, ITEMS_PER_PAGE, diet.diet, diet.getFiltersMap())//
                .toBlocking()//
                .first();

        prepareContentOperations(meals, batchOperation, listType);

        DBUtils.applyBatch(mContext, batchOperation);
        return meals;
    }

    /**
     * Public entry point that builds and applies its own batch. performSync uses the private
     * overload instead.
     */
    public void fetchMealSuggestions() {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();

        fetchMealSuggestions(batchOperation);

        DBUtils.applyBatch(mContext, batchOperation);
    }

    /**
     * Adds operations to the caller's batch without applying them. The request runs before the
     * delete is queued, so a failed request leaves the dashboard part of the batch empty.
     */
    private void fetchMealSuggestions(List<ContentProviderOperation> batchOperation) {
        Diet diet = mFiltersController.loadFilters();
        Meal[] meals = mTorsaliaApi.getMealSuggestions(diet.diet, diet.getFiltersMap())//
                .toBlocking()//
                .first();

        // Delete all items for a given content type
        ContentProviderOperation deleteOp = ContentProviderOperation.newDelete(TorsaliaContract.Meals.buildListUri("dashboard")).build();
        batchOperation.add(deleteOp);

        prepareContentOperations(meals, batchOperation, "dashboard");
    }

    /**
     * Replaces all meal categories, then the dashboard suggestions, in the caller's batch; the
     * caller applies it. userDataOnly, account and notify are not used here.
     */
    @Override
    public void performSync(List<ContentProviderOperation> batchOperation, boolean userDataOnly, Account account, boolean notify) {
        MealCategory[] categories = mTorsaliaApi.getMealCategories()//
                .toBlocking()//
                .first();

        // Deleting every category before the inserts means categories the server no longer returns
        // disappear from the cache.
        ContentProviderOperation deleteOp = ContentProviderOperation.newDelete(TorsaliaContract.MealCategories.CONTENT_URI).build();
        batchOperation.add(deleteOp);
        for (MealCategory category : categories) {
            ContentProviderOperation op = ContentProviderOperation.newInsert(TorsaliaContract.MealCategories.CONTENT_URI)//
                    .withValues(category.toContentValues()).build();
            batchOperation.add(op);
        }

        fetchMealSuggestions(batchOperation);
    }

    /**
     * This controller names no content URI for observers.
     */
    @Override
    public Uri getObservableUri() {
        return null;
    }
}

/*
 * Serves the app's SQLite data (meals, recipes, ingredients, shopping list, stores, deals, cafes,
 * filters, recommendations and meal categories) as an Android content provider addressed by URI.
 * query, getType, insert, update and delete each turn the URI into an integer code through one
 * static UriMatcher and switch on it. query builds a joined, column-mapped SELECT with
 * QueryBuilder, while update and delete share buildSimpleSelection, which targets a single table.
 * Writes end in notifyChange, which also notifies related collections, and query registers its
 * cursor on the request URI so those notifications reach it. applyBatch runs a list of operations
 * inside one database transaction.
 */
package com.torsalia.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.torsalia.common.util.AuthUtils;
import com.torsalia.common.util.QueryBuilder;

import java.util.ArrayList;

/**
 * Provider that stores {@link TorsaliaContract} data.
 */
public class TorsaliaProvider extends ContentProvider {

    /**
     * Match codes are grouped in hundreds per resource, with the id and child routes numbered just
     * after the collection route. Only uniqueness matters, because the codes are used purely as
     * switch keys in this class.
     */
    private static final int MEALS = 100;
    private static final int MEALS_ID = 101;
    private static final int MEALS_ID_RECIPES = 102;
    private static final int MEALS_ID_INGREDIENTS = 103;

    private static final int RECIPES = 200;
    private static final int RECIPES_ID = 201;
    private static final int RECIPES_ID_INGREDIENTS = 202;

    private static final int INGREDIENTS = 300;

    private static final int FAVORITES = 500;

    private static final int SHOPPING_LIST = 600;

    private static final int SEARCH_INDEX = 700;

    private static final int STORES = 800;
    private static final int STORE_ID = 801;
    private static final int STORE_ID_DEALS = 802;

    private static final int CATEGORIES = 900;
    private static final int CATEGORY_ID_DEALS = 901;

    private static final int DEALS = 1000;
    private static final int DEAL_ID = 1001;
    private static final int DEAL_ID_MEALS = 1002;

    private static final int CAFES = 1100;
    private static final int CAFE_ID = 1101;
    private static final int CAFE_ID_MEALS = 1102;

    private static final int CAFE_MEALS = 1200;

    private static final int FILTERS = 1300;

    private static final int RECOMMENDATIONS = 1400;
    private static final int RECOMMENDATION_ID = 1401;

    private static final int MEAL_CATEGORIES = 1500;
    private static final int MEAL_CATEGORIES_ID = 1501;

    /**
     * Column names qualified with their table name, for use in joins.
     */
    public interface Qualified {
        /**
         * Table-qualified column names used in join conditions. meal_id, recipe_id, deal_id and
         * similar columns exist in several joined tables, and an unqualified name would be
         * ambiguous in SQLite.
         */
        String MEALS_LIST_MEAL_ID = "meals_list.meal_id";
        String MEALS_MEAL_ID = "meals.meal_id";

        String MEALS_RECIPES_RECIPE_ID = "meals_recipes.recipe_id";

        String RECIPES_RECIPE_ID = "recipes.recipe_id";
        String RECIPES_INGREDIENTS_RECIPE_ID = "recipes_ingredients.recipe_id";

        String FAVORITES_MEAL_ID = "favorites.meal_id";

        String MEALS_SEARCH_MEAL_ID = "meals_search.meal_id";

        String STORES_STORE_ID = "stores.store_id";

        String SHOPPING_LIST_INGREDIENT_ID = "shopping_list.ingredient_id";

        String SHOPPING_LIST_DEAL_ID = "shopping_list.deal_id";

        String INGREDIENTS_INGREDIENT_ID = "ingredients.ingredient_id";

        String CATEGORIES_CATEGORY_ID = "categories.category_id";

        String DEALS_CATEGORY_ID = "deals.deal_category_id";
        String DEALS_STORE_ID = "deals.deal_store_id";
        String DEALS_DEAL_ID = "deals.deal_id";
    }

    /**
     * Raw SQL fragments that query places into joins and into computed projection columns.
     */
    private interface Subquery {

        /**
         * One row per recipe with its ingredients concatenated into a single string
         */
        public static final String RECIPE_INGREDIENTS_LIST = "(SELECT recipe_id, GROUP_CONCAT(amount || ' '  || measure || ' '  || name, ';') AS ingredients_list FROM recipes_ingredients GROUP BY recipe_id)";
        /**
         * Adds the current on_list flag to the stored count. With num_favorites 12 and on_list 1
         * the result is 13. When the left join finds no favorites row, on_list is NULL and IFNULL
         * turns it into 0, so the result stays 12.
         */
        public static final String NUM_FAVORITES = "(num_favorites + IFNULL(on_list, 0))";
        /**
         * This is a correlated subquery, evaluated once per categories row. It counts every deal
         * in the category, with no is_selected filter.
         */
        public static final String CATEGORY_DEALS_COUNT =
                "(SELECT COUNT(*) FROM deals WHERE deals.deal_category_id = categories.category_id)";
    }

    /**
     * The matcher is built once during class initialisation, which is why buildUriMatcher has to
     * be static.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * The helper is assigned in onCreate, and every CRUD method and applyBatch opens its database
     * through it.
     */
    private TorsaliaDatabase mDatabaseHelper;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH); // doesn't match anything

        // Meals
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "meals", MEALS);
        // The segment after "meals/" is read back with TorsaliaContract.Meals.getMealId in query,
        // insert and buildSimpleSelection.
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "meals/*", MEALS_ID);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "meals/*/recipes", MEALS_ID_RECIPES);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "meals/*/ingredients", MEALS_ID_INGREDIENTS);

        // Recipes
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "recipes", RECIPES);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "recipes/*", RECIPES_ID);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "recipes/*/ingredients", RECIPES_ID_INGREDIENTS);
        // Ingredients
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "ingredients", INGREDIENTS);

        // Shopping lists
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "shopping_list", SHOPPING_LIST);

        // Favorites
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "favorites", FAVORITES);

        // Search Index
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "search_index", SEARCH_INDEX);

        // Stores
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "stores", STORES);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "stores/*", STORE_ID);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "stores/*/deals", STORE_ID_DEALS);

        // Categories
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "categories", CATEGORIES);
        // Only the deals child route is registered for a single category.
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "categories/*/deals", CATEGORY_ID_DEALS);
        // Deals
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "deals", DEALS);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "deals/*", DEAL_ID);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "deals/*/meals", DEAL_ID_MEALS);

        // cafes
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "cafes", CAFES);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "cafes/*", CAFE_ID);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "cafes/*/meals", CAFE_ID_MEALS);

        // cafe meals
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "cafe_meals", CAFE_MEALS);

        // filters
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "filters", FILTERS);

        // recommendation
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "recommendations", RECOMMENDATIONS);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "recommendations/*", RECOMMENDATION_ID);

        // Meal categories
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "meal_categories", MEAL_CATEGORIES);
        matcher.addURI(TorsaliaContract.CONTENT_AUTHORITY, "meal_categories/*", MEAL_CATEGORIES_ID);

        // Any URI that matches none of these patterns returns NO_MATCH, and then falls into the
        // default branch of each switch.
        return matcher;
    }

    /**
     * Returning true tells the framework that the provider loaded. The helper is only constructed
     * here.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        mDatabaseHelper = new TorsaliaDatabase(context);
        return true;
    }

    /**
     * The helper is null until the framework has called onCreate.
     */
    public TorsaliaDatabase getDatabaseHelper(){
        return mDatabaseHelper;
    }


    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case MEALS: return "vnd.android.cursor.dir/vnd.torsalia.meal";
            case MEALS_ID: return "vnd.android.cursor.item/vnd.torsalia.meal";
            case MEALS_ID_RECIPES: return "vnd.android.cursor.dir/vnd.torsalia.recipe";
            case MEALS_ID_INGREDIENTS: return "vnd.android.cursor.dir/vnd.torsalia.ingredient";
            case RECIPES: return "vnd.android.cursor.dir/vnd.torsalia.recipe";
            case RECIPES_ID: return "vnd.android.cursor.item/vnd.torsalia.recipe";
            case RECIPES_ID_INGREDIENTS: return "vnd.android.cursor.dir/vnd.torsalia.ingredient";
            case INGREDIENTS: return "vnd.android.cursor.dir/vnd.torsalia.ingredient";
            case SHOPPING_LIST: return "vnd.android.cursor.dir/vnd.torsalia.shopping_list";
            case FAVORITES: return "vnd.android.cursor.dir/vnd.torsalia.favorites";
            case STORES: return "vnd.android.cursor.dir/vnd.torsalia.stores";
            case STORE_ID: return "vnd.android.cursor.item/vnd.torsalia.stores";
            case STORE_ID_DEALS: return "vnd.android.cursor.dir/vnd.torsalia.deal";
            case CATEGORIES: return "vnd.android.cursor.dir/vnd.torsalia.categories";
            case CATEGORY_ID_DEALS: return "vnd.android.cursor.dir/vnd.torsalia.deal";
            case DEALS: return "vnd.android.cursor.dir/vnd.torsalia.deal";
            case DEAL_ID: return "vnd.android.cursor.item/vnd.torsalia.deal";
            case DEAL_ID_MEALS: return "vnd.android.cursor.dir/vnd.torsalia.meal";
            case CAFES: return "vnd.android.cursor.dir/vnd.torsalia.cafe";
            case CAFE_ID: return "vnd.android.cursor.item/vnd.torsalia.cafe";
            case CAFE_ID_MEALS: return "vnd.android.cursor.dir/vnd.torsalia.cafe_meal";
            case CAFE_MEALS: return "vnd.android.cursor.dir/vnd.torsalia.cafe_meal";
            case RECOMMENDATIONS: return "vnd.android.cursor.dir/vnd.torsalia.recommendation";
            case RECOMMENDATION_ID: return "vnd.android.cursor.item/vnd.torsalia.recommendation";
            case MEAL_CATEGORIES: return "vnd.android.cursor.dir/vnd.torsalia.meal_categories";
            case MEAL_CATEGORIES_ID: return "vnd.android.cursor.item/vnd.torsalia.meal_categories";
            // SEARCH_INDEX and FILTERS have no case here, so asking for their type throws as well.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Reads and writes go through the same helper. The cursor keeps this database open after
        // the method returns.
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        final int match = sUriMatcher.match(uri);
        QueryBuilder builder = new QueryBuilder();

        // The resolved account name is not used later in this method.
        getQueryUser(uri);

        // The caller's selection goes into the builder first. Each case below then adds its own
        // where clauses on top of it, as CATEGORY_ID_DEALS does twice.
        if (!TextUtils.isEmpty(selection)) {
            builder.where(selection, selectionArgs);
        }

        switch (match) {
            case MEALS_ID:
                // The favorites join adds the on_list and num_favorites inputs for NUM_FAVORITES.
                // meal_id is pinned to the meals table because favorites also has a meal_id
                // column.
                final String mealId = TorsaliaContract.Meals.getMealId(uri);
                builder.table("meals")
                        .leftOuterJoin("favorites", Qualified.MEALS_MEAL_ID, Qualified.FAVORITES_MEAL_ID)
                        .map("meal_on_list", "on_list")
                        .map("num_favorites", Subquery.NUM_FAVORITES)
                        .mapToTable("meal_id", "meals")
                        .where(Qualified.MEALS_MEAL_ID + "=?", mealId);
                break;
            case MEALS:
                // The "search" parameter takes priority over "list_type". For example,
                // meals?search=soup&list_type=x takes the search branch, and list_type is ignored.
                final String query = uri.getQueryParameter("search");
                final String listType = uri.getQueryParameter("list_type");
                if (!TextUtils.isEmpty(query)) {
                    // Matching runs against the body column of meals_search with the MATCH
                    // operator. The row is then joined back to meals and favorites, and _id and
                    // meal_id come from meals so that every branch returns the same ids.
                    builder.table("meals_search")
                            .leftOuterJoin("meals", Qualified.MEALS_SEARCH_MEAL_ID, Qualified.MEALS_MEAL_ID)
                            .leftOuterJoin("favorites", Qualified.MEALS_MEAL_ID, Qualified.FAVORITES_MEAL_ID)
                            .map("meal_on_list", "on_list")
                            .map("num_favorites", Subquery.NUM_FAVORITES)
                            .mapToTable("_id", "meals")
                            .mapToTable("meal_id", "meals")
                            .where("body MATCH ?", query);
                } else if (listType != null) {
                    // Only meals linked to the given list type are returned. _id and meal_id come
                    // from meals_list here, unlike the other two branches.
                    builder.table("meals_list")
                            .leftOuterJoin("meals", Qualified.MEALS_LIST_MEAL_ID, Qualified.MEALS_MEAL_ID)
                            .leftOuterJoin("favorites", Qualified.MEALS_MEAL_ID, Qualified.FAVORITES_MEAL_ID)
                            .map("meal_on_list", "on_list")
                            .map("num_favorites", Subquery.NUM_FAVORITES)
                            .mapToTable("_id", "meals_list")
                            .mapToTable("meal_id", "meals_list")
                            .where("list_type=?", listType);
                } else {
                    builder.table("meals")
                            .leftOuterJoin("favorites", Qualified.MEALS_MEAL_ID, Qualified.FAVORITES_MEAL_ID)
                            .map("meal_on_list", "on_list")
                            .map("num_favorites", Subquery.NUM_FAVORITES)
                            .mapToTable("_id", "meals")
                            .mapToTable("meal_id", "meals");
                }
                break;
            case MEALS_ID_RECIPES:
                final String mealOfRecipesId = TorsaliaContract.Meals.getMealId(uri);

                // Each recipe of the meal is joined to the subquery aliased t, which supplies one
                // ingredients_list string per recipe. That string is exposed as the "ingredients"
                // column.
                builder.table("meals_recipes")
                        .leftOuterJoin("recipes", Qualified.MEALS_RECIPES_RECIPE_ID, Qualified.RECIPES_RECIPE_ID)
                        .leftOuterJoin(Subquery.RECIPE_INGREDIENTS_LIST + " t", Qualified.RECIPES_RECIPE_ID, "t.recipe_id")
                        .mapToTable("_id", "recipes")
                        .mapToTable("recipe_id", "recipes")
                        .map("ingredients", "ingredients_list")
                        .where("meal_id=?", mealOfRecipesId);
                break;
            case MEALS_ID_INGREDIENTS:
                final String mealOfIngredientsId = TorsaliaContract.Meals.getMealId(uri);
                // One row per ingredient of every recipe in the meal. quantity joins amount and
                // measure with a space, so amount 2 and measure "cup" become "2 cup". If either of
                // them is NULL, the || result is NULL.
                builder.table("meals_recipes")
                        .leftOuterJoin("recipes_ingredients", Qualified.MEALS_RECIPES_RECIPE_ID, Qualified.RECIPES_INGREDIENTS_RECIPE_ID)
                        .mapToTable("_id", "recipes_ingredients")
                        .mapToTable("ingredient_id", "recipes_ingredients")
                        .mapToTable("recipe_id", "recipes_ingredients")
                        .map("name", "name")
                        .map("recipe_id", Qualified.MEALS_RECIPES_RECIPE_ID)
                        .map("quantity", "amount || ' ' || measure")
                        .map("amount", "amount")
                        .map("measure", "measure")
                        .where("meal_id=?", mealOfIngredientsId);
                break;
            case RECIPES_ID_INGREDIENTS:
                final String ingredientRecipeId = TorsaliaContract.Recipes.getRecipeId(uri);
                // Like the meal ingredients route but scoped to a single recipe, with no join, so
                // recipe_id needs no qualifying.
                builder.table("recipes_ingredients")
                        .mapToTable("ingredient_id", "recipes_ingredients")
                        .mapToTable("recipe_id", "recipes_ingredients")
                        .map("name", "name")
                        .map("recipe_id", "recipe_id")
                        .map("quantity", "amount || ' ' || measure")
                        .map("amount", "amount")
                        .map("measure", "measure")
                        .where("recipe_id=?", ingredientRecipeId);
                break;
            case SHOPPING_LIST:
                // A shopping item can point to an ingredient, a deal, or neither, so both joins
                // are left joins. product_name falls back in order: the item's own name, then the
                // ingredient name, then the deal name. category shows 'Uncategorized' when it is
                // NULL.
                builder.table("shopping_list")
                        .leftOuterJoin("ingredients", Qualified.SHOPPING_LIST_INGREDIENT_ID, Qualified.INGREDIENTS_INGREDIENT_ID)
                        .leftOuterJoin("deals", Qualified.SHOPPING_LIST_DEAL_ID, Qualified.DEALS_DEAL_ID)
                        .mapToTable("_id", "shopping_list")
                        .mapToTable("ingredient_id", "shopping_list")
                        .mapToTable("product_name", "shopping_list")
                        .mapToTable("deal_id", "shopping_list")
                        .map("store_image", "deal_store_image")
                        .map("deal_description", "deal_description")
                        .map("deal_expiration", "expiration_date")
                        .map("category", "IFNULL(category, 'Uncategorized')")
                        .map("product_name", "COALESCE(product_name, ingredient_name, deal_name)");
                break;
            case FAVORITES:
                builder.table("favorites");
                break;
            case STORES:
                builder.table("stores");
                break;
            case STORE_ID:
                final String storeId = TorsaliaContract.Stores.getStoreId(uri);
                builder.table("stores")
                        .where("store_id=?", storeId);
                break;
            case STORE_ID_DEALS:
                final String storesStoreId = TorsaliaContract.Stores.getStoreId(uri);
                // Lists every deal of one store with the store image joined in. Unlike DEALS and
                // CATEGORY_ID_DEALS, this route applies no is_selected filter.
                builder.table("deals")
                        .leftOuterJoin("stores", Qualified.DEALS_STORE_ID, Qualified.STORES_STORE_ID)
                        .mapToTable("_id", "deals")
                        .map("deal_store_image", "store_image")
                        .where("deal_store_id=?", storesStoreId);
                break;
            case CATEGORIES:
                // deals_count comes from the correlated CATEGORY_DEALS_COUNT subquery, evaluated
                // for each category row.
                builder.table("categories")
                        .map("deals_count", Subquery.CATEGORY_DEALS_COUNT);
                break;
            case CATEGORY_ID_DEALS:
                final String categoryId = TorsaliaContract.Categories.getCategoryId(uri);
                // Two where calls restrict the result to deals in the category whose is_selected
                // is "1".
                builder.table("deals")
                        .leftOuterJoin("stores", Qualified.DEALS_STORE_ID, Qualified.STORES_STORE_ID)
                        .mapToTable("_id", "deals")
                        .map("deal_store_image", "store_image")
                        .where("deal_category_id=?", categoryId)
                        .where("is_selected=?", "1");
                break;
            case DEALS:
                builder.table("deals")
                        .leftOuterJoin("stores", Qualified.DEALS_STORE_ID, Qualified.STORES_STORE_ID)
                        .mapToTable("_id", "deals")
                        .map("deal_store_image", "store_image")
                        .where("is_selected=?", "1");
                break;
            case DEAL_ID:
                final String dealId = TorsaliaContract.Deals.getDealId(uri);
                builder.table("deals")
                        .where("deal_id=?", dealId);
                break;
            case DEAL_ID_MEALS:
                // The deal id is parsed, but the result is not used, and the query reads the whole
                // meals table.
                TorsaliaContract.Deals.getDealId(uri);
                builder.table("meals");
                break;
            case CAFES:
                builder.table("cafes");
                break;
            case CAFE_ID:
                final String cafeId = TorsaliaContract.Cafes.getCafeId(uri);
                builder.table("cafes")
                        .where("cafe_id=?", cafeId);
                break;
            case CAFE_ID_MEALS:
                final String mealsCafeId = TorsaliaContract.Cafes.getCafeId(uri);
                builder.table("cafe_meals")
                        .where("cafe_id=?", mealsCafeId);
                break;
            case CAFE_MEALS:
                builder.table("cafe_meals");
                break;
            case FILTERS:
                builder.table("filters");
                break;
            case RECOMMENDATIONS:
                builder.table("recommendations");
                break;
            case MEAL_CATEGORIES:
                builder.table("meal_categories");
                break;
            case MEAL_CATEGORIES_ID:
                // The path segment is compared with category_name, not with an id column.
                final String mealCategoriesId = TorsaliaContract.MealCategories.getCategoryId(uri);
                builder.table("meal_categories")
                    .where("category_name=?", mealCategoriesId);
                break;
            default:
                // Codes that match but have no case here, such as RECIPES, RECIPES_ID,
                // INGREDIENTS, SEARCH_INDEX and RECOMMENDATION_ID, also end up here.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // If this is a limited query, apply to builder
        final String limit = uri.getQueryParameter("limit");
        final boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));
        final String groupBy = uri.getQueryParameter("group_by");
        // HAVING is always null on this path.
        final Cursor cursor = builder.query(db, distinct, projection, groupBy, null, sortOrder, limit);
        // Registering the request URI lets notifyChange calls from later writes tell this cursor's
        // observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri result;
        switch (match) {
            case MEALS:
                // With a list_type, the meals_list link row is written before the meal itself.
                // Each insertOrThrow throws SQLException on a constraint failure, which skips
                // notifyChange.
                final String mealId = values.getAsString("meal_id");
                final String listType = uri.getQueryParameter("list_type");
                if(listType != null) {
                    final ContentValues listValues = new ContentValues();
                    listValues.put("list_type", listType);
                    listValues.put("meal_id", mealId);
                    db.insertOrThrow("meals_list", null, listValues);
                }
                db.insertOrThrow("meals", null, values);
                // The returned URI is built from the caller's meal_id, not from the rowid that
                // insertOrThrow returns.
                result = TorsaliaContract.Meals.buildMealUri(mealId);
                break;
            case MEALS_ID_RECIPES:
                // The link row gets the meal id from the URI and the recipe id from values, and
                // then the recipe row itself is inserted from values.
                final String mealsRecipesId = TorsaliaContract.Meals.getMealId(uri);
                final String recipeId = values.getAsString("recipe_id");
                final ContentValues mealsRecipesValues = new ContentValues();
                mealsRecipesValues.put("meal_id", mealsRecipesId);
                mealsRecipesValues.put("recipe_id", recipeId);
                db.insertOrThrow("meals_recipes", null, mealsRecipesValues);
                db.insertOrThrow("recipes", null, values);
                result = TorsaliaContract.Recipes.buildRecipeUri(recipeId);
                break;
            case RECIPES:
                db.insertOrThrow("recipes", null, values);
                result = TorsaliaContract.Recipes.buildRecipeUri(values.getAsString("recipe_id"));
                break;
            case RECIPES_ID_INGREDIENTS:
                final String ingredientRecipeId = TorsaliaContract.Recipes.getRecipeId(uri);
                // The recipe_id in values is overwritten with the id from the URI, so the path
                // always decides which recipe the ingredient belongs to.
                values.put("recipe_id", ingredientRecipeId);
                db.insertOrThrow("recipes_ingredients", null, values);
                result = TorsaliaContract.Ingredients.buildIngredientUri(values.getAsString("ingredient_id"));
                break;
            case INGREDIENTS:
                db.insertOrThrow("ingredients", null, values);
                result = TorsaliaContract.Ingredients.buildIngredientUri(values.getAsString("ingredient_id"));
                break;
            case FAVORITES:
                db.insertOrThrow("favorites", null, values);
                result = TorsaliaContract.Meals.buildMealUri(values.getAsString("meal_id"));
                break;
            case SHOPPING_LIST:
                db.insertOrThrow("shopping_list", null, values);
                // The item URI is built from ingredient_id. For a row without one, getAsString
                // returns null.
                result = TorsaliaContract.ShoppingList.buildItemUri(values.getAsString("ingredient_id"));
                break;
            case STORES:
                db.insertOrThrow("stores", null, values);
                result = TorsaliaContract.Stores.buildStoreUri(values.getAsString("store_id"));
                break;
            case CATEGORIES:
                db.insertOrThrow("categories", null, values);
                result = TorsaliaContract.Categories.buildCategoryUri(values.getAsString("category_id"));
                break;
            case DEALS:
                db.insertOrThrow("deals", null, values);
                result = TorsaliaContract.Deals.buildDealUri(values.getAsString("deal_id"));
                break;
            case CAFES:
                db.insertOrThrow("cafes", null, values);
                result = TorsaliaContract.Cafes.buildCafeUri(values.getAsString("cafe_id"));
                break;
            case CAFE_MEALS:
                db.insertOrThrow("cafe_meals", null, values);
                result = TorsaliaContract.CafeMeals.buildMealUri(values.getAsString("cafe_meal_id"));
                break;
            case FILTERS:
                db.insertOrThrow("filters", null, values);
                result = TorsaliaContract.Filters.buildFilterUri(values.getAsString("option_id"));
                break;
            case RECOMMENDATIONS:
                db.insertOrThrow("recommendations", null, values);
                result = TorsaliaContract.Recommendations.buildRecommendationUri(values.getAsString("recommendation_id"));
                break;
            case MEAL_CATEGORIES:
                db.insertOrThrow("meal_categories", null, values);
                result = TorsaliaContract.MealCategories.buildCategoryUri(values.getAsString("category_id"));
                break;
            // Codes without a case here, including every id route except MEALS_ID_RECIPES, are
            // rejected.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Notification runs only after the insert has succeeded.
        notifyChange(uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int retVal;
        // The search_index route rebuilds the index instead of updating rows. It reports 1
        // whatever the outcome and sends no change notification.
        if(match == SEARCH_INDEX){
            TorsaliaDatabase.updateSearchIndex(db);
            retVal = 1;
        } else {
            // The caller's selection is combined with any id condition from the URI. For example,
            // updating meals/7 only touches rows with meal_id 7 that also match the selection.
            QueryBuilder builder = buildSimpleSelection(uri);
            retVal = builder.where(selection, selectionArgs).update(db, values);
            notifyChange(uri);
        }
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        QueryBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri);
        return retVal;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // All operations share one transaction, so either every write commits or none does.
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the results array lets an operation use back-references to the results
                // of earlier operations. Each operation runs through this provider's insert,
                // update or delete, so their notifications are sent before the transaction
                // commits.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // If any apply call throws, this line is skipped, and endTransaction in the finally
            // block rolls back all the writes.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyChange(Uri uri) {
        // getBooleanQueryParameter treats an absent parameter as false, and "false" or "0" also
        // count as false. Any other value, such as silent=true, suppresses every notification for
        // this URI, including the related ones below.
        if (!uri.getBooleanQueryParameter("silent", false)) {
            final int match = sUriMatcher.match(uri);
            // Some changes also affect other collections, so their URIs are notified too. A
            // favorites write refreshes meal lists, whose num_favorites depends on favorites. A
            // store write refreshes deals, which join in store_image.
            switch (match) {
                case FAVORITES:
                    // The recursive call runs the same silent check on the meals URI. Because that
                    // URI matches no case in the switch, the recursion stops after one level.
                    notifyChange(TorsaliaContract.Meals.CONTENT_URI);
                    break;
                case STORES:
                case STORE_ID:
                    notifyChange(TorsaliaContract.Deals.CONTENT_URI);
                    break;
            }

            // A null observer means every registered observer of this URI is notified, the caller
            // included.
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Returns the account name as defined in the URI, otherwise the active account name
     */
    private String getQueryUser(final Uri uri) {
        // An account named in the URI takes priority. Only when it is absent does the method fall
        // back to the active account.
        String accountName = TorsaliaContract.getQueryUser(uri);
        if(accountName == null){
            accountName = AuthUtils.getActiveAccountName(getContext());
        }
        return accountName;
    }

    /**
     * This is shared by update and delete. It only picks one table plus an optional id or
     * list_type condition, with no joins or mapped columns, so writes always hit a single real
     * table.
     */
    private QueryBuilder buildSimpleSelection(Uri uri) {
        QueryBuilder builder = new QueryBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case MEALS:
                String listType = uri.getQueryParameter("list_type");
                // With a list_type, writes go to the meals_list link rows, not to the meals table.
                if(listType != null) {
                    builder.table("meals_list").where("list_type=?", listType);
                }else{
                    builder.table("meals");
                }
                break;
            case MEALS_ID:
                final String mealId = TorsaliaContract.Meals.getMealId(uri);
                builder.table("meals").where("meal_id=?", mealId);
                break;
            case RECIPES:
                builder.table("recipes");
                break;
            case RECIPES_ID:
                final String recipeId = TorsaliaContract.Recipes.getRecipeId(uri);
                builder.table("recipes").where("recipe_id=?", recipeId);
                break;
            case INGREDIENTS:
                builder.table("ingredients");
                break;
            case FAVORITES:
                builder.table("favorites");
                break;
            case SHOPPING_LIST:
                builder.table("shopping_list");
                break;
            case STORES:
                builder.table("stores");
                break;
            case CATEGORIES:
                builder.table("categories");
                break;
            case DEALS:
                builder.table("deals");
                break;
            case CAFES:
                builder.table("cafes");
                break;
            case CAFE_ID:
                final String cafeId = TorsaliaContract.Cafes.getCafeId(uri);
                builder.table("cafes").where("cafe_id=?", cafeId);
                break;
            case CAFE_MEALS:
                builder.table("cafe_meals");
                break;
            case FILTERS:
                builder.table("filters");
                break;
            case RECOMMENDATIONS:
                builder.table("recommendations");
                break;
            case RECOMMENDATION_ID:
                final String recommendationId = TorsaliaContract.Recommendations.getRecommendationId(uri);
                builder.table("recommendations").where("recommendation_id=?",recommendationId);
                break;
            case MEAL_CATEGORIES:
                builder.table("meal_categories");
                break;
            default:
                // Unknown routes throw UnsupportedOperationException here, whereas query and
                // insert throw IllegalArgumentException.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return builder;
    }

    /**
     * Make a tuple of question marks (i.e. (?,?,?...?) with length n
     */
    public static String makeQuestionMarkTuple(int n) {
        // For n of zero or less the result is "()".
        if (n < 1) {
            return "()";
        } else {
            // For n = 3 the builder starts with "(?", the loop appends ",?" twice, and the closing
            // bracket gives "(?,?,?)".
            StringBuilder b = new StringBuilder();
            b.append("(?");
            for (int i = 1; i < n; i++) {
                b.append(",?");
            }
            b.append(")");
            return b.toString();
        }
    }
}

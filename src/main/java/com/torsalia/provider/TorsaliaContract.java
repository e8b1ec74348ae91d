package com.torsalia.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Holds only static constants, static helpers and nested types, so it is used without an instance.
 */
public class TorsaliaContract {

    /**
     * Every CONTENT_URI below is built from this value through BASE_CONTENT_URI, so changing it
     * changes all table URIs at once.
     */
    public static final String CONTENT_AUTHORITY = "com.torsalia";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /* query params */
    public static final String QUERY_DISTINCT = "distinct";
    public static final String QUERY_GROUP_BY = "group_by";
    /**
     * Set to "true" by silenceUri.
     */
    public static final String QUERY_SILENT = "silent";
    public static final String QUERY_LIMIT = "limit";
    public static final String QUERY_SEARCH = "search";
    /**
     * Written by queryAsUser and read by getQueryUser, so both sides use this one key.
     */
    public static final String QUERY_USER = "user";

    public static Uri silenceUri(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(QUERY_SILENT, "true")
                .build();
    }

    /**
     * Appends user=<id> after any parameters already present, with the value encoded by
     * Uri.Builder; an existing user parameter is kept, so getQueryUser returns whichever came
     * first.
     */
    public static Uri queryAsUser(Uri uri, String id) {
        return uri.buildUpon()
                .appendQueryParameter(QUERY_USER, id)
                .build();
    }

    /**
     * Returns the decoded value of the first user parameter, or null when the URI has none.
     */
    public static String getQueryUser(Uri uri) {
        return uri.getQueryParameter(QUERY_USER);
    }

    /**
     * Column names for the meals table. SOURCE, TOTAL_TIME and ACTIVE_TIME use the same strings as
     * the matching RecipesColumns names, and the nutrition names match ProductsColumns.
     */
    interface MealsColumns {
        /* core info */
        String MEAL_ID = "meal_id";
        String MEAL_NAME = "meal_name";
        String MEAL_TYPE = "meal_type";
        String MEAL_PREVIEW = "meal_preview";
        String SERVING_SIZE = "serving_size";
        String ATTRIBUTION = "attribution";
        String IS_GOOD_CHOICE = "is_good_choice";
        /* times */
        String TOTAL_TIME = "total_time";
        String ACTIVE_TIME = "active_time";
        /* nutrition info */
        String CALORIES = "calories";
        String VITAMIN_C = "vitamin_c";
        String CARBS = "carbs";
        String FIBER = "fiber";
        String PROTEIN = "protein";
        String SODIUM = "sodium";
        String SATURATED_FAT = "saturated_fat";
        String SUGAR = "sugar";
        String CALCIUM = "calcium";
        String VITAMIN_A = "vitamin_a";
        /* user data */
        String IS_FAVORITE = "is_favorite";
        /**
         * The count of favorites is a separate column from the per-user IS_FAVORITE value.
         */
        String NUM_FAVORITES = "num_favorites";
        String MEAL_ON_LIST = "meal_on_list";
        /* flags */
        String MEDITERRANEAN = "mediterranean";
        String PALEO = "paleo";
        String VEGAN = "vegan";
        String VEGETARIAN = "vegetarian";

        String SOURCE = "source";
    }

    /**
     * Column names for the recipes table. RECIPE_ID is the same string that IngredientsColumns
     * uses to tie ingredient rows to a recipe.
     */
    interface RecipesColumns {
        String RECIPE_ID = "recipe_id";
        String RECIPE_NAME = "recipe_name";
        String INGREDIENTS = "ingredients";
        String DIRECTIONS = "directions";
        String TIPS = "tips";
        String NUTRITION = "nutrition";
        String SOURCE = "source";
        String TOTAL_TIME = "total_time";
        String ACTIVE_TIME = "active_time";
    }

    /**
     * Column names for ingredient rows. RECIPE_ID is "recipe_id", the same as in RecipesColumns.
     * NAME and INGREDIENT_NAME are two separate columns.
     */
    interface IngredientsColumns {
        String INGREDIENT_ID = "ingredient_id";
        String RECIPE_ID = "recipe_id";
        String NAME = "name";
        String AMOUNT = "amount";
        String MEASURE = "measure";
        String QUANTITY = "quantity";
        String INGREDIENT_NAME = "ingredient_name";
    }

    /**
     * Column names for products. Its nutrition names equal those in MealsColumns, so the same
     * string refers to the same nutrient in both tables.
     */
    interface ProductsColumns {
        String PRODUCT_ID = "product_id";
        String PRODUCT_NAME = "product_name";
        String PRODUCT_IMAGE = "product_image";
        String DESCRIPTION = "description";

        String VITAMIN_C = "vitamin_c";
        String CARBS = "carbs";
        String FIBER = "fiber";
        String PROTEIN = "protein";
        String SODIUM = "sodium";
        String SATURATED_FAT = "saturated_fat";
        String SUGAR = "sugar";
        String CALCIUM = "calcium";
        String VITAMIN_A = "vitamin_a";
    }

    /**
     * Column names for deals. The store and category keys carry a "deal_" prefix and differ from
     * StoresColumns ("store_id") and CategoriesColumns ("category_id"), so both sets can appear in
     * one result without a name clash. ZIP_CODE here is "zip_code", while stores use
     * "store_zip_code".
     */
    interface DealsColumns {
        String DEAL_ID = "deal_id";
        String DEAL_NAME = "deal_name";
        String DEAL_IMAGE = "deal_image";
        String DEAL_DESCRIPTION = "deal_description";
        String EXPIRATION_DATE = "expiration_date";

        String STORE_ID = "deal_store_id";
        String STORE_IMAGE = "deal_store_image";

        String CATEGORY_ID = "deal_category_id";
        String CATEGORY_NAME = "deal_category_name";

        String ZIP_CODE = "zip_code";

        /**
         * Same string as ProductsColumns.PRODUCT_ID, which links a deal to its product.
         */
        String PRODUCT_ID = "product_id";
        String PRODUCT_DESCRIPTION = "product_description";

    }

    /**
     * CATEGORY_ID and CATEGORY_NAME use the same strings as MealCategoryColumns, although the two
     * belong to different tables.
     */
    interface CategoriesColumns {
        String CATEGORY_ID = "category_id";
        String CATEGORY_NAME = "category_name";
        String DEALS_COUNT = "deals_count";
    }

    /**
     * STORE_IMAGE is "store_image", the same string as ShoppingListColumns.STORE_IMAGE.
     */
    interface StoresColumns {
        String STORE_ID = "store_id";
        String STORE_NAME = "store_name";
        String STORE_IMAGE = "store_image";
        String ZIP_CODE = "store_zip_code";
        String IS_SELECTED = "is_selected";
        String STORE_URL = "store_url";
    }

    /**
     * Column names for meal categories. The id and name strings match CategoriesColumns.
     */
    interface MealCategoryColumns {
        String CATEGORY_ID = "category_id";
        String CATEGORY_NAME = "category_name";
        String CATEGORY_TITLE = "category_title";
        String CATEGORY_DESCRIPTION = "category_description";
        String CATEGORY_IMAGE_URL = "category_image_url";
        String CATEGORY_RECOMMENDED = "category_recommended";
    }

    /**
     * MEAL_ID matches MealsColumns.MEAL_ID. The on-list flag here is "on_list", not the
     * "meal_on_list" name used in MealsColumns. DIRTY_FLAG uses the same string in every table
     * that has one.
     */
    interface FavoritesColumns {
        String MEAL_ID = "meal_id";
        String FAVORITES_ON_LIST = "on_list";
        String DIRTY_FLAG = "dirty_flag";
    }

    /**
     * Column names for shopping list rows. INGREDIENT_ID, MEAL_ID and DEAL_ID use the same strings
     * as the ids of the ingredient, meal and deal tables, and the deal details appear again here
     * under their own names.
     */
    interface ShoppingListColumns {
        String SHOPPING_ITEM_ID = "shopping_item_id";
        String AMOUNT = "amount";
        String MEASURE = "measure";
        String CHECKED = "checked";
        String CATEGORY = "category";
        String INGREDIENT_ID = "ingredient_id";
        String MEAL_ID = "meal_id";
        String ON_LIST = "on_list";
        String DIRTY_FLAG = "dirty_flag";

        String PRODUCT_NAME = "product_name";
        String STORE_IMAGE = "store_image";
        String DEAL_ID = "deal_id";
        String DEAL_DESCRIPTION = "deal_description";
        String DEAL_EXPIRATION = "deal_expiration";

    }

    /**
     * Each row pairs a group with one option, and OPTION_SELECTED records that option's state.
     */
    interface FilterColumns {
        String GROUP_ID = "group_id";
        String GROUP_NAME = "group_name";
        String OPTION_ID = "option_id";
        String OPTION_NAME = "option_name";
        String OPTION_SELECTED = "option_selected";
        String DIRTY_FLAG = "dirty_flag";
    }

    /**
     * Column names for cafes. CAFE_ID is also the key that CafeMealsColumns uses to point to its
     * cafe.
     */
    interface CafesColumns {
        String CAFE_ID = "cafe_id";
        String CAFE_LOCATION = "cafe_location";
        String CAFE_LOCATION_NAME = "cafe_location_name";
        String CAFE_NAME = "cafe_name";
        String CAFE_URL = "cafe_url";
        String DIRTY_FLAG = "dirty_flag";
    }

    interface CafeMealsColumns {
        String CAFE_MEAL_ID = "cafe_meal_id";
        String CAFE_MEAL_NAME = "cafe_meal_name";
        String CAFE_MEAL_TYPE = "cafe_meal_type";
        String CAFE_MEAL_DESCRIPTION = "cafe_meal_description";
        String CAFE_MEAL_TAGS = "cafe_meal_tags";
        String CAFE_MEAL_DIETS = "cafe_meal_diets";
        String CAFE_MEAL_ALLERGENS = "cafe_meal_allergens";
        String IS_FEATURED = "is_featured";
        String CAFE_MEAL_NOTES = "cafe_meal_notes";

        /**
         * Same string as CafesColumns.CAFE_ID, which ties each cafe meal to a cafe row.
         */
        String CAFE_ID = "cafe_id";
    }

    /**
     * Column names for recommendations. It carries the shared DIRTY_FLAG name, like the favorites,
     * shopping list, filters and cafes columns.
     */
    interface RecommendationColumns {
        String RECOMMENDATION_ID = "recommendation_id";
        String IMAGE_URI = "image_uri";
        String ICON_NAME = "icon_name";
        String STYLE = "style";
        String PERSISTENT = "persistent";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String LINKS = "links";
        String CATEGORY_URI = "category_uri";
        String CATEGORY_THEME_DARK = "category_theme_dark";
        String CATEGORY_THEME_LIGHT = "category_theme_light";
        String FEEDBACK = "feedback";
        String DIRTY_FLAG = "dirty_flag";
    }

    /**
     * General search index, handles all searches
     */
    public static class SearchIndex {
        /**
         * Unlike the table classes, it defines only a path and a URI: it has no MIME types, no
         * builders and no BaseColumns.
         */
        public static final String CONTENT_PATH = "search_index";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();
    }

    /**
     * Meals table
     */
    public static class Meals implements BaseColumns, MealsColumns {
        /**
         * Path segment 0 of every meals URI. The getMealId method depends on the id coming right
         * after it.
         */
        public static final String CONTENT_PATH = "meals";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        /**
         * The dir type describes a set of rows and the item type a single row, following Android's
         * cursor MIME pattern. Every table class below follows the same pair pattern.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.meal";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.meal";

        public static final String PATH_RECIPES = "recipes";
        public static final String PATH_INGREDIENTS = "ingredients";

        /**
         * The list_type value is a plain string, so callers should pass the TYPE_ constants.
         * TYPE_SNACK's value is "snack1", not "snack".
         */
        public static final String QUERY_LIST_TYPE = "list_type";
        public static final String TYPE_BREAKFAST = "breakfast";
        public static final String TYPE_DINNER = "dinner";
        public static final String TYPE_LUNCH = "lunch";
        public static final String TYPE_SNACK = "snack1";

        public static Uri buildMealUri(String mealId) {
            return CONTENT_URI.buildUpon().appendPath(mealId).build();
        }

        /**
         * A null listType becomes "all", so the returned URI always has a list_type parameter. Any
         * other string passes through without a check against the TYPE_ constants.
         */
        public static Uri buildListUri(String listType) {
            if (listType == null) {
                listType = "all";
            }
            return CONTENT_URI.buildUpon()
                    .appendQueryParameter(QUERY_LIST_TYPE, listType)
                    .build();
        }

        /**
         * An empty or null query returns the bare CONTENT_URI with no search parameter. Otherwise
         * each run of spaces becomes " *" and a "*" is added at the end. Example: "chicken  soup"
         * becomes "chicken *soup*", and "rice" becomes "rice*".
         */
        public static Uri buildSearchUri(String query) {
            if (!TextUtils.isEmpty(query)) {
                String search = query.replaceAll(" +", " *") + "*";
                return CONTENT_URI.buildUpon().appendQueryParameter(QUERY_SEARCH, search).build();
            } else {
                return CONTENT_URI;
            }
        }

        public static Uri buildRecipesDirUri(String mealId) {
            return CONTENT_URI.buildUpon().appendPath(mealId).appendPath(PATH_RECIPES).build();
        }

        /**
         * Same shape as buildRecipesDirUri, with "ingredients" as the last segment.
         */
        public static Uri buildIngredientsDirUri(String mealId) {
            return CONTENT_URI.buildUpon().appendPath(mealId).appendPath(PATH_INGREDIENTS).build();
        }

        /**
         * Returns decoded path segment 1 without checking that segment 0 is "meals". For the bare
         * CONTENT_URI there is only one segment, so get(1) throws IndexOutOfBoundsException.
         */
        public static String getMealId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Recipes table
     */
    public static class Recipes implements BaseColumns, RecipesColumns {
        public static final String CONTENT_PATH = "recipes";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.recipe";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.recipe";

        public static final String PATH_INGREDIENTS = "ingredients";

        public static Uri buildRecipeUri(String recipeId) {
            return CONTENT_URI.buildUpon().appendPath(recipeId).build();
        }

        /**
         * The recipe id stays at segment 1 with "ingredients" after it, so getRecipeId reads it
         * from this URI as well.
         */
        public static Uri buildIngredientsDirUri(String recipeId) {
            return CONTENT_URI.buildUpon().appendPath(recipeId).appendPath(PATH_INGREDIENTS).build();
        }

        /**
         * Reads segment 1, so it throws on the bare CONTENT_URI just like getMealId.
         */
        public static String getRecipeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Ingredients table
     */
    public static class Ingredients implements BaseColumns, IngredientsColumns {
        public static final String CONTENT_PATH = "ingredients";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.ingredient";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.ingredient";

        public static Uri buildIngredientUri(String ingredientId) {
            return CONTENT_URI.buildUpon().appendPath(ingredientId).build();
        }


    }

    /**
     * Products table
     */
    public static class Products implements BaseColumns, ProductsColumns {
        public static final String CONTENT_PATH = "products";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.product";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.product";

        public static final String PATH_DEALS = "deals";
        public static final String PATH_MEALS = "meals";

        public static Uri buildProductUri(String productId) {
            return CONTENT_URI.buildUpon().appendPath(productId).build();
        }

        public static Uri buildDealsDir(String productId) {
            return CONTENT_URI.buildUpon().appendPath(productId).appendPath(PATH_DEALS).build();
        }

        public static Uri buildMealsDir(String productId) {
            return CONTENT_URI.buildUpon().appendPath(productId).appendPath(PATH_MEALS).build();
        }

        /**
         * Segment 1 holds the product id for all three builder shapes above. It throws for the
         * bare CONTENT_URI.
         */
        public static String getProductId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Deals table
     */
    public static class Deals implements BaseColumns, DealsColumns {
        public static final String CONTENT_PATH = "deals";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.deal";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.deal";

        public static final String PATH_MEALS = "meals";

        public static Uri buildDealUri(String dealId) {
            return CONTENT_URI.buildUpon().appendPath(dealId).build();
        }

        public static Uri buildMealsDir(String dealId) {
            return CONTENT_URI.buildUpon().appendPath(dealId).appendPath(PATH_MEALS).build();
        }

        /**
         * Reads the id from segment 1, so it needs at least one segment after "deals".
         */
        public static String getDealId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Categories table
     */
    public static class Categories implements BaseColumns, CategoriesColumns {
        public static final String CONTENT_PATH = "categories";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        /**
         * Its MIME subtype is plural ("categories"), while Meals uses the singular "meal".
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.categories";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.categories";

        public static final String PATH_DEALS = "deals";

        public static Uri buildCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }

        public static Uri buildDealsDir(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(PATH_DEALS).build();
        }

        /**
         * Reads segment 1 of a category URI and throws when that segment is missing.
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Stores table
     */
    public static class Stores implements BaseColumns, StoresColumns {
        public static final String CONTENT_PATH = "stores";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.stores";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.stores";

        public static final String PATH_DEALS = "deals";


        public static Uri buildStoreUri(String storeId) {
            return CONTENT_URI.buildUpon().appendPath(storeId).build();
        }

        public static Uri buildDealsDir(String storeId) {
            return CONTENT_URI.buildUpon().appendPath(storeId).appendPath(PATH_DEALS).build();
        }

        /**
         * Reads the id from segment 1 and throws for the bare CONTENT_URI.
         */
        public static String getStoreId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Meal Categories table
     */
    public static class MealCategories implements BaseColumns, MealCategoryColumns {
        /**
         * Its path "meal_categories" is separate from "categories", although the id and name
         * column strings are shared.
         */
        public static final String CONTENT_PATH = "meal_categories";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.meal_categories";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.meal_categories";

        public static Uri buildCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }

        /**
         * Reads segment 1 and throws when the URI has no id.
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Favorites table
     */
    public static class Favorites implements BaseColumns, FavoritesColumns {
        /**
         * Defines only the path, the URI and the MIME types, with no builder or id getter.
         */
        public static final String CONTENT_PATH = "favorites";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.favorites";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.favorites";


    }

    /**
     * Shopping list table
     */
    public static class ShoppingList implements BaseColumns, ShoppingListColumns {
        public static final String CONTENT_PATH = "shopping_list";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.shopping_list";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.shopping_list";

        public static Uri buildItemUri(String ingredientId) {
            return CONTENT_URI.buildUpon().appendPath(ingredientId).build();
        }

    }

    /**
     * Filter table
     */
    public static class Filters implements BaseColumns, FilterColumns {
        public static final String CONTENT_PATH = "filters";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.filters";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.filters";

        public static Uri buildFilterUri(String optionId) {
            return CONTENT_URI.buildUpon().appendPath(optionId).build();
        }


    }

    /**
     * Cafes table
     */
    public static class Cafes implements BaseColumns, CafesColumns {
        public static final String CONTENT_PATH = "cafes";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.cafe";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.cafe";

        /**
         * Set only by the two-argument buildCafeUri.
         */
        public static final String PARAM_BEACON_ID = "beacon_id";

        public static final String PATH_MEALS = "meals";


        public static Uri buildCafeUri(String cafeId) {
            return CONTENT_URI.buildUpon().appendPath(cafeId).build();
        }

        /**
         * Gives the same path as the one-argument form plus ?beacon_id=<beaconId>. Because the
         * path is unchanged, getCafeId returns the same id for both forms.
         */
        public static Uri buildCafeUri(String cafeId, String beaconId) {
            return CONTENT_URI.buildUpon().appendPath(cafeId).appendQueryParameter(PARAM_BEACON_ID,
                    beaconId).build();
        }

        public static Uri buildMealsDir(String cafeId) {
            return CONTENT_URI.buildUpon().appendPath(cafeId).appendPath(PATH_MEALS).build();
        }

        public static String getCafeId(Uri uri) {
            return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        }


    }

    /**
     * Cafe meals table
     */
    public static class CafeMeals implements BaseColumns, CafeMealsColumns {
        public static final String CONTENT_PATH = "cafe_meals";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.cafe_meal";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.cafe_meal";


        public static Uri buildMealUri(String mealId) {
            return CONTENT_URI.buildUpon().appendPath(mealId).build();
        }

    }

    /**
     * Recommendations table
     */
    public static class Recommendations implements BaseColumns, RecommendationColumns {
        public static final String CONTENT_PATH = "recommendations";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(CONTENT_PATH)
                .build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torsalia.recommendation";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.torsalia.recommendation";


        public static Uri buildRecommendationUri(String recommendationId) {
            return CONTENT_URI.buildUpon().appendPath(recommendationId).build();
        }

        /**
         * Reads the id from segment 1 and throws IndexOutOfBoundsException when the URI is the
         * bare CONTENT_URI.
         */
        public static String getRecommendationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}

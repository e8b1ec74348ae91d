/*
 * Creates and maintains the app's local SQLite schema, and offers a provider-level wipe of
 * selected tables. SQLiteOpenHelper calls onCreate for a fresh database and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. Both run createTables, and onUpgrade runs
 * dropTables first, so an upgrade discards every row instead of migrating it. Both paths then
 * request a sync through TorsaliaService with the context saved by the constructor. The SQL
 * strings are built by concatenating the names in Tables with the foreign-key clause text in
 * References. clean works through content URIs rather than the raw database and queues deletes for
 * six tables in one batch.
 */
package com.torsalia.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsalia.service.TorsaliaService;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;

/**
 * On onCreate and onUpgrade, the Database Helper will make sure the necessary tables
 * and schemas are in place and then it kicks off the Torsalia Service for a sync.
 */
public class TorsaliaDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "torsalia";
    /**
     * Schema edits in createTables reach existing installs only when this number rises, because
     * SQLiteOpenHelper compares it with the version stored in the database file. For example, a
     * file at 20 opened with 21 triggers onUpgrade, which drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 21;

    /**
     * Kept so that onCreate and onUpgrade, which receive no context, can start the sync; it is set
     * once in the constructor.
     */
    private Context mContext = null;

    public TorsaliaDatabase(Context context) {
        // Passing null as the cursor factory means default cursors are used. Opening is lazy: no
        // table exists until the first getReadableDatabase or getWritableDatabase call, which is
        // when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, TorsaliaDatabase.DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before the sync is requested, so the schema already exists when the
        // sync starts.
        createTables(db);
        TorsaliaService.sync(mContext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first is required because createTables uses plain CREATE TABLE without IF NOT
        // EXISTS, which would fail on tables left over from the older version.
        dropTables(db);
        createTables(db);
        TorsaliaService.sync(mContext);
    }

    public static void updateSearchIndex(SQLiteDatabase db) {

    }

    /**
     * Creates all seventeen tables named in Tables. Each ordinary table has a UNIQUE constraint
     * with ON CONFLICT REPLACE on its natural key. An insert whose key already exists therefore
     * deletes the old row and inserts the new one under a fresh _id instead of failing. Every
     * table except meals_recipes has an autoincrement _id.
     */
    public void createTables(SQLiteDatabase db) {
        // cafe_id is the unique key that cafe_meals points at through References.CAFE_ID;
        // dirty_flag becomes 0 when an insert omits it.
        db.execSQL(
                "CREATE TABLE " + Tables.CAFES + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "cafe_id TEXT NOT NULL, "
                        + "cafe_location TEXT, "
                        + "cafe_location_name TEXT, "
                        + "cafe_name TEXT, "
                        + "cafe_url TEXT, "
                        + "dirty_flag INTEGER NOT NULL DEFAULT 0, "
                        + "UNIQUE(cafe_id) ON CONFLICT REPLACE)"
        );
        // Many meals can belong to one cafe: cafe_id here carries only the reference clause, while
        // cafe_meal_id alone is unique across all cafes.
        db.execSQL(
                "CREATE TABLE " + Tables.CAFE_MEALS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "cafe_meal_id TEXT NOT NULL, "
                        + "cafe_meal_name TEXT, "
                        + "cafe_meal_type TEXT, "
                        + "cafe_meal_description TEXT, "
                        + "cafe_id TEXT " + References.CAFE_ID + ", "
                        + "is_featured INTEGER, "
                        + "cafe_meal_diets TEXT, "
                        + "cafe_meal_allergens TEXT, "
                        + "cafe_meal_tags TEXT, "
                        + "cafe_meal_notes TEXT, "
                        + "UNIQUE(cafe_meal_id) ON CONFLICT REPLACE)"
        );
        // Rows are keyed by option_id only, so an option id cannot repeat across groups: inserting
        // option "x" under group "b" replaces the row "x" had under group "a".
        db.execSQL(
                "CREATE TABLE " + Tables.FILTERS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "group_id TEXT NOT NULL, "
                        + "group_name TEXT, "
                        + "option_id TEXT NOT NULL, "
                        + "option_name TEXT, "
                        + "option_selected INTEGER, "
                        + "dirty_flag INTEGER NOT NULL DEFAULT 0, "
                        + "UNIQUE(option_id) ON CONFLICT REPLACE)"
        );
        // Central meal table whose meal_id is the target of the References.MEAL_ID clauses used by
        // meals_list, meals_search, meals_recipes, favorites and shopping_list.
        db.execSQL(
                "CREATE TABLE " + Tables.MEALS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "meal_id TEXT NOT NULL, "
                        + "meal_name TEXT, "
                        + "meal_preview TEXT, "
                        + "meal_type TEXT, "
                        + "serving_size INTEGER, "
                        + "active_time INTEGER, "
                        + "total_time REAL, "
                        + "calories INTEGER, "
                        + "protein REAL, "
                        + "fiber REAL, "
                        + "carbs REAL, "
                        + "calcium REAL, "
                        + "vitamin_c REAL, "
                        + "vitamin_a REAL, "
                        + "saturated_fat REAL, "
                        + "sugar REAL, "
                        + "sodium REAL, "
                        + "paleo INTEGER, "
                        + "mediterranean INTEGER, "
                        + "vegan INTEGER, "
                        + "vegetarian INTEGER, "
                        + "is_good_choice INTEGER, "
                        + "is_favorite INTEGER, "
                        + "num_favorites INTEGER, "
                        + "source TEXT, "
                        + "attribution TEXT, "
                        + "UNIQUE(meal_id) ON CONFLICT REPLACE)"
        );
        // The unique key is the pair, so one meal can sit on several lists at once. (m1, "a") and
        // (m1, "b") are two rows, but inserting (m1, "a") again replaces the first.
        db.execSQL(
                "CREATE TABLE " + Tables.MEALS_LIST + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "meal_id TEXT " + References.MEAL_ID + ", "
                        + "list_type TEXT, "
                        + "UNIQUE(meal_id, list_type) ON CONFLICT REPLACE)"
        );

        // Search Indexes
        db.execSQL(
                "CREATE VIRTUAL TABLE " + Tables.MEALS_SEARCH + " USING fts3("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "meal_id TEXT NOT NULL " + References.MEAL_ID + ", "
                        + "body TEXT NOT NULL, "
                        + "UNIQUE (meal_id) ON CONFLICT REPLACE)"
        );
        // Join table between meals and recipes with no _id column; the pair (meal_id, recipe_id)
        // is its only key.
        db.execSQL(
                "CREATE TABLE " + Tables.MEALS_RECIPES + "("
                        + "meal_id TEXT NOT NULL " + References.MEAL_ID + ", "
                        + "recipe_id TEXT NOT NULL " + References.RECIPE_ID + ", "
                        + "UNIQUE(meal_id, recipe_id) ON CONFLICT REPLACE)"
        );
        // Recipe rows keyed by recipe_id, which meals_recipes and recipes_ingredients point at
        // through References.RECIPE_ID.
        db.execSQL(
                "CREATE TABLE " + Tables.RECIPES + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "recipe_id TEXT NOT NULL, "
                        + "recipe_name TEXT, "
                        + "directions TEXT, "
                        + "nutrition TEXT, "
                        + "active_time INTEGER, "
                        + "total_time INTEGER, "
                        + "tips TEXT, "
                        + "source TEXT, "
                        + "UNIQUE(recipe_id) ON CONFLICT REPLACE)"
        );
        // Join between recipes and ingredients that also stores amount, measure and name per pair,
        // so the same ingredient can carry different quantities in different recipes; each pair
        // holds one row.
        db.execSQL(
                "CREATE TABLE " + Tables.RECIPES_INGREDIENTS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "recipe_id TEXT NOT NULL " + References.RECIPE_ID + ", "
                        + "ingredient_id TEXT NOT NULL " + References.INGREDIENT_ID + ", "
                        + "amount TEXT, "
                        + "measure TEXT, "
                        + "name TEXT, "
                        + "UNIQUE(recipe_id, ingredient_id) ON CONFLICT REPLACE)"
        );
        // Ingredient names keyed by ingredient_id, the target of References.INGREDIENT_ID.
        db.execSQL(
                "CREATE TABLE " + Tables.INGREDIENTS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "ingredient_id TEXT, "
                        + "ingredient_name TEXT, "
                        + "UNIQUE(ingredient_id) ON CONFLICT REPLACE)"
        );
        // on_list and dirty_flag both default to 1, so a favorite inserted with only meal_id
        // starts on the list and flagged; each meal holds at most one row.
        db.execSQL(
                "CREATE TABLE " + Tables.FAVORITES + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "meal_id TEXT NOT NULL " + References.MEAL_ID + ", "
                        + "on_list INTEGER NOT NULL DEFAULT 1, "
                        + "dirty_flag INTEGER NOT NULL DEFAULT 1, "
                        + "UNIQUE (meal_id) ON CONFLICT REPLACE)");
        // An item can point at both a meal and a deal through the two reference clauses. on_list
        // and dirty_flag default to 1 as in favorites, and rows are keyed by shopping_item_id.
        db.execSQL(
                "CREATE TABLE " + Tables.SHOPPING_LIST + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "shopping_item_id TEXT, "
                        + "ingredient_id TEXT, "
                        + "meal_id TEXT " + References.MEAL_ID + ", "
                        + "deal_id TEXT " + References.DEAL_ID + ", "
                        + "store_image TEXT, "
                        + "product_name TEXT, "
                        + "amount REAL, "
                        + "measure TEXT, "
                        + "checked INTEGER, "
                        + "category TEXT, "
                        + "on_list INTEGER NOT NULL DEFAULT 1, "
                        + "dirty_flag INTEGER NOT NULL DEFAULT 1, "
                        + "UNIQUE (shopping_item_id) ON CONFLICT REPLACE)");
        // is_selected defaults to 1, so a store inserted without that column counts as selected.
        db.execSQL(
                "CREATE TABLE " + Tables.STORES + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "store_id TEXT NOT NULL, "
                        + "store_name TEXT, "
                        + "store_image TEXT, "
                        + "store_url TEXT, "
                        + "store_zip_code TEXT, "
                        + "is_selected INTEGER NOT NULL DEFAULT 1, "
                        + "UNIQUE (store_id) ON CONFLICT REPLACE)");
        db.execSQL(
                "CREATE TABLE " + Tables.CATEGORIES + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "category_id TEXT NOT NULL, "
                        + "category_name TEXT, "
                        + "UNIQUE (category_id) ON CONFLICT REPLACE)");
        // deal_store_id and deal_category_id point at stores and categories, while
        // deal_category_name is stored alongside the id in the same row.
        db.execSQL(
                "CREATE TABLE " + Tables.DEALS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "deal_id TEXT NOT NULL, "
                        + "deal_name TEXT, "
                        + "deal_image TEXT, "
                        + "deal_description TEXT, "
                        + "expiration_date INTEGER, "
                        + "zip_code TEXT, "
                        + "deal_store_image TEXT, "
                        + "product_description TEXT, "
                        + "deal_store_id TEXT " + References.STORE_ID + ", "
                        + "deal_category_id TEXT " + References.CATEGORY_ID + ", "
                        + "deal_category_name TEXT, "
                        + "UNIQUE (deal_id) ON CONFLICT REPLACE)");
        // dirty_flag defaults to 0 here, as in cafes and filters, unlike favorites and
        // shopping_list.
        db.execSQL(
                "CREATE TABLE " + Tables.RECOMMENDATIONS + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "recommendation_id TEXT NOT NULL, "
                        + "category_uri TEXT, "
                        + "category_theme_dark TEXT, "
                        + "category_theme_light TEXT, "
                        + "title TEXT, "
                        + "description TEXT, "
                        + "image_uri TEXT, "
                        + "links TEXT, "
                        + "feedback TEXT, "
                        + "style TEXT, "
                        + "persistent INTEGER, "
                        + "icon_name TEXT, "
                        + "dirty_flag INTEGER NOT NULL DEFAULT 0, "
                        + "UNIQUE (recommendation_id) ON CONFLICT REPLACE)");
        // category_recommended defaults to 0 for rows that omit it; this table is separate from
        // categories, which deals reference.
        db.execSQL(
                "CREATE TABLE " + Tables.MEAL_CATEGORIES + "("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "category_id TEXT NOT NULL, "
                        + "category_name TEXT, "
                        + "category_description TEXT, "
                        + "category_title TEXT, "
                        + "category_image_url TEXT, "
                        + "category_recommended INTEGER NOT NULL DEFAULT 0, "
                        + "UNIQUE (category_id) ON CONFLICT REPLACE)"
        );
    }

    /**
     * Each drop uses IF EXISTS, so a table absent from the file is skipped rather than raising an
     * error. Tables are found only by the current names in Tables.
     */
    public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MEALS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MEALS_SEARCH);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MEALS_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MEALS_RECIPES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECIPES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECIPES_INGREDIENTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.INGREDIENTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SHOPPING_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.STORES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.DEALS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CAFES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CAFE_MEALS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FILTERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECOMMENDATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MEAL_CATEGORIES);
    }

    /**
     * Queues one delete with no selection clause for each of six content URIs: favorites, shopping
     * list, filters, cafes, cafe meals and stores. It then hands the whole list to
     * DBUtils.applyBatch in one call. Meals, recipes, deals and the other tables get no operation
     * here. It is static and needs only a context, not an open helper.
     */
    public static void clean(final Context context){
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // clear all temporary tables
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(TorsaliaContract.Favorites.CONTENT_URI);
        batch.add(builder.build());

        builder = ContentProviderOperation.newDelete(TorsaliaContract.ShoppingList.CONTENT_URI);
        batch.add(builder.build());

        builder = ContentProviderOperation.newDelete(TorsaliaContract.Filters.CONTENT_URI);
        batch.add(builder.build());

        builder = ContentProviderOperation.newDelete(TorsaliaContract.Cafes.CONTENT_URI);
        batch.add(builder.build());

        builder = ContentProviderOperation.newDelete(TorsaliaContract.CafeMeals.CONTENT_URI);
        batch.add(builder.build());

        builder = ContentProviderOperation.newDelete(TorsaliaContract.Stores.CONTENT_URI);
        batch.add(builder.build());

        DBUtils.applyBatch(context, batch);
    }

    // define table names
    public interface Tables {
        /**
         * Shared by createTables, dropTables and References. After a rename, dropTables no longer
         * finds a table stored under the old name.
         */
        String MEALS = "meals";
        String MEALS_SEARCH = "meals_search";
        String MEALS_LIST = "meals_list";
        String MEALS_RECIPES = "meals_recipes";
        String RECIPES = "recipes";
        String RECIPES_INGREDIENTS = "recipes_ingredients";
        String INGREDIENTS = "ingredients";
        String FAVORITES = "favorites";
        String SHOPPING_LIST = "shopping_list";
        String STORES = "stores";
        String CATEGORIES = "categories";
        String DEALS = "deals";
        String CAFES = "cafes";
        String CAFE_MEALS = "cafe_meals";
        String FILTERS = "filters";
        String RECOMMENDATIONS = "recommendations";
        String MEAL_CATEGORIES = "meal_categories";
    }

    /**
     * Each constant is a constraint fragment appended after a column's type. For example, "meal_id
     * TEXT NOT NULL " + MEAL_ID becomes "meal_id TEXT NOT NULL REFERENCES meals(meal_id)". Being
     * private, only this class's SQL uses them.
     */
    private interface References {
        String MEAL_ID = "REFERENCES " + Tables.MEALS + "(meal_id)";
        String RECIPE_ID = "REFERENCES " + Tables.RECIPES + "(recipe_id)";
        String INGREDIENT_ID = "REFERENCES " + Tables.INGREDIENTS + "(ingredient_id)";
        String STORE_ID = "REFERENCES " + Tables.STORES + "(store_id)";
        String CATEGORY_ID = "REFERENCES " + Tables.CATEGORIES + "(category_id)";
        String DEAL_ID = "REFERENCES " + Tables.DEALS + "(deal_id)";
        String CAFE_ID = "REFERENCES " + Tables.CAFES + "(cafe_id)";
    }

    /**
     * Column names for meals_search; they must match the literal names written in createTables,
     * which does not use these constants.
     */
    public interface MealsSearch {
        String MEAL_ID = "meal_id";
        String BODY = "body";
    }

    /**
     * Column names for meals_recipes, kept in step with createTables by hand.
     */
    public interface MealsRecipes {
        String MEAL_ID = "meal_id";
        String RECIPE_ID = "recipe_id";
    }

    /**
     * Column names for recipes_ingredients, kept in step with createTables by hand.
     */
    public interface RecipesIngredients {
        String RECIPE_ID = "recipe_id";
        String INGREDIENT_ID = "ingredient_id";
        String AMOUNT = "amount";
        String MEASURE = "measure";
        String NAME = "name";
    }

    /**
     * Column names for meals_list, kept in step with createTables by hand.
     */
    public interface MealsList {
        String MEAL_ID = "meal_id";
        String LIST_TYPE = "list_type";
    }
}

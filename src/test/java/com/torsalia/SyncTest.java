/*
 * Drives the sync adapter and the screens' controllers against a local TorsaliaServer, then checks
 * both the content provider and what the server holds. setUp restarts the server, drops cached
 * preferences and signs up an account. The account's access token is kept in sToken so that call
 * can seed and read server state over HTTP. Tests move the app forward with Host.launch and
 * Host.step. syncChanges also advances the main looper by one second so the delayed change sync
 * runs.
 */
package com.torsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsalia.common.log.Screen;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.FiltersController;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.controller.WellnessController;
import com.torsalia.model.Diet;
import com.torsalia.model.ShoppingItem;
import com.torsalia.provider.TorsaliaContract.Cafes;
import com.torsalia.provider.TorsaliaContract.Deals;
import com.torsalia.provider.TorsaliaContract.Favorites;
import com.torsalia.provider.TorsaliaContract.MealCategories;
import com.torsalia.provider.TorsaliaContract.Meals;
import com.torsalia.provider.TorsaliaContract.Recommendations;
import com.torsalia.provider.TorsaliaContract.ShoppingList;
import com.torsalia.server.TorsaliaServer;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sync adapter's jobs and the controller calls of the screens that feed it, checked in the
 * provider and on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
public class SyncTest {
    // Static so the static helpers can use it; each setUp overwrites it with the new account's
    // token.
    private static String sToken;
    private TorsaliaServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        // Must be the port that call hardcodes.
        mServer = TorsaliaServer.start(8484);
        mApp = RuntimeEnvironment.getApplication();
        // Without this, the secure preferences cached by an earlier test in the same process would
        // leak into this one.
        resetPreferences();
        addAccount();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void fullSyncFillsProvider() throws IOException {
        // What another device left on the server.
        call("PUT", "/api/v2/favorites/m8", null);
        // One item is named and one points at deal d1, which is why two shopping rows and deal d1
        // are expected after the sync.
        call("POST", "/api/v2/shopping-list", "items=" + encode("[{\"name\":\"Lemons\"},{\"deal_id\":\"d1\"}]"));
        // allergens is a JSON array sent URL-encoded inside the form body.
        call("PUT", "/api/v2/filters", "diet=vegetarian&allergens=" + encode("[\"dairy\"]"));
        // A first sign-in asks for a full sync.
        Host.launch();

        assertEquals(4, count(MealCategories.CONTENT_URI, null));
        // The good choices that suit the fetched filters.
        assertEquals(4, count(Meals.buildListUri("dashboard"), null));
        // m8 was favorited on the server before launch, so its meal row is marked as on the list.
        assertEquals("1", value(Meals.buildMealUri("m8"), "meal_on_list", null));
        // Counts only rows carrying a shopping_item_id, that is, both items seeded above.
        assertEquals(2, count(ShoppingList.CONTENT_URI, "shopping_item_id IS NOT NULL"));
        assertEquals(1, count(Deals.buildDealUri("d1"), null));
        assertEquals(3, count(Cafes.CONTENT_URI, null));
        assertEquals(2, count(Cafes.buildMealsDir("101"), null));
        assertEquals(3, count(Recommendations.CONTENT_URI, null));
        Diet diet = Diet.fromSharedPreferences(mApp);
        assertEquals("vegetarian", diet.diet);
        assertEquals(Collections.singleton("dairy"), diet.allergens);
        // The filters came from the server, so the stored Diet is not marked dirty.
        assertFalse(diet.dirty);
    }

    @Test
    public void favoriteIsUploadedAndSurvivesFetch() {
        Screen screen = open(R.id.tile_favorites);
        FavoritesController favorites = new FavoritesController(mApp);
        favorites.setOnFavorites("m5", true, screen);
        // Runs the change sync that uploads the new favorite.
        syncChanges();
        assertTrue(call("GET", "/api/v2/favorites", null).toString().contains("\"m5\""));

        // A sync that Android starts in a new process, whose Application reads the client id.
        resetPreferences();
        // Reading the client id rebuilds the cached preferences, as a fresh process would.
        PrefUtils.getClientId(mApp);
        SyncAdapter.requestManualSync(new Account("ann@example.com", "com.torsalia"), false, true);
        Host.step();
        // After a full fetch the local favorite is still on the list and its dirty flag is
        // cleared, so the fetch did not overwrite it.
        assertEquals("1", value(Favorites.CONTENT_URI, "on_list", "meal_id=? AND dirty_flag=0", "m5"));

        favorites.setOnFavorites("m5", false, screen);
        syncChanges();
        // Removing the favorite and syncing again leaves the server's list empty.
        assertEquals("[]", call("GET", "/api/v2/favorites", null).toString());
    }

    @Test
    public void mealListsJoinFavoritesAndSilentWritesNotifyNobody() {
        Screen screen = open(R.id.tile_favorites);
        // An array so the anonymous observer can count into it.
        final int[] changes = new int[1];
        // With notifyForDescendants false, only notifications for exactly Meals.CONTENT_URI are
        // counted.
        mApp.getContentResolver().registerContentObserver(Meals.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        FavoritesController favorites = new FavoritesController(mApp);
        // The extra true argument must write without notifying: zero changes are expected after
        // stepping.
        favorites.setOnFavorites("m3", true, screen, true);
        Host.step();
        assertEquals(0, changes[0]);
        favorites.setOnFavorites("m5", true, screen);
        Host.step();
        // A normal write notifies exactly once.
        assertEquals(1, changes[0]);

        Uri dashboard = Meals.buildListUri("dashboard");
        // The silent write still reached the table, and the dashboard list joins it in.
        assertEquals("1", value(dashboard, "meal_on_list", "meals_list.meal_id=?", "m3"));
        // Nobody else likes it yet: the user's own mark is the one favorite.
        assertEquals("1", value(dashboard, "num_favorites", "meals_list.meal_id=?", "m5"));
    }

    @Test
    public void shoppingListEditsReachServer() throws InterruptedException {
        Screen screen = open(R.id.tile_grocery_list);
        ShoppingListController list = new ShoppingListController(mApp);
        ShoppingItem lemons = new ShoppingItem();
        lemons.name = "Lemons";
        ShoppingItem oats = new ShoppingItem();
        // This item names no product, only a meal and an ingredient; the server supplies its name
        // ("rolled oats" below).
        oats.mealId = "m1";
        oats.ingredientId = "i1";
        list.addToList(Arrays.asList(lemons, oats), screen);
        // addToList must finish its queued work before the sync can see the new rows.
        waitForAsyncTasks();
        syncChanges();
        assertEquals(2, call("GET", "/api/v2/shopping-list", null).getAsJsonArray().size());
        // The server's ids and names came back.
        String oatsId = value(ShoppingList.CONTENT_URI, "_id", "product_name=? AND shopping_item_id IS NOT NULL", "rolled oats");
        String lemonsId = value(ShoppingList.CONTENT_URI, "_id", "product_name=? AND shopping_item_id IS NOT NULL", "Lemons");

        list.setChecked(lemonsId, true, screen);
        syncChanges();
        // The empty callback is passed only because removeFromList requires one.
        list.removeFromList(Collections.singletonList(oatsId), screen, () -> { });
        syncChanges();
        JsonArray server = call("GET", "/api/v2/shopping-list", null).getAsJsonArray();
        assertEquals(1, server.size());
        JsonObject item = server.get(0).getAsJsonObject();
        assertEquals("Lemons", item.get("name").getAsString());
        // The checked flag set before the removal survived both syncs.
        assertTrue(item.get("checked").getAsBoolean());
    }

    /**
     * An exception that no thread catches, once the sync adapter is made, still reaches the
     * handler that was there before.
     */
    @Test
    public void uncaughtExceptionReachesTheHandlerBefore() throws InterruptedException {
        Throwable[] caught = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the SyncAdapter is built, so this handler is the one the adapter finds
        // already in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught[0] = e);
        try {
            new SyncAdapter(mApp, true);
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("lost");
            });
            thread.start();
            thread.join();
        } finally {
            // Restored in finally so later tests keep the runner's own handler even if this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The exception reached the earlier handler unchanged, message included.
        assertEquals("lost", caught[0].getMessage());
    }

    @Test
    public void filtersArePushed() {
        Host.launch();
        Diet diet = new Diet();
        diet.diet = "vegan";
        diet.allergens = Collections.singleton("soy");
        final boolean[] done = new boolean[1];
        new FiltersController(mApp).updateFilters(diet, () -> done[0] = true);
        Host.step();
        // The completion callback ran within one Host.step.
        assertTrue(done[0]);
        // Compared as an exact string, so the server must echo the field order and array form.
        assertEquals("{\"diet\":\"vegan\",\"allergens\":[\"soy\"]}", call("GET", "/api/v2/filters", null).toString());
    }

    @Test
    public void primaryCafeIsSentOnce() {
        Host.launch();
        new CafeCoachController(mApp).updatePrimaryCafe("102");
        Host.step();
        assertEquals("102", call("GET", "/api/v2/account-settings", null).getAsJsonObject().get("primary_cafe").getAsString());
        // Once the push succeeds, no pending primary_cafe value is left.
        assertNull(AuthUtils.getDirtyUserData(mApp, "primary_cafe"));
    }

    @Test
    public void feedbackIsPushed() {
        Host.launch();
        new WellnessController(mApp).submitRecommendationFeedback("w1", "dislike");
        Host.step();
        // The server leaves out what the user dislikes.
        assertFalse(call("GET", "/api/v2/recommendations", null).toString().contains("\"w1\""));
        // The feedback row stays in the provider, but its dirty flag is cleared after the push.
        assertEquals("0", value(Recommendations.CONTENT_URI, "dirty_flag", "recommendation_id=?", "w1"));
    }

    @Test
    public void removedAccountCleansDatabase() {
        Host.launch();
        assertEquals(3, count(Cafes.CONTENT_URI, null));
        AccountManager.get(mApp).removeAccountExplicitly(AuthUtils.getActiveAccount(mApp));
        // Android's account service announces the change.
        mApp.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        Host.step();
        // Every cafe row is gone once the removal has been handled.
        assertEquals(0, count(Cafes.CONTENT_URI, null));
    }

    /**
     * Signs up with the backend stand-in and stores the account, its tokens and profile the way
     * the app's sign-in does.
     */
    static void addAccount() {
        Account account = StartTest.addAccount("ann@example.com");
        // Reads back the token that StartTest.addAccount stored under the empty token type.
        sToken = AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(account, "");
    }

    /**
     * The app keeps its preferences for the life of the process; each test is a new install.
     */
    static void resetPreferences() {
        // Clears PrefUtils' static cache by reflection, so the field name has to match
        // sSecurePreferences exactly.
        ReflectionHelpers.setStaticField(PrefUtils.class, "sSecurePreferences", null);
    }

    /**
     * The screen a dashboard tile opens.
     */
    static Screen open(int tile) {
        Host.launch().findViewById(tile).performClick();
        // Whatever Host.step returns after the click is taken as the opened screen.
        return (Screen) Host.step();
    }

    /**
     * Lets the change observer's sync run, as it does a second after the last change.
     */
    static void syncChanges() {
        // Runs pending work, moves the clock one second so the delayed sync fires, then runs
        // whatever that sync posted.
        Host.step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.step();
    }

    static void waitForAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown fires only after
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Bounded at 10 seconds so a stuck task fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Host.step();
    }

    static int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            // The cursor is closed by try-with-resources; a null selection counts every row.
            return cursor.getCount();
        }
    }

    static String value(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{column}, selection, args, null)) {
            // Returns the first row's value, or null when nothing matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * What the server holds for the signed-in user.
     */
    static JsonElement call(String method, String path, String form) {
        try {
            // Talks straight to the server on the port setUp started it on.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8484" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + sToken);
            // Only requests with a body switch to output mode and send form encoding.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A 204 has no body to parse; PUT calls whose result is ignored rely on this.
            if (connection.getResponseCode() == 204) {
                return null;
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in);
            }
        } catch (IOException e) {
            // Unchecked, so test methods can call this without declaring IOException.
            throw new UncheckedIOException(e);
        }
    }

    private static String encode(String value) throws IOException {
        // Form values must be URL-encoded, since the JSON they carry holds brackets, quotes and
        // commas.
        return URLEncoder.encode(value, "UTF-8");
    }
}

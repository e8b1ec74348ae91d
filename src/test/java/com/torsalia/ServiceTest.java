/*
 * Calls TorsaliaService's static request methods the way the screens do, then reads the provider
 * back through SyncTest's count and value to check what was stored. Before each test a
 * TorsaliaServer starts on port 8484, preferences are reset and an account is added; the server
 * stops after the test. Requests land once Host.step runs, so each request is followed by a step
 * before its results are read. The paging tests go through paginate(), which registers a callback
 * on a Paginator and asks for its first page.
 */
package com.torsalia;

import static com.torsalia.SyncTest.count;
import static com.torsalia.SyncTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.torsalia.common.log.Screen;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.controller.StoresController;
import com.torsalia.model.ShoppingItem;
import com.torsalia.provider.TorsaliaContract.Deals;
import com.torsalia.provider.TorsaliaContract.Meals;
import com.torsalia.provider.TorsaliaContract.ShoppingList;
import com.torsalia.server.TorsaliaServer;
import com.torsalia.service.Paginator;
import com.torsalia.service.TorsaliaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * TorsaliaService's actions as the screens start them, with the provider rules their screens read
 * through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
public class ServiceTest {
    // Started in setUp and stopped in tearDown, one per test.
    private TorsaliaServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = TorsaliaServer.start(8484);
        mApp = RuntimeEnvironment.getApplication();
        // Reset and account creation run before each test, so no test sees another's preferences.
        SyncTest.resetPreferences();
        SyncTest.addAccount();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void fetchMealsAsksPageOneThenPageTwo() {
        Host.launch();
        // Registering the fetch as the callback and paginating asks for page one.
        Paginator dinner = paginate(new Paginator("meal_category_dinner"),
                paginator -> TorsaliaService.fetchMeals(mApp, "dinner", paginator));
        Host.step();
        // The page counts up once a page lands: 2 is the next page to ask for, and five dinner
        // meals are stored.
        assertEquals(2, dinner.getPage());
        assertFalse(dinner.isFinished());
        assertEquals(5, count(Meals.buildListUri("dinner"), null));

        // Asks for page two through the same callback.
        dinner.paginate();
        Host.step();
        // The second page is empty, and leaves the first in place.
        assertTrue(dinner.isFinished());
        assertEquals(5, count(Meals.buildListUri("dinner"), null));
    }

    @Test
    public void newerSearchDropsQueuedOne() {
        Host.launch();
        Paginator lentil = paginate(new Paginator("lentil"), paginator -> TorsaliaService.searchMeals(mApp, "lentil", paginator));
        Paginator salmon = paginate(new Paginator("salmon"), paginator -> TorsaliaService.searchMeals(mApp, "salmon", paginator));
        // Both reach the service while its worker is still busy.
        ServiceController<TorsaliaService> service = Robolectric.buildService(TorsaliaService.class).create();
        // The service's worker looper is read by field name so that it can be paused.
        ShadowLooper worker = shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper"));
        // While the worker is paused, both start commands queue up before either runs.
        worker.pause();
        // The two queued search intents are handed over in order, lentil with start id 1 and
        // salmon with 2.
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 1);
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
        worker.unPause();
        Host.step();
        // The lentil search was dropped, so its paginator is still waiting, while salmon finished
        // page one.
        assertTrue(lentil.isRequesting());
        assertEquals(2, salmon.getPage());
        // The stored search rows come from the salmon request, checked by the meal id read from
        // them.
        assertEquals("m8", value(Meals.buildListUri("search"), "meal_id", null));
    }

    @Test
    public void fetchMealStoresItsRecipes() {
        Host.launch();
        // Fetches one meal by id; the step lets the service store it.
        TorsaliaService.fetchMeal(mApp, "m10");
        Host.step();
        assertEquals("Shrimp Stir-Fry", value(Meals.buildMealUri("m10"), "meal_name", null));
        // Four ingredient rows are stored under the meal.
        assertEquals(4, count(Meals.buildIngredientsDirUri("m10"), null));
    }

    @Test
    public void refreshedDealsShowOnlySelectedStores() throws InterruptedException {
        // The discounts tile's screen is kept to pass to addToList as the source.
        Screen screen = SyncTest.open(R.id.tile_discounts);
        StoresController stores = new StoresController(mApp);
        stores.updateStores("94105");
        stores.setStoresSelected(Collections.singletonList("s1"));
        // Lets the store loading and the selection of s1 finish before the deals are refreshed.
        SyncTest.waitForAsyncTasks();
        TorsaliaService.refreshDeals(mApp, "94105");
        Host.step();
        // Two deals are stored for the selected store, each tagged with the zip code asked for.
        assertEquals(2, count(Deals.CONTENT_URI, null));
        assertEquals("94105", value(Deals.buildDealUri("d3"), "zip_code", null));

        // Until the server names it, a deal on the list reads as the deal.
        ShoppingItem spinach = new ShoppingItem();
        // Only the deal id is set, leaving the name and category unset on the item.
        spinach.dealId = "d2";
        new ShoppingListController(mApp).addToList(spinach, screen);
        SyncTest.waitForAsyncTasks();
        // The name is taken from deal d2, and the category falls back to Uncategorized.
        assertEquals("Baby spinach", value(ShoppingList.CONTENT_URI, "product_name", null));
        assertEquals("Uncategorized", value(ShoppingList.CONTENT_URI, "category", null));
    }

    @Test
    public void fetchCafeRepliesWhetherItHasMeals() {
        Host.launch();
        final List<Integer> replies = new ArrayList<>();
        // Replies are handled on the main looper and recorded by their what code, in arrival
        // order.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        TorsaliaService.fetchCafe(mApp, "201", messenger);
        TorsaliaService.fetchCafe(mApp, "999", messenger);
        Host.step();
        // 0 for cafe 201, -1 for 999, in the order they were asked.
        assertEquals(Arrays.asList(0, -1), replies);
    }

    /**
     * Asks for the first page the way the meal lists do.
     */
    private static Paginator paginate(final Paginator paginator, final Consumer<Paginator> request) {
        // register returns the paginator, so paginate can be chained; paginate fires
        // onPaginationRequest, which makes the request.
        return paginator.register(new Paginator.Callback() {
            @Override
            public void onPaginationRequest() {
                request.accept(paginator);
            }

            // Nothing happens on completion; the tests read the paginator's state instead.
            @Override
            public void onPaginationComplete() {
            }
        }).paginate();
    }
}

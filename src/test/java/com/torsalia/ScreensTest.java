/*
 * Drives the app's screens end to end under Robolectric, against a TorsaliaServer on port 8484
 * that is started and stopped around each test. Each test signs in and launches through start(),
 * then moves with nav() through the drawer or tap() on shown text. It checks what is drawn with
 * shows() and texts(). Work lands only as settle() and round() run the main looper, draw a frame
 * and sleep for background threads. Every text helper walks visible views in pre-order through
 * collect(), so hidden or gone views never match, and waiting checks poll for up to 100 rounds
 * before they give up.
 */
package com.torsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.controller.FiltersController;
import com.torsalia.model.Diet;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.server.TorsaliaServer;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.ui.DealDetailActivity;
import com.torsalia.ui.FavoritesActivity;
import com.torsalia.ui.MealCategoryActivity;
import com.torsalia.ui.MealDetailActivity;
import com.torsalia.ui.MealSearchActivity;
import com.torsalia.ui.SwipeRefreshActivity;
import com.torsalia.ui.UpdateActivity;
import com.torsalia.ui.WebViewActivity;
import com.torsalia.ui.widget.CafeSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The app's screens as a signed-in user reaches them from the dashboard and the drawer, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
public class ScreensTest {
    // One server per test: setUp starts it before any screen asks for data and tearDown stops it,
    // so none outlives its test.
    private TorsaliaServer mServer;

    @Before
    public void setUp() {
        mServer = TorsaliaServer.start(8484);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    // Meals

    @Test
    public void categoryShowsItsMealsFromServer() {
        // tap first waits for "Lunch" to be shown, then settles, so front is whichever screen the
        // tap brought forward.
        Activity front = tap(nav(start(), R.id.nav_meals), "Lunch");
        assertTrue(front instanceof MealCategoryActivity);
        // shows polls until the category's meals arrive from the server; the texts read just after
        // rely on that wait having succeeded.
        assertTrue(shows(front, "Red Lentil Soup"));
        List<String> texts = texts(front);
        assertTrue(texts.contains("Light and quick midday meals"));
        assertTrue(texts.contains("Quinoa Black Bean Salad"));
        // Exact-match absence: Tofu Scramble, a meal other tests do find, must not appear, so the
        // list is limited to this category.
        assertFalse(texts.contains("Tofu Scramble"));

        // A link to the category with a search opens the search on top of it.
        front.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes-app.example/recipe-categories/lunch?q=lentil")));
        // settle returns the newly started screen, here the search opened over the category.
        front = settle();
        assertTrue(front instanceof MealSearchActivity);
        assertTrue(shows(front, "Red Lentil Soup"));
    }

    /**
     * A link to a category or recipe without its id opens neither screen; a category link with a
     * search opens the search once, also when its screen is built again.
     */
    @Test
    public void linksOpenTheirScreensOnce() {
        // A launched screen's package manager resolves links against the declared intent filters;
        // null means no screen accepts the link.
        PackageManager packages = start().getPackageManager();
        assertNull(packages.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes-app.example/recipes/")), 0));
        assertNull(packages.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("torsalia://x/recipe-categories/")), 0));
        // A recipe link that carries its id resolves to the meal detail screen, compared by class
        // name.
        assertEquals(MealDetailActivity.class.getName(), packages.resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes-app.example/recipes/m1")), 0).activityInfo.name);

        // Built directly rather than started, so only the activities it starts itself enter the
        // application's started-activities queue; recreate destroys and rebuilds it as a
        // configuration change does.
        Robolectric.buildActivity(MealCategoryActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://recipes-app.example/recipe-categories/lunch?q=lentil"))).setup().recreate();
        int searches = 0;
        // Drains the whole queue, counting only starts of the search screen; a count of 2 would
        // mean the rebuilt screen searched again.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            searches += MealSearchActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, searches);
    }

    /**
     * A page of another site gets neither the user's token nor a move to a mobile site; the app's
     * own site and the profile get the token.
     */
    @Test
    public void webPagesGetTheTokenOnlyOnTheAppsSites() {
        Activity front = start();
        // The header value expected wherever the token is sent: the cached token after the Bearer
        // scheme.
        String auth = "Bearer " + AuthUtils.getCachedAuthToken(front);
        front.startActivity(new Intent(front, WebViewActivity.class).setData(Uri.parse("https://recipes.other.example/soup")));
        WebView web = (WebView) settle().findViewById(R.id.web_view);
        // The first load of the other site carries no Authorization header at all.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false leaves the load to the WebView itself, so the app adds neither a redirect nor a
        // header for that host.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://torsaliafoods.example/"));
        // true means the app took the load over: it loaded the m. form of the address, with the
        // token in its headers, as the next two checks show.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/recipes"));
        assertEquals("http://m.127.0.0.1/recipes", shadowOf(web).getLastLoadedUrl());
        assertEquals(auth, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // The profile item opens a web screen too, and its load must carry the same header.
        web = (WebView) nav(front, R.id.nav_profile).findViewById(R.id.web_view);
        assertEquals(auth, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    /**
     * Screens opened without what they usually get still open: a deal without its address, the
     * list screen, and the update screen built again shows one dialog.
     */
    @Test
    public void screensOpenWithoutTheirUsualInput() {
        Activity front = start();
        // The intent has no data, yet the screen must still become the front one.
        front.startActivity(new Intent(front, DealDetailActivity.class));
        assertTrue(settle() instanceof DealDetailActivity);
        front.startActivity(new Intent(front, SwipeRefreshActivity.class));
        // The list view being found shows the layout was built without input.
        assertNotNull(settle().findViewById(android.R.id.list));

        // setup runs the screen up to resumed; after recreate rebuilds it, a single fragment means
        // the rebuilt screen did not add a second dialog.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().recreate().get();
        assertEquals(1, update.getSupportFragmentManager().getFragments().size());
    }

    // Opens a meal from the meals list, checks its nutrition and recipe, then favorites it and
    // finds it on the favorites screen.
    @Test
    public void mealDetailShowsRecipeAndFavoriteIsListed() {
        Activity front = tap(nav(start(), R.id.nav_meals), "Overnight Oats with Berries");
        assertTrue(front instanceof MealDetailActivity);
        // Exact match, so label and value must sit in one text view split by a line break.
        assertTrue(shows(front, "Calories\n320"));
        // Joining every text with | lets contains match text inside a longer view, such as two
        // ingredient lines that share one view.
        String all = String.join("|", texts(front));
        assertTrue(all.contains("1 cup rolled oats\n1 cup milk"));
        assertTrue(all.contains("Stir the oats into the milk."));

        front.findViewById(R.id.add_to_favorites).performClick();
        // settle lets the favorite's write land before the drawer moves to favorites.
        front = nav(settle(), R.id.nav_favorites);
        assertTrue(front instanceof FavoritesActivity);
        assertTrue(shows(front, "Overnight Oats with Berries"));
    }

    @Test
    public void searchFindsMealByKeyword() {
        Activity front = start();
        // Fires the options menu item as if chosen, without opening any overflow.
        shadowOf(front).clickMenuItem(R.id.action_search);
        front = settle();
        // The query is set without submitting, so the results must follow from the typed text
        // alone.
        find(front.getWindow().getDecorView(), SearchView.class).setQuery("lentil", false);
        assertTrue(shows(front, "Red Lentil Soup"));
        assertFalse(texts(front).contains("Tofu Scramble"));
    }

    @Test
    public void settingsFiltersChangeTheDiet() {
        Activity settings = nav(start(), R.id.nav_settings);
        // The drawer marks the current screen's item as checked.
        assertTrue(((NavigationView) settings.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings).isChecked());
        // Choosing the current screen's item again keeps the same activity in front instead of
        // starting another.
        assertSame(settings, nav(settings, R.id.nav_settings));
        tap(settings, "dietary preferences");
        // The latest dialog Robolectric has seen is the one the tap just opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(R.id.filter_vegan).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // settle lets the saved filters apply before the meals list is opened.
        Activity front = nav(settle(), R.id.nav_meals);
        assertTrue(shows(front, "Tofu Scramble"));
        assertFalse(texts(front).contains("Overnight Oats with Berries"));
    }

    @Test
    public void dashboardPagerShowsSuggestedMeals() {
        Activity front = start();
        assertTrue(shows(front, "Overnight Oats with Berries"));
        // Each sync after a change of diet brings other suggestions; no paleo meal is free of fish.
        ViewGroup pager = suggest(front, "paleo", "fish");
        // No children at all: the pager has nothing to show for this diet.
        assertEquals(0, pager.getChildCount());
        // Allergens are replaced on each call, so this time the set is empty.
        pager = suggest(front, "vegan");
        assertFalse(texts(pager).contains("Overnight Oats with Berries"));
        // tap on a View does not settle, so settle follows to reach the detail screen.
        tap(pager, "Tofu Scramble");
        front = settle();
        assertTrue(front instanceof MealDetailActivity);
        // 240 calories tells this meal's detail apart from the oats' 320.
        assertTrue(shows(front, "Calories\n240"));
    }

    // Shopping list and deals

    @Test
    public void shoppingListAddsChecksAndClears() {
        Activity front = nav(start(), R.id.nav_grocery_list);
        // The add dialog opens from the menu action; settle lets it show before it is read.
        shadowOf(front).clickMenuItem(R.id.action_add_item);
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.item_name)).setText("Oat milk");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Tapping the row toggles its check; the text view itself is Checkable, so it carries the
        // state.
        front = tap(front, "Oat milk");
        assertTrue(((Checkable) findText(front.getWindow().getDecorView(), "Oat milk")).isChecked());
        // An item added by name alone shows an empty quantity.
        assertEquals("", ((TextView) row(front.getWindow().getDecorView(), "Oat milk").findViewById(R.id.quantity)).getText().toString());

        // Clearing checked items removes the only item, which leaves the empty-list message.
        shadowOf(front).clickMenuItem(R.id.action_clear_checked);
        assertTrue(shows(front, "Your list is empty"));
        assertFalse(texts(front).contains("Oat milk"));
    }

    @Test
    public void ingredientsPickedFromMealLandOnList() {
        Activity front = tap(nav(start(), R.id.nav_meals), "Overnight Oats with Berries");
        assertTrue(shows(front, "Calories\n320"));
        // Opens a dialog listing ingredients to pick from.
        front.findViewById(R.id.add_to_shopping_list).performClick();
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // tap finds each row in the dialog's list and performs an item click on it with its
        // position and id.
        tap(dialog.getListView(), "rolled oats");
        tap(dialog.getListView(), "mixed berries");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        front = nav(settle(), R.id.nav_grocery_list);
        assertTrue(shows(front, "rolled oats"));
        assertTrue(shows(front, "mixed berries"));
        // An entry not picked must stay off the list.
        assertFalse(texts(front).contains("honey"));
    }

    @Test
    public void dealsOfZipCodeStoresGoOnList() {
        Activity front = nav(start(), R.id.nav_discounts);
        EditText zip = (EditText) front.findViewById(R.id.zip_code);
        // A down event is given straight to the field before typing, as a finger would; settle
        // lets whatever the touch starts finish.
        zip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        // The zip code is typed after the touch; the store count then waits on the server's
        // stores.
        zip.setText("94105");
        assertTrue(shows(front, "2 stores selected"));
        // The first store, Fresh Basket Market, is left out.
        GridView stores = (GridView) front.findViewById(R.id.grid);
        // The second store's image must load; loaded polls up to 100 rounds.
        assertTrue(loaded((ImageView) stores.getChildAt(1)));
        // The item click on cell 0 is what leaves the first store out; btn_positive then confirms
        // the choice.
        stores.performItemClick(stores.getChildAt(0), 0, stores.getItemIdAtPosition(0));
        front.findViewById(R.id.btn_positive).performClick();
        assertTrue(shows(front, "Greek yogurt"));
        List<String> texts = texts(front);
        assertTrue(texts.contains("Red lentils"));
        assertFalse(texts.contains("Salmon fillets"));
        assertFalse(texts.contains("Broccoli crowns"));

        // The add button is looked up inside the deal's own row, so it adds that deal and no
        // other.
        row(front.getWindow().getDecorView(), "Greek yogurt").findViewById(R.id.action_add_item).performClick();
        assertEquals("Greek yogurt added to your grocery list", ShadowToast.getTextOfLatestToast());
        front = nav(settle(), R.id.nav_grocery_list);
        assertTrue(shows(front, "Greek yogurt"));
        // The list row shows the deal's store image, which must load like the grid's.
        assertTrue(loaded((ImageView) row(front.getWindow().getDecorView(), "Greek yogurt").findViewById(R.id.store)));
    }

    // Cafe coach and wellness

    @Test
    public void cafeChosenWithoutPrimaryCafeShowsItsMeals() {
        Activity coach = nav(start(), R.id.nav_cafe_coach);
        assertTrue(shows(coach, "Choose your cafe to see what it serves today"));
        // touch sends down and up through the window instead of calling performClick, so touch
        // handling along the view tree takes part.
        touch(coach.findViewById(R.id.update_primary_cafe));
        Activity selector = tap(settle(), "Harbor Cafe");
        // Choosing a cafe sets a result and finishes the selector, which is still the activity
        // settle returns.
        assertTrue(selector instanceof CafeSelectorActivity && selector.isFinishing());

        // Back on the cafe coach, which gets the selector's result between onStart and onResume.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Restart and start come first; receiveResult must sit between start and resume, and
        // moving it after resume would test another order than the platform's.
        instrumentation.callActivityOnRestart(coach);
        instrumentation.callActivityOnStart(coach);
        // The selector's own result code and data are handed over, with an intent naming the
        // selector as the request.
        shadowOf(coach).receiveResult(new Intent(coach, CafeSelectorActivity.class),
                shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        instrumentation.callActivityOnResume(coach);
        assertTrue(shows(coach, "Grilled Chicken Bowl"));
        assertFalse(texts(coach).contains("Choose your cafe to see what it serves today"));
        // The cafe's name in the toolbar stands out from it.
        View toolbar = coach.findViewById(R.id.toolbar);
        TextView name = (TextView) findText(toolbar, "Harbor Cafe");
        // The toolbar's background must be a ColorDrawable for this cast, and the name's text
        // colour must differ from its colour.
        assertNotEquals(((ColorDrawable) toolbar.getBackground()).getColor(), name.getCurrentTextColor());
    }

    /**
     * A cafe whose meals lack diets and are none featured is kept and shown without a spinner.
     */
    @Test
    public void cafeWithoutFeaturedMealsStopsLoading() {
        Activity front = start();
        // A cafe content URI in a view intent opens the cafe coach for that cafe id.
        front.startActivity(new Intent(Intent.ACTION_VIEW, TorsaliaContract.Cafes.buildCafeUri("201")));
        Activity coach = settle();
        assertTrue(shows(coach, "Tower Bistro"));
        // Polls up to 100 rounds while the spinner shows; a spinner that never stops stays visible
        // and fails the check below.
        for (int i = 0; i < 100 && coach.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            round();
        }
        // GONE is required, not INVISIBLE.
        assertEquals(View.GONE, coach.findViewById(R.id.progress).getVisibility());
        // The cafe's four meals must still be in the provider, although none of them is featured.
        Cursor meals = coach.getContentResolver().query(TorsaliaContract.Cafes.buildMealsDir("201"), null, null, null, null);
        assertEquals(4, meals.getCount());
        meals.close();
    }

    /**
     * Two removals out of order leave the survey, which cannot be swiped away; Undo brings back
     * the last one.
     */
    @Test
    public void wellnessSwipeRemovesAndUndoRestores() {
        Activity front = nav(start(), R.id.nav_wellness);
        assertTrue(shows(front, "Tell us about your eating habits"));
        RecyclerView list = (RecyclerView) front.findViewById(android.R.id.list);
        // A row that showed a recommendation without links, used again for one with a link, shows it.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Adapter position of the bedtime row, taken from its laid-out view.
        int bedtime = list.getChildAdapterPosition(row(list, "Keep a steady bedtime"));
        // A holder made outside the list and bound twice, bedtime first, the way the list reuses a
        // holder for another row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(bedtime));
        adapter.bindViewHolder(holder, bedtime);
        adapter.bindViewHolder(holder, list.getChildAdapterPosition(row(list, "Take a 10-minute walk after lunch")));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.links).getVisibility());
        // Three swipes make two removals; the swipe that reaches the survey leaves it in place.
        swipe(list, 1);
        swipe(list, 0);
        swipe(list, 0);
        List<String> texts = texts(front);
        assertFalse(texts.contains("Keep a steady bedtime"));
        assertFalse(texts.contains("Take a 10-minute walk after lunch"));
        assertTrue(texts.contains("Tell us about your eating habits"));

        // Undo restores only the most recent removal, so the walk must have been removed after
        // bedtime.
        texts = texts(tap(front, "Undo"));
        assertTrue(texts.contains("Take a 10-minute walk after lunch"));
        assertFalse(texts.contains("Keep a steady bedtime"));
    }

    /**
     * A row brought back by Undo below a removed one: its Remove button removes that row.
     */
    @Test
    public void wellnessRemoveButtonRemovesItsRow() {
        Activity front = nav(start(), R.id.nav_wellness);
        assertTrue(shows(front, "Tell us about your eating habits"));
        RecyclerView list = (RecyclerView) front.findViewById(android.R.id.list);
        // Swiping row 0 first means bedtime's row, once restored, sits below a removed row.
        swipe(list, 0);
        row(list, "Keep a steady bedtime").findViewById(R.id.remove).performClick();
        tap(front, "Undo");
        // The row is looked up again after Undo, so the button pressed belongs to the row now
        // shown.
        row(list, "Keep a steady bedtime").findViewById(R.id.remove).performClick();
        // settle lets the removal finish before the texts are read.
        settle();
        List<String> texts = texts(front);
        assertFalse(texts.contains("Keep a steady bedtime"));
        assertTrue(texts.contains("Tell us about your eating habits"));
    }

    // Helpers

    private static Activity start() {
        // The account is added before launch, so the host starts signed in; settle then returns
        // the first screen.
        StartTest.addAccount("ann@example.com");
        Host.launch();
        return settle();
    }

    // performIdentifierAction runs the drawer menu's handler for the item without opening the
    // drawer.
    private static Activity nav(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return settle();
    }

    /**
     * Runs the host for a while as the phone would: started work, a drawn frame and the clock
     * moving on, with time for background threads.
     */
    private static Activity settle() {
        // Ten rounds, each 50 ms of looper time and 30 ms of real sleep, give about half a second
        // of app time; Host.step then gives the screen the tests treat as in front.
        for (int i = 0; i < 10; i++) {
            round();
        }
        return Host.step();
    }

    private static void round() {
        // Host.step is called each round, so a screen that came forward mid-settle is the one
        // drawn.
        View decor = Host.step().getWindow().getDecorView();
        // Draws the whole window into a bitmap of its size, giving the views a frame as a phone
        // would each round.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Moves the main looper's clock 50 ms and runs whatever falls due, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // Real time for background threads to finish and post their results back to the main
            // looper.
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the image view shows an image once its load has landed.
     */
    private static boolean loaded(ImageView view) {
        // At most 100 rounds, about 3 s of real sleep and 5 s of looper time, after which the
        // final state is returned.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            round();
        }
        return view.getDrawable() != null;
    }

    /**
     * Whether the screen shows the text once the work under way has landed.
     */
    private static boolean shows(Activity activity, String text) {
        // Same 100-round limit as loaded; a text that never shows returns false once it is spent.
        for (int i = 0; i < 100 && findText(activity.getWindow().getDecorView(), text) == null; i++) {
            round();
        }
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static Activity tap(Activity activity, String text) {
        // The text is the failure message, so a missing label names itself.
        assertTrue(text, shows(activity, text));
        tap(activity.getWindow().getDecorView(), text);
        // settle after the tap returns the screen now in front, which may be a new one.
        return settle();
    }

    /**
     * Taps the list row that shows the text, or the clickable view around it.
     */
    private static void tap(View root, String text) {
        // Exact full-text match; the walk starts at the text view itself and climbs through its
        // parents.
        View view = findText(root, text);
        assertNotNull(text, view);
        for (; view.getParent() instanceof View; view = (View) view.getParent()) {
            // Inside an adapter view the row is clicked as an item with its position and id, which
            // a plain click would skip.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            } else if (view.getParent() instanceof RecyclerView || view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        // Reaching the top of the tree without a clickable view fails with the text.
        fail(text);
    }

    // Climbs to the child directly under an adapter view or under root, which for a RecyclerView
    // passed as root is its row; the text must be shown, or the walk starts from null.
    private static View row(View root, String text) {
        View view = findText(root, text);
        while (!(view.getParent() instanceof AdapterView || view.getParent() == root)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // The first match in pre-order wins when several views show the same text.
    private static View findText(View view, String text) {
        List<View> found = new ArrayList<>();
        collect(view, found);
        for (View v : found) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    // The first view of the type in pre-order, or null if none is visible.
    private static <T> T find(View view, Class<T> type) {
        List<View> found = new ArrayList<>();
        collect(view, found);
        for (View v : found) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    // Empty text views add empty strings, and contains on the result checks whole texts only.
    private static List<String> texts(View root) {
        List<View> found = new ArrayList<>();
        collect(root, found);
        List<String> texts = new ArrayList<>();
        for (View view : found) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The shown views of the tree, in drawing order.
     */
    private static void collect(View view, List<View> found) {
        // A hidden or gone view drops its whole subtree; children are visited in index order right
        // after their parent.
        if (view.getVisibility() == View.VISIBLE) {
            found.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
    }

    /**
     * The dashboard's suggestions pager after the diet changes and a sync runs.
     */
    private static ViewGroup suggest(Activity dashboard, String diet, String... allergens) {
        // Each call sets both diet and allergens, so passing no allergens means an empty set.
        Diet filters = new Diet();
        filters.diet = diet;
        filters.allergens = new HashSet<>(Arrays.asList(allergens));
        // The callback does nothing; settle gives the save time before the sync.
        new FiltersController(dashboard).updateFilters(filters, () -> { });
        settle();
        // A manual sync for the active account brings the suggestions for the new diet, and settle
        // lets it land.
        SyncAdapter.requestManualSync(AuthUtils.getActiveAccount(dashboard), false);
        settle();
        return (ViewGroup) dashboard.findViewById(R.id.widgets);
    }

    /**
     * A finger's tap on the view, delivered through its window.
     */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates: its offset in the window plus half its size.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, which reads as a tap rather than a long
        // press or a drag.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Drags the row at the position across the list to the right, as a finger does.
     */
    private static void swipe(RecyclerView list, int position) {
        // The row must be laid out at that position; findViewByPosition returns null for one that
        // is not.
        View row = list.getLayoutManager().findViewByPosition(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves in tenths of the width from x = 10: for a width of 1000 the moves land at 10, 110
        // and so on up to 910, and the up event at 1000.
        for (int x = 10; x <= list.getWidth(); x += list.getWidth() / 10) {
            // 10 ms of looper time between moves lets the drag read as movement over time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // 300 ms lets the swipe's animation and the removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}

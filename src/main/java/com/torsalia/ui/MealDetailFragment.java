/*
 * Shows one meal's detail screen: its name, times, servings, calories, image, source, attribution
 * and nutrition, above a list of its recipes. onCreate reads the meal URI from the intent, derives
 * the meal id, builds the recipe adapter and asks the service to fetch the meal on first creation
 * only. onActivityCreated starts two cursor loaders, one for the meal row and one for its recipes.
 * onLoadFinished fills the header views from the meal cursor and hands the recipe cursor to the
 * adapter, whose per-column binding setViewValue takes over. The buttons toggle the favorite, open
 * an ingredient picker, add the meal to the calendar or share it.
 */
package com.torsalia.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.squareup.phrase.Phrase;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.util.ZSpannableStringBuilder;
import com.torsalia.common.util.ZTextUtils;
import com.torsalia.common.util.TorsaliaUtils;
import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.MealsController;
import com.torsalia.model.Meal;
import com.torsalia.model.Recipe;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.service.TorsaliaService;
import com.torsalia.ui.widget.AdapterLinearLayout;
import com.torsalia.ui.widget.NutritionView;
import com.torsalia.ui.widget.TorsaliaCursorAdapter;
import com.torsalia.util.WebViewURLSpan;

import javax.inject.Inject;

public class MealDetailFragment extends ScreenFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SimpleCursorAdapter.ViewBinder {
    /**
     * Tag used to look up an already shown picker dialog, so a second tap does not open a
     * duplicate.
     */
    private static final String TAG_INGREDIENTS_PICKER = "ingredients_picker";
    /**
     * Loader ids only need to differ from each other; onCreateLoader, onLoadFinished and
     * onLoaderReset all switch on them.
     */
    private static final int LOADER_MEAL = 888;
    private static final int LOADER_RECIPES = 2;

    // The tips column feeds both the tips title and the tips body.
    private static final int[] RECIPES_FROM = new int[]{
            RecipesQuery.RECIPE_NAME, RecipesQuery.INGREDIENTS,
            RecipesQuery.DIRECTIONS, RecipesQuery.TIPS, RecipesQuery.TIPS, RecipesQuery.SOURCE};
    /**
     * Matched to RECIPES_FROM by position, so both arrays must keep six entries in the same order
     * or columns land in the wrong views.
     */
    private static final int[] RECIPES_TO = new int[]{
            R.id.recipe_name, R.id.ingredients, R.id.directions, R.id.tips_title, R.id.tips,
            R.id.source};

    /**
     * Assigned by ButterKnife in onCreateView; the fields are package-private so the view binder
     * can set and clear them directly.
     */
    @Bind(R.id.backdrop)
    ImageView mPreview;
    @Bind(android.R.id.list)
    AdapterLinearLayout mListView;
    @Bind(R.id.serves)
    TextView mServes;
    @Bind(R.id.calories)
    TextView mCalories;
    @Bind(R.id.total_time)
    TextView mTotalTime;
    @Bind(R.id.active_time)
    TextView mActiveTime;
    @Bind(R.id.meal_name)
    TextView mName;
    @Bind(R.id.add_to_favorites)
    View mAddToFavorites;
    @Bind(R.id.num_favorites)
    TextView mNumFavorites;
    @Bind(R.id.meal_source)
    TextView mSource;
    @Bind(R.id.source_logo)
    ImageView mSourceLogo;
    @Bind(R.id.copyright)
    TextView mCopyright;
    @Bind(R.id.nutrition)
    NutritionView mNutritionView;
    @Bind(R.id.actions_menu)
    FloatingActionsMenu mActionsMenu;
    @Bind(R.id.progress)
    View mProgressBar;

    /**
     * Filled in onCreate through the application component; package-private so the members
     * injector can assign them.
     */
    @Inject
    FavoritesController mFavoritesController;
    @Inject
    MealsController mMealController;

    /**
     * Set once in onCreate from the intent and never null after it returns; it is also the meal
     * loader's query URI.
     */
    private Uri mMealUri;
    /**
     * Derived from mMealUri; used for the recipes URI, the screen id and every controller call.
     */
    private String mMealId;
    private TorsaliaCursorAdapter mAdapter;
    /**
     * Stays null until the meal loader delivers a row, so calendar or share taps before that pass
     * null as the name.
     */
    private String mMealName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so the controllers are present before any handler can use them.
        TorsaliaApplication.get(getContext()).component().inject(this);
        mMealUri = getIntent().getData();
        // Without a URI neither the meal id nor the meal loader can be built, so creation fails
        // immediately.
        if (mMealUri == null) {
            throw new IllegalArgumentException("Meal uri cannot be null");
        }
        mMealId = TorsaliaContract.Meals.getMealId(mMealUri);

        // The adapter starts with no cursor; the recipes loader swaps one in when it finishes.
        mAdapter = new TorsaliaCursorAdapter(getActivity(), R.layout.list_item_recipe, null,
                RECIPES_FROM, RECIPES_TO);
        // Routes each column's binding through setViewValue, which can take over the view or leave
        // it to the adapter.
        mAdapter.setViewBinder(this);

        // A saved state means the fragment is being recreated, so the meal is fetched from the
        // service only on first creation.
        if (savedInstanceState == null) {
            TorsaliaService.fetchMeal(getActivity(), mMealId);
        }
    }

    @Override
    public String getScreenName() {
        return "meal_detail";
    }

    @Override
    public String getScreenId() {
        return mMealId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_detail, container, false);
        ButterKnife.bind(this, view);

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPreview.setLongClickable(false);
        mPreview.setOnLongClickListener(v -> false);
        // Any touch on the recipe list collapses the floating actions menu; returning false leaves
        // the touch for the list to handle as usual.
        mListView.setOnTouchListener((v, event) -> {
            mActionsMenu.collapse();
            return false;
        });

        // The list starts fully transparent and is faded in by onLoadFinished once at least one
        // recipe arrives.
        mListView.setAlpha(0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here because the views exist only after onCreateView; initLoader
        // reuses an existing loader with the same id instead of starting a new query.
        mListView.setAdapter(mAdapter);
        getLoaderManager().initLoader(LOADER_MEAL, null, this);
        getLoaderManager().initLoader(LOADER_RECIPES, null, this);
    }

    /**
     * Each constant is an index into PROJECTION and must stay in step with it; for example
     * PROJECTION[15] is "calories", matching CALORIES = 15.
     */
    interface MealQuery {
        String[] PROJECTION = new String[]{
                "meal_name", "meal_preview", "meal_on_list", "serving_size",
                "active_time", "total_time", "protein", "fiber", "carbs",
                "calcium", "vitamin_c", "vitamin_a", "saturated_fat", "sugar",
                "sodium", "calories", "is_good_choice", "num_favorites",
                "source", "attribution",
        };

        int MEAL_NAME = 0;
        int MEAL_PREVIEW = 1;
        int MEAL_ON_LIST = 2;
        int SERVING_SIZE = 3;
        int ACTIVE_TIME = 4;
        int TOTAL_TIME = 5;
        int PROTEIN = 6;
        int FIBER = 7;
        int CARBS = 8;
        int CALCIUM = 9;
        int VITAMIN_C = 10;
        int VITAMIN_A = 11;
        int SATURATED_FAT = 12;
        int SUGAR = 13;
        int SODIUM = 14;
        int CALORIES = 15;
        int GOOD_CHOICE = 16;
        int NUM_FAVORITES = 17;
        int SOURCE = 18;
        int ATTRIBUTION = 19;
    }

    /**
     * Indexes 0 and 1 have no constant; "_id" is needed because Android's cursor adapters require
     * that column.
     */
    interface RecipesQuery {
        String[] PROJECTION = new String[]{
                "_id", "recipe_id", "recipe_name", "ingredients", "directions", "tips",
                "source"
        };
        int RECIPE_NAME = 2;
        int INGREDIENTS = 3;
        int DIRECTIONS = 4;
        int TIPS = 5;
        int SOURCE = 6;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id that matches neither case returns null.
        CursorLoader loader = null;
        switch (id) {
            case LOADER_MEAL:
                loader = new CursorLoader(getActivity(), mMealUri,
                        MealQuery.PROJECTION, null, null, null);
                break;
            case LOADER_RECIPES:
                loader = new CursorLoader(getActivity(), TorsaliaContract.Meals.buildRecipesDirUri(mMealId),
                        RecipesQuery.PROJECTION, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_MEAL:
                // moveToFirst returns false for an empty cursor, and then the header views keep
                // whatever they showed before.
                if (data != null && data.moveToFirst()) {
                    mMealName = data.getString(MealQuery.MEAL_NAME);
                    mName.setText(mMealName);
                    setTitle(mMealName);

                    // hourSpan styles the serving size and calories as well as the hour part of
                    // durations, while getDuration also receives minSpan.
                    Object[] hourSpan = new Object[]{new RelativeSizeSpan(1.3f), new StyleSpan(Typeface.BOLD)};
                    Object[] minSpan = new Object[]{new RelativeSizeSpan(1.3f), new StyleSpan(Typeface.BOLD)};
                    mServes.setText(new ZSpannableStringBuilder()
                            .append(getString(R.string.serving_size))
                            .append("\n")
                            .append(Integer.toString(data.getInt(MealQuery.SERVING_SIZE)), hourSpan));

                    mActiveTime.setText(new ZSpannableStringBuilder()
                            .append(getString(R.string.active_time))
                            .append("\n")
                            .append(TorsaliaUtils.getDuration(data.getDouble(MealQuery.ACTIVE_TIME), hourSpan,
                                    minSpan)));
                    mTotalTime.setText(new ZSpannableStringBuilder()
                            .append(getString(R.string.total_time))
                            .append("\n")
                            .append(TorsaliaUtils.getDuration(data.getDouble(MealQuery.TOTAL_TIME), hourSpan,
                                    minSpan)));
                    mCalories.setText(new ZSpannableStringBuilder()
                            .append(getString(R.string.calories))
                            .append("\n")
                            .append(Integer.toString(data.getInt(MealQuery.CALORIES)), hourSpan));


                    // A positive MEAL_ON_LIST value shows the favorites button as activated, which
                    // is the state onAddToFavorites later toggles.
                    mAddToFavorites.setActivated(data.getInt(MealQuery.MEAL_ON_LIST) > 0);
                    mNumFavorites.setText(data.getString(MealQuery.NUM_FAVORITES));
                    mImageLoader.loadImage(data.getString(MealQuery.MEAL_PREVIEW), mPreview,
                            0, true);

                    // The column holds JSON; Gson returns null for null input, and in that case
                    // the source logo and text are left untouched.
                    Meal.Source source = new Gson().fromJson(data.getString(MealQuery.SOURCE),
                            Meal.Source.class);
                    if (source != null) {
                        mImageLoader.loadImage(source.logo, mSourceLogo, 0, false);
                        // Phrase puts the bolded source name into the {source} placeholder of the
                        // meal_source string.
                        mSource.setText(Phrase.from(getActivity(), R.string.meal_source)
                                .put("source",
                                        ZTextUtils.applySpans(source.name, new StyleSpan(Typeface.BOLD))).format());
                    }

                    Meal.Attribution attribution = new Gson().fromJson(data.getString(MealQuery.ATTRIBUTION),
                            Meal.Attribution.class);
                    if (attribution != null && !TextUtils.isEmpty(attribution.text)) {
                        mCopyright.setText(attribution.text);
                        mCopyright.setVisibility(View.VISIBLE);
                    }

                    mNutritionView.setProtein(data.getDouble(MealQuery.PROTEIN));
                    mNutritionView.setFiber(data.getDouble(MealQuery.FIBER));
                    mNutritionView.setCarbs(data.getDouble(MealQuery.CARBS));
                    mNutritionView.setCalcium(data.getDouble(MealQuery.CALCIUM));
                    mNutritionView.setVitaminC(data.getDouble(MealQuery.VITAMIN_C));
                    mNutritionView.setVitaminA(data.getDouble(MealQuery.VITAMIN_A));
                    mNutritionView.setSaturatedFat(data.getDouble(MealQuery.SATURATED_FAT));
                    mNutritionView.setSugar(data.getDouble(MealQuery.SUGAR));
                    mNutritionView.setSodium(data.getDouble(MealQuery.SODIUM));
                }
                break;
            case LOADER_RECIPES:
                // The adapter now reads from the loader's cursor; the fade-in and hiding of the
                // progress bar happen only when there is at least one recipe, so an empty result
                // leaves the spinner showing and the list transparent.
                mAdapter.swapCursor(data);
                if (data.getCount() > 0) {
                    mListView.animate().alpha(1).setDuration(250);
                    mProgressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_RECIPES:
                mAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * Returns true when it bound the view itself and false to let the adapter apply its default
     * binding; the RECIPE_NAME branch only sets visibility and leaves handled false, so the name
     * text still comes from the adapter.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean handled = false;
        // Columns are checked first; tips are matched by view id instead because the TIPS column
        // feeds two different views.
        if (columnIndex == RecipesQuery.DIRECTIONS) {
            String directions = cursor.getString(columnIndex);
            ((TextView) view).setText(ZTextUtils.getAsList(directions, true, true));
            handled = true;
        } else if (columnIndex == RecipesQuery.RECIPE_NAME) {
            // The recipe name is shown only when the meal has several recipes; with a count of 1
            // it is hidden.
            view.setVisibility(cursor.getCount() > 1 ? View.VISIBLE : View.GONE);
        } else if (columnIndex == RecipesQuery.INGREDIENTS) {
            String ingredients = cursor.getString(columnIndex);
            if (ingredients != null) {
                // Semicolons and any whitespace after them become line breaks, turning "1 cup
                // rice; 2 eggs" into "1 cup rice" and "2 eggs" on separate lines.
                ingredients = ingredients.replaceAll(";\\s*", "\n");
                ((TextView) view).setText(ZTextUtils.getAsList(ingredients, false, false));
            }
            handled = true;
        } else if (columnIndex == RecipesQuery.SOURCE) {
            Recipe.Details.Source source = new Gson().fromJson(cursor.getString(columnIndex),
                    Recipe.Details.Source.class);
            // When the source JSON is missing, the "see directions" link is hidden.
            view.setVisibility(source != null ? View.VISIBLE : View.GONE);
            if (source != null) {
                ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) view).setText(ZTextUtils.applySpans(getString(R.string.see_directions),
                        new WebViewURLSpan(source.recipeUrl)));
            }
            handled = true;
        } else if (view.getId() == R.id.tips) {
            String tips = cursor.getString(columnIndex);
            // Null or empty tips hide the tips body.
            if (TextUtils.isEmpty(tips)) {
                view.setVisibility(View.GONE);
            } else {
                ((TextView) view).setText(ZTextUtils.getAsList(tips, false, true));
            }
            handled = true;
        } else if (view.getId() == R.id.tips_title) {
            // The title's visibility follows whether the same tips column is empty.
            view.setVisibility(TextUtils.isEmpty(cursor.getString(columnIndex))
                    ? View.GONE : View.VISIBLE);
            handled = true;
        }

        return handled;
    }

    @OnClick(R.id.add_to_favorites)
    public void onAddToFavorites(View view) {
        // The button's state flips first and the new state goes to the controller, so a button
        // that was activated sends false.
        view.setActivated(!view.isActivated());
        mFavoritesController.setOnFavorites(mMealId, view.isActivated(), this);
    }

    @OnClick(R.id.add_to_shopping_list)
    public void onAddToShoppingList() {
        // The picker opens, and the click is logged, only when no fragment with this tag is
        // already in the child fragment manager.
        if (getChildFragmentManager().findFragmentByTag(TAG_INGREDIENTS_PICKER) == null) {
            mLogger.createMotionEvent(this).actionType("click").targetType("button").targetId
                    ("add_to_grocery_list").submit();
            IngredientPickerDialogFragment.newInstance(mMealId).show(getChildFragmentManager(),
                    TAG_INGREDIENTS_PICKER);
        }
    }

    @OnClick(R.id.add_to_calendar)
    public void onAddToCalendar() {
        // Uses the meal name from the last meal load, which may still be null.
        mMealController.addToCalendar(getActivity(), mMealId, mMealName, this);
    }

    @OnClick(R.id.action_share)
    public void onShare() {
        mMealController.shareMeal(getActivity(), mMealId, mMealName, this);
    }
}

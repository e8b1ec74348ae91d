/*
 * Declares the object graph built from TorsaliaModule, ApiModule and ControllerModule, with one
 * member-injection method for each class that receives fields from it. Because inject is
 * overloaded, the static type of the argument picks the method: a subclass passed as its base type
 * gets only the fields that base type declares, so a class adding @Inject fields needs its own
 * method here. Being @Singleton, the component keeps one instance of each @Singleton binding for
 * as long as it lives, and TorsaliaApplication builds it once in onCreate.
 */
package com.torsalia;

import com.torsalia.api.ApiModule;
import com.torsalia.controller.BaseController;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.ControllerModule;
import com.torsalia.controller.MealsController;
import com.torsalia.service.BeaconService;
import com.torsalia.service.TorsaliaService;
import com.torsalia.sync.Authenticator;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.sync.SyncManager;
import com.torsalia.ui.BaseActivity;
import com.torsalia.ui.BaseFragment;
import com.torsalia.ui.DealDetailFragment;
import com.torsalia.ui.DealsActivity;
import com.torsalia.ui.DealsFragment;
import com.torsalia.ui.FavoritesFragment;
import com.torsalia.ui.FiltersDialogFragment;
import com.torsalia.ui.IngredientPickerDialogFragment;
import com.torsalia.ui.MealDetailFragment;
import com.torsalia.ui.MealsFragment;
import com.torsalia.ui.RecommendationsFragment;
import com.torsalia.ui.SettingsFragment;
import com.torsalia.ui.ShoppingListActivity;
import com.torsalia.ui.ShoppingListFragment;
import com.torsalia.ui.widget.CafeSelectorActivity;
import com.torsalia.ui.widget.CursorPagerAdapter;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter;
import com.torsalia.ui.widget.TorsaliaCursorAdapter;

import javax.inject.Singleton;

import dagger.Component;

/**
 * One inject method per class that calls TorsaliaApplication.get(context).component().inject(this).
 */
@Singleton
@Component(modules = {TorsaliaModule.class, ApiModule.class, ControllerModule.class})
public interface TorsaliaComponent {
    void inject(Authenticator authenticator);

    // A subclass of BaseActivity that has no overload of its own resolves to this method, so only
    // BaseActivity's fields are set on it.
    void inject(BaseActivity baseActivity);

    void inject(BaseController baseController);

    void inject(BaseFragment baseFragment);

    void inject(CafeCoachController cafeCoachController);

    void inject(CafeSelectorActivity cafeSelectorActivity);

    void inject(CursorPagerAdapter cursorPagerAdapter);

    void inject(DealsActivity dealsActivity);

    void inject(DealsFragment dealsFragment);

    void inject(DealDetailFragment dealDetailFragment);

    void inject(FavoritesFragment favoritesFragment);

    void inject(FiltersDialogFragment filtersDialogFragment);

    void inject(IngredientPickerDialogFragment ingredientPickerDialogFragment);

    void inject(MealDetailFragment mealDetailFragment);

    void inject(MealsFragment mealsFragment);

    void inject(MealsController mealsController);

    void inject(SettingsFragment settingsFragment);

    void inject(ShoppingListActivity shoppingListActivity);

    void inject(ShoppingListFragment shoppingListFragment);

    void inject(SimpleRecyclerCursorAdapter simpleRecyclerCursorAdapter);

    void inject(SyncAdapter syncAdapter);

    void inject(SyncManager syncManager);

    // Called from TorsaliaApplication.onCreate just after the component is built, filling its auth
    // API, image loader and logger fields.
    void inject(TorsaliaApplication torsaliaApplication);

    void inject(TorsaliaCursorAdapter torsaliaCursorAdapter);

    void inject(TorsaliaService torsaliaService);

    void inject(BeaconService beaconService);

    void inject(RecommendationsFragment recommendationsFragment);
}

/*
 * Dagger module that binds each controller type to a new instance built from the injected Context.
 * None of the methods is scoped, so each request creates a fresh controller. Each constructor
 * injects its own fields, so building a CafeCoachController also builds a FiltersController.
 */
package com.torsalia.controller;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ControllerModule {

    @Provides
    FavoritesController provideFavoritesController(Context context) {
        return new FavoritesController(context);
    }

    @Provides
    ShoppingListController provideShoppingListController(Context context) {
        return new ShoppingListController(context);
    }

    @Provides
    FiltersController provideFiltersController(Context context) {
        return new FiltersController(context);
    }

    @Provides
    StoresController provideStoresController(Context context) {
        return new StoresController(context);
    }

    @Provides
    MealsController provideMealsController(Context context) {
        return new MealsController(context);
    }

    @Provides
    DealsController provideDealsController(Context context) {
        return new DealsController(context);
    }

    @Provides
    CafeCoachController provideCafeCoachController(Context context) {
        return new CafeCoachController(context);
    }

    @Provides
    WellnessController provideWellnessController(Context context) {
        return new WellnessController(context);
    }
}

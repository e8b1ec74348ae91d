/*
 * Builds the app's object graph with Dagger. The Builder collects three modules, and initialize
 * turns them into providers and then into members injectors that fill the fields of activities,
 * fragments, controllers, adapters and services. Providers wrapped in ScopedProvider hand out one
 * shared instance per component: the sync manager, logger, HTTP client, Retrofit, the two API
 * clients, the image loader and the location manager. The context provider and the controller
 * providers call their module method on every get. Each inject overload forwards its argument to
 * one injector built in initialize, which the private constructor always runs first.
 */
package com.torsalia;

import android.content.Context;

import com.torsalia.api.ApiModule;
import com.torsalia.api.ApiModule_ProvideOkHttpClientFactory;
import com.torsalia.api.ApiModule_ProvideRetrofitFactory;
import com.torsalia.api.ApiModule_ProvideTorsaliaApiFactory;
import com.torsalia.api.ApiModule_ProvideTorsaliaAuthApiFactory;
import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;
import com.torsalia.controller.BaseController;
import com.torsalia.controller.BaseController_MembersInjector;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.CafeCoachController_MembersInjector;
import com.torsalia.controller.ControllerModule;
import com.torsalia.controller.ControllerModule_ProvideCafeCoachControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideDealsControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideFavoritesControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideFiltersControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideMealsControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideShoppingListControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideStoresControllerFactory;
import com.torsalia.controller.ControllerModule_ProvideWellnessControllerFactory;
import com.torsalia.controller.DealsController;
import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.FiltersController;
import com.torsalia.controller.MealsController;
import com.torsalia.controller.MealsController_MembersInjector;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.controller.StoresController;
import com.torsalia.controller.WellnessController;
import com.torsalia.service.BeaconService;
import com.torsalia.service.BeaconService_MembersInjector;
import com.torsalia.service.TorsaliaService;
import com.torsalia.service.TorsaliaService_MembersInjector;
import com.torsalia.sync.Authenticator;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.sync.SyncAdapter_MembersInjector;
import com.torsalia.sync.SyncManager;
import com.torsalia.sync.SyncManager_MembersInjector;
import com.torsalia.ui.BaseActivity;
import com.torsalia.ui.BaseActivity_MembersInjector;
import com.torsalia.ui.BaseFragment;
import com.torsalia.ui.BaseFragment_MembersInjector;
import com.torsalia.ui.DealDetailFragment;
import com.torsalia.ui.DealDetailFragment_MembersInjector;
import com.torsalia.ui.DealsActivity;
import com.torsalia.ui.DealsActivity_MembersInjector;
import com.torsalia.ui.DealsFragment;
import com.torsalia.ui.DealsFragment_MembersInjector;
import com.torsalia.ui.FavoritesFragment;
import com.torsalia.ui.FavoritesFragment_MembersInjector;
import com.torsalia.ui.FiltersDialogFragment;
import com.torsalia.ui.FiltersDialogFragment_MembersInjector;
import com.torsalia.ui.IngredientPickerDialogFragment;
import com.torsalia.ui.IngredientPickerDialogFragment_MembersInjector;
import com.torsalia.ui.MealDetailFragment;
import com.torsalia.ui.MealDetailFragment_MembersInjector;
import com.torsalia.ui.MealsFragment;
import com.torsalia.ui.MealsFragment_MembersInjector;
import com.torsalia.ui.RecommendationsFragment;
import com.torsalia.ui.RecommendationsFragment_MembersInjector;
import com.torsalia.ui.ScreenActivity;
import com.torsalia.ui.ScreenFragment;
import com.torsalia.ui.SettingsFragment;
import com.torsalia.ui.SettingsFragment_MembersInjector;
import com.torsalia.ui.ShoppingListActivity;
import com.torsalia.ui.ShoppingListActivity_MembersInjector;
import com.torsalia.ui.ShoppingListFragment;
import com.torsalia.ui.ShoppingListFragment_MembersInjector;
import com.torsalia.ui.widget.CafeSelectorActivity;
import com.torsalia.ui.widget.CafeSelectorActivity_MembersInjector;
import com.torsalia.ui.widget.CursorPagerAdapter;
import com.torsalia.ui.widget.CursorPagerAdapter_MembersInjector;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter_MembersInjector;
import com.torsalia.ui.widget.TorsaliaCursorAdapter;
import com.torsalia.ui.widget.TorsaliaCursorAdapter_MembersInjector;
import com.torsalia.util.LocationManager;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Every field is private and is assigned only once, in initialize, so after construction the
 * component's wiring no longer changes.
 */
public final class DaggerTorsaliaComponent implements TorsaliaComponent {
  /**
   * Provider fields hand out dependencies, while MembersInjector fields fill the injectable fields
   * of an object that already exists. Their declaration order differs from the order in which
   * initialize assigns them, and only the assignment order matters.
   */
  private Provider<SyncManager> provideSyncManagerProvider;
  private Provider<Context> provideContextProvider;
  /**
   * Scoped below, so every class injected by this component shares one Logger.
   */
  private Provider<Logger> providerLoggerProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<Retrofit> provideRetrofitProvider;
  private Provider<TorsaliaApi> provideTorsaliaApiProvider;
  private MembersInjector<BaseActivity> baseActivityMembersInjector;
  private MembersInjector<BaseController> baseControllerMembersInjector;
  private Provider<FiltersController> provideFiltersControllerProvider;
  private MembersInjector<CafeCoachController> cafeCoachControllerMembersInjector;
  private Provider<CafeCoachController> provideCafeCoachControllerProvider;
  private MembersInjector<CafeSelectorActivity> cafeSelectorActivityMembersInjector;
  private Provider<LocationManager> provideLocationManagerProvider;
  private Provider<DealsController> provideDealsControllerProvider;
  private MembersInjector<DealsActivity> dealsActivityMembersInjector;
  private Provider<ShoppingListController> provideShoppingListControllerProvider;
  private MembersInjector<DealsFragment> dealsFragmentMembersInjector;
  private Provider<FavoritesController> provideFavoritesControllerProvider;
  private MembersInjector<DealDetailFragment> dealDetailFragmentMembersInjector;
  private MembersInjector<FavoritesFragment> favoritesFragmentMembersInjector;
  private MembersInjector<FiltersDialogFragment> filtersDialogFragmentMembersInjector;
  private MembersInjector<IngredientPickerDialogFragment>
      ingredientPickerDialogFragmentMembersInjector;
  private Provider<MealsController> provideMealsControllerProvider;
  private MembersInjector<MealDetailFragment> mealDetailFragmentMembersInjector;
  private MembersInjector<MealsFragment> mealsFragmentMembersInjector;
  private MembersInjector<MealsController> mealsControllerMembersInjector;
  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;
  private MembersInjector<ShoppingListActivity> shoppingListActivityMembersInjector;
  private MembersInjector<ShoppingListFragment> shoppingListFragmentMembersInjector;
  private MembersInjector<SimpleRecyclerCursorAdapter> simpleRecyclerCursorAdapterMembersInjector;
  private MembersInjector<SyncAdapter> syncAdapterMembersInjector;
  private Provider<StoresController> provideStoresControllerProvider;
  private Provider<WellnessController> provideWellnessControllerProvider;
  private MembersInjector<SyncManager> syncManagerMembersInjector;
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;
  private MembersInjector<ScreenFragment> screenFragmentMembersInjector;
  private Provider<ImageLoader> provideImageLoaderProvider;
  private Provider<TorsaliaAuthApi> provideTorsaliaAuthApiProvider;
  private MembersInjector<TorsaliaApplication> torsaliaApplicationMembersInjector;
  private MembersInjector<TorsaliaCursorAdapter> torsaliaCursorAdapterMembersInjector;
  private MembersInjector<TorsaliaService> torsaliaServiceMembersInjector;
  private MembersInjector<BeaconService> beaconServiceMembersInjector;
  private MembersInjector<CursorPagerAdapter> cursorPagerAdapterMembersInjector;
  private MembersInjector<ScreenActivity> screenActivityMembersInjector;
  private MembersInjector<RecommendationsFragment> recommendationsFragmentMembersInjector;

  /**
   * The assert only runs when assertions are enabled. build is the only caller and always passes
   * itself, so builder is never null here in practice.
   */
  private DaggerTorsaliaComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each call returns a fresh Builder, and each component built from one gets its own set of
   * scoped singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The suppression covers the raw (MembersInjector) casts of MembersInjectors.noOp() that are
   * passed below as supertype injectors.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Assigned first because nearly every later factory takes it. It is not scoped, so each get
    // calls TorsaliaModule's context method again.
    this.provideContextProvider =
        TorsaliaModule_ProvideContextFactory.create(builder.torsaliaModule);

    // ScopedProvider calls the factory on the first get and returns that same SyncManager on every
    // later get for the life of this component.
    this.provideSyncManagerProvider =
        ScopedProvider.create(
            TorsaliaModule_ProvideSyncManagerFactory.create(
                builder.torsaliaModule, provideContextProvider));

    this.providerLoggerProvider =
        ScopedProvider.create(
            TorsaliaModule_ProviderLoggerFactory.create(
                builder.torsaliaModule, provideContextProvider));

    // One scoped client feeds both Retrofit and the auth API below, so the two share it.
    this.provideOkHttpClientProvider =
        ScopedProvider.create(
            ApiModule_ProvideOkHttpClientFactory.create(
                builder.apiModule));

    // Must come after provideOkHttpClientProvider, because the field's current value is passed in.
    // Reversing these two statements would hand the factory null. The same rule holds for every
    // statement below that reads a field assigned earlier.
    this.provideRetrofitProvider =
        ScopedProvider.create(
            ApiModule_ProvideRetrofitFactory.create(
                builder.apiModule, provideOkHttpClientProvider, provideContextProvider));

    // Completes the chain OkHttpClient to Retrofit to TorsaliaApi. The API is scoped, so every
    // activity, fragment, controller and service here gets the same instance.
    this.provideTorsaliaApiProvider =
        ScopedProvider.create(
            ApiModule_ProvideTorsaliaApiFactory.create(
                builder.apiModule, provideRetrofitProvider));

    this.provideImageLoaderProvider =
        ScopedProvider.create(
            TorsaliaModule_ProvideImageLoaderFactory.create(
                builder.torsaliaModule, provideContextProvider));

    // The first argument is the injector for BaseActivity's supertype, and noOp means that step
    // sets nothing. The four scoped providers go to BaseActivity_MembersInjector for
    // BaseActivity's own fields.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideSyncManagerProvider,
            providerLoggerProvider,
            provideTorsaliaApiProvider,
            provideImageLoaderProvider);

    // Takes no supertype injector. It is reused as the supertype step of the CafeCoachController
    // and MealsController injectors, so it must exist before them.
    this.baseControllerMembersInjector =
        BaseController_MembersInjector.create(provideTorsaliaApiProvider, providerLoggerProvider);

    // Serves as the base that screenFragmentMembersInjector delegates to for the screen fragments
    // further down.
    this.baseFragmentMembersInjector =
        BaseFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideImageLoaderProvider,
            providerLoggerProvider,
            provideTorsaliaApiProvider);

    // Not wrapped in ScopedProvider, so whether callers share a FiltersController depends on
    // ControllerModule. It is consumed by the CafeCoachController, FiltersDialogFragment,
    // MealsController and SyncManager injectors.
    this.provideFiltersControllerProvider =
        ControllerModule_ProvideFiltersControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    // Chains baseControllerMembersInjector for the inherited API and logger fields, then adds the
    // filters controller.
    this.cafeCoachControllerMembersInjector =
        CafeCoachController_MembersInjector.create(
            baseControllerMembersInjector, provideFiltersControllerProvider);

    // Takes only the module and the context provider. It is consumed by the cafe selector,
    // settings, TorsaliaService and SyncManager injectors.
    this.provideCafeCoachControllerProvider =
        ControllerModule_ProvideCafeCoachControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    // Reuses baseActivityMembersInjector as its supertype step, so a CafeSelectorActivity also
    // receives the sync manager, logger, API and image loader.
    this.cafeSelectorActivityMembersInjector =
        CafeSelectorActivity_MembersInjector.create(
            baseActivityMembersInjector, provideCafeCoachControllerProvider);

    // noOp as the supertype step means only the image loader is handed to this adapter's injector.
    this.cursorPagerAdapterMembersInjector =
        CursorPagerAdapter_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(), provideImageLoaderProvider);

    // Delegates wholly to the BaseActivity injector, so injecting a ScreenActivity fills only what
    // BaseActivity_MembersInjector sets. It then acts as the supertype step for DealsActivity and
    // ShoppingListActivity.
    this.screenActivityMembersInjector =
        MembersInjectors.delegatingTo(baseActivityMembersInjector);

    this.provideStoresControllerProvider =
        ControllerModule_ProvideStoresControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    // Scoped, and only the DealsActivity injector uses it.
    this.provideLocationManagerProvider =
        ScopedProvider.create(
            TorsaliaModule_ProvideLocationManagerFactory.create(
                builder.torsaliaModule, provideContextProvider));

    // Injecting a DealsActivity runs three levels: this injector, then
    // screenActivityMembersInjector, then baseActivityMembersInjector, which ends at noOp.
    this.dealsActivityMembersInjector =
        DealsActivity_MembersInjector.create(
            screenActivityMembersInjector,
            provideStoresControllerProvider,
            provideLocationManagerProvider);

    // Supertype step for the seven screen fragments below: deals, deal detail, favorites, meal
    // detail, meals, shopping list and recommendations.
    this.screenFragmentMembersInjector = MembersInjectors.delegatingTo(baseFragmentMembersInjector);

    // Shared by the deals, deal detail and shopping list fragments, the ingredient picker, the
    // shopping list activity and SyncManager.
    this.provideShoppingListControllerProvider =
        ControllerModule_ProvideShoppingListControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    this.dealsFragmentMembersInjector =
        DealsFragment_MembersInjector.create(
            screenFragmentMembersInjector, provideShoppingListControllerProvider);

    this.provideFavoritesControllerProvider =
        ControllerModule_ProvideFavoritesControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    this.dealDetailFragmentMembersInjector =
        DealDetailFragment_MembersInjector.create(
            screenFragmentMembersInjector,
            provideShoppingListControllerProvider,
            provideFavoritesControllerProvider);

    this.favoritesFragmentMembersInjector =
        FavoritesFragment_MembersInjector.create(
            screenFragmentMembersInjector, provideFavoritesControllerProvider);

    // Uses noOp rather than screenFragmentMembersInjector, so no BaseFragment-level providers
    // reach a FiltersDialogFragment through this injector; only the filters controller and logger
    // are passed.
    this.filtersDialogFragmentMembersInjector =
        FiltersDialogFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideFiltersControllerProvider,
            providerLoggerProvider);

    // Built the same way as the filters dialog injector, but with the shopping list controller in
    // place of the filters controller.
    this.ingredientPickerDialogFragmentMembersInjector =
        IngredientPickerDialogFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideShoppingListControllerProvider,
            providerLoggerProvider);

    this.provideMealsControllerProvider =
        ControllerModule_ProvideMealsControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    this.mealDetailFragmentMembersInjector =
        MealDetailFragment_MembersInjector.create(
            screenFragmentMembersInjector,
            provideFavoritesControllerProvider,
            provideMealsControllerProvider);

    this.mealsFragmentMembersInjector =
        MealsFragment_MembersInjector.create(
            screenFragmentMembersInjector, provideFavoritesControllerProvider);

    // Has the same shape as the CafeCoachController injector: the base controller step plus the
    // filters controller.
    this.mealsControllerMembersInjector =
        MealsController_MembersInjector.create(
            baseControllerMembersInjector, provideFiltersControllerProvider);

    // noOp supertype step, so a SettingsFragment gets only the cafe coach controller from this
    // component.
    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(), provideCafeCoachControllerProvider);

    this.shoppingListActivityMembersInjector =
        ShoppingListActivity_MembersInjector.create(
            screenActivityMembersInjector, provideShoppingListControllerProvider);

    this.shoppingListFragmentMembersInjector =
        ShoppingListFragment_MembersInjector.create(
            screenFragmentMembersInjector, provideShoppingListControllerProvider);

    this.simpleRecyclerCursorAdapterMembersInjector =
        SimpleRecyclerCursorAdapter_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(), provideImageLoaderProvider);

    // Receives the scoped sync manager, the same instance that BaseActivity and TorsaliaService
    // get.
    this.syncAdapterMembersInjector =
        SyncAdapter_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(), provideSyncManagerProvider);

    this.provideWellnessControllerProvider =
        ControllerModule_ProvideWellnessControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    // Takes seven controller providers plus the API and logger. DealsController is the one
    // controller provider in this component that is not passed here.
    this.syncManagerMembersInjector =
        SyncManager_MembersInjector.create(
            provideFavoritesControllerProvider,
            provideShoppingListControllerProvider,
            provideStoresControllerProvider,
            provideFiltersControllerProvider,
            provideCafeCoachControllerProvider,
            provideWellnessControllerProvider,
            provideMealsControllerProvider,
            provideTorsaliaApiProvider,
            providerLoggerProvider);

    // Takes the shared OkHttpClient directly instead of Retrofit. It only needs providers assigned
    // earlier, so its late position is still valid.
    this.provideTorsaliaAuthApiProvider =
        ScopedProvider.create(
            ApiModule_ProvideTorsaliaAuthApiFactory.create(
                builder.apiModule, provideOkHttpClientProvider, provideContextProvider));

    this.torsaliaApplicationMembersInjector =
        TorsaliaApplication_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideTorsaliaAuthApiProvider,
            provideImageLoaderProvider,
            providerLoggerProvider);

    this.torsaliaCursorAdapterMembersInjector =
        TorsaliaCursorAdapter_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(), provideImageLoaderProvider);

    // Assigned here because TorsaliaService is its only consumer. Moving the next statement above
    // this one would pass null.
    this.provideDealsControllerProvider =
        ControllerModule_ProvideDealsControllerFactory.create(
            builder.controllerModule, provideContextProvider);

    // noOp supertype step, then the deals, meals, cafe coach and wellness controllers plus the
    // scoped sync manager.
    this.torsaliaServiceMembersInjector =
        TorsaliaService_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideDealsControllerProvider,
            provideMealsControllerProvider,
            provideCafeCoachControllerProvider,
            provideWellnessControllerProvider,
            provideSyncManagerProvider);

    this.beaconServiceMembersInjector =
        BeaconService_MembersInjector.create(
            (MembersInjector) MembersInjectors.noOp(),
            provideTorsaliaApiProvider,
            providerLoggerProvider);

    // Last assignment. Every inject method below relies on all of the fields above being set.
    this.recommendationsFragmentMembersInjector =
        RecommendationsFragment_MembersInjector.create(
            screenFragmentMembersInjector, provideWellnessControllerProvider);
  }

  /**
   * The injector is noOp, so this call sets no field on authenticator.
   */
  @Override
  public void inject(Authenticator authenticator) {
    MembersInjectors.<Authenticator>noOp().injectMembers(authenticator);
  }

  /**
   * Java picks the overload by static type, so passing a DealsActivity held in a BaseActivity
   * variable lands here and fills only BaseActivity's fields, not DealsActivity's.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityMembersInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(BaseController baseController) {
    baseControllerMembersInjector.injectMembers(baseController);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    baseFragmentMembersInjector.injectMembers(baseFragment);
  }

  @Override
  public void inject(CafeCoachController cafeCoachController) {
    cafeCoachControllerMembersInjector.injectMembers(cafeCoachController);
  }

  @Override
  public void inject(CafeSelectorActivity cafeSelectorActivity) {
    cafeSelectorActivityMembersInjector.injectMembers(cafeSelectorActivity);
  }

  @Override
  public void inject(CursorPagerAdapter cursorPagerAdapter) {
    cursorPagerAdapterMembersInjector.injectMembers(cursorPagerAdapter);
  }

  /**
   * Runs the three-level chain built in initialize, so both DealsActivity's fields and
   * BaseActivity's fields are set.
   */
  @Override
  public void inject(DealsActivity dealsActivity) {
    dealsActivityMembersInjector.injectMembers(dealsActivity);
  }

  @Override
  public void inject(DealsFragment dealsFragment) {
    dealsFragmentMembersInjector.injectMembers(dealsFragment);
  }

  @Override
  public void inject(DealDetailFragment dealDetailFragment) {
    dealDetailFragmentMembersInjector.injectMembers(dealDetailFragment);
  }

  @Override
  public void inject(FavoritesFragment favoritesFragment) {
    favoritesFragmentMembersInjector.injectMembers(favoritesFragment);
  }

  @Override
  public void inject(FiltersDialogFragment filtersDialogFragment) {
    filtersDialogFragmentMembersInjector.injectMembers(filtersDialogFragment);
  }

  @Override
  public void inject(IngredientPickerDialogFragment ingredientPickerDialogFragment) {
    ingredientPickerDialogFragmentMembersInjector.injectMembers(ingredientPickerDialogFragment);
  }

  @Override
  public void inject(MealDetailFragment mealDetailFragment) {
    mealDetailFragmentMembersInjector.injectMembers(mealDetailFragment);
  }

  @Override
  public void inject(MealsFragment mealsFragment) {
    mealsFragmentMembersInjector.injectMembers(mealsFragment);
  }

  @Override
  public void inject(MealsController mealsController) {
    mealsControllerMembersInjector.injectMembers(mealsController);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(ShoppingListActivity shoppingListActivity) {
    shoppingListActivityMembersInjector.injectMembers(shoppingListActivity);
  }

  @Override
  public void inject(ShoppingListFragment shoppingListFragment) {
    shoppingListFragmentMembersInjector.injectMembers(shoppingListFragment);
  }

  @Override
  public void inject(SimpleRecyclerCursorAdapter simpleRecyclerCursorAdapter) {
    simpleRecyclerCursorAdapterMembersInjector.injectMembers(simpleRecyclerCursorAdapter);
  }

  @Override
  public void inject(SyncAdapter syncAdapter) {
    syncAdapterMembersInjector.injectMembers(syncAdapter);
  }

  /**
   * Fills the SyncManager's controller, API and logger fields. provideSyncManagerProvider is not
   * passed this injector, so it does not run it.
   */
  @Override
  public void inject(SyncManager syncManager) {
    syncManagerMembersInjector.injectMembers(syncManager);
  }

  /**
   * Sets the application's auth API, image loader and logger, all scoped to this component.
   */
  @Override
  public void inject(TorsaliaApplication torsaliaApplication) {
    torsaliaApplicationMembersInjector.injectMembers(torsaliaApplication);
  }

  @Override
  public void inject(TorsaliaCursorAdapter torsaliaCursorAdapter) {
    torsaliaCursorAdapterMembersInjector.injectMembers(torsaliaCursorAdapter);
  }

  @Override
  public void inject(TorsaliaService torsaliaService) {
    torsaliaServiceMembersInjector.injectMembers(torsaliaService);
  }

  @Override
  public void inject(BeaconService beaconService) {
    beaconServiceMembersInjector.injectMembers(beaconService);
  }

  @Override
  public void inject(RecommendationsFragment recommendationsFragment) {
    recommendationsFragmentMembersInjector.injectMembers(recommendationsFragment);
  }

  /**
   * Collects the modules for the component. TorsaliaModule is required; the other two fall back to
   * default instances.
   */
  public static final class Builder {
    private TorsaliaModule torsaliaModule;
    private ApiModule apiModule;
    private ControllerModule controllerModule;

    /**
     * Only builder() creates instances.
     */
    private Builder() {}

    /**
     * Throws IllegalStateException if torsaliaModule was never set. Missing apiModule and
     * controllerModule are created with their no-argument constructors.
     */
    public TorsaliaComponent build() {
      if (torsaliaModule == null) {
        throw new IllegalStateException("torsaliaModule must be set");
      }
      // The defaults are written back into the builder, so calling build a second time reuses
      // these same module instances.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (controllerModule == null) {
        this.controllerModule = new ControllerModule();
      }
      // Each call makes a new component with fresh scoped providers, so singletons are not shared
      // between two built components.
      return new DaggerTorsaliaComponent(this);
    }

    /**
     * Rejects null right away, so build's IllegalStateException only fires when this setter was
     * never called.
     */
    public Builder torsaliaModule(TorsaliaModule torsaliaModule) {
      if (torsaliaModule == null) {
        throw new NullPointerException("torsaliaModule");
      }
      this.torsaliaModule = torsaliaModule;
      return this;
    }

    /**
     * Calling this again replaces the earlier module; the last call before build wins.
     */
    public Builder apiModule(ApiModule apiModule) {
      if (apiModule == null) {
        throw new NullPointerException("apiModule");
      }
      this.apiModule = apiModule;
      return this;
    }

    /**
     * Same rule as apiModule: a non-null argument is required, and the last value set is the one
     * used.
     */
    public Builder controllerModule(ControllerModule controllerModule) {
      if (controllerModule == null) {
        throw new NullPointerException("controllerModule");
      }
      this.controllerModule = controllerModule;
      return this;
    }
  }
}

/*
 * Runs background work for the app, one intent at a time: the public static starters each build an
 * explicit intent with an action string and extras, and handleIntent dispatches on that action to
 * an injected controller, the sync manager or the database cleaner. Results flow back in two ways:
 * the meal list and search handlers report page progress through the Paginator passed in the
 * intent, and the single-cafe handler answers through a Messenger. The controller fields are
 * filled by dependency injection in onCreate, which must run before any intent is handled.
 * Exceptions from handlers are logged to Crashlytics instead of escaping the service.
 */
package com.torsalia.service;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.crashlytics.android.Crashlytics;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.DealsController;
import com.torsalia.controller.MealsController;
import com.torsalia.controller.WellnessController;
import com.torsalia.model.Cafe;
import com.torsalia.model.Meal;
import com.torsalia.provider.TorsaliaDatabase;
import com.torsalia.sync.SyncManager;

import javax.inject.Inject;

public class TorsaliaService extends CancelableIntentService {
  /**
   * Each action constant is the routing key matched in handleIntent, so a starter and its branch
   * must use the same string or the intent is silently ignored.
   */
  private static final String ACTION_REFRESH_DEALS = "com.torsalia.service.action.REFRESH_DEALS";

  private static final String ACTION_FETCH_MEALS =
      "com.torsalia.service.action.FETCH_MEALS";

  private static final String ACTION_SEARCH_MEALS =
      "com.torsalia.service.action.SEARCH_MEALS";

  private static final String ACTION_FETCH_CAFES =
      "com.torsalia.service.action.FETCH_CAFES";

  private static final String ACTION_FETCH_CAFE =
      "com.torsalia.service.action.FETCH_CAFE";

  private static final String ACTION_FETCH_MEAL =
      "com.torsalia.service.action.FETCH_MEAL";

  private static final String ACTION_FETCH_MEAL_SUGGESTIONS =
      "com.torsalia.service.action.FETCH_MEAL_SUGGESTIONS";

  private static final String ACTION_CLEAN_DATABASE =
      "com.torsalia.service.action.CLEAN_DATABASE";

  private static final String ACTION_SYNC =
      "com.torsalia.service.action.SYNC";

  private static final String ACTION_REFRESH_RECOMMENDATIONS =
      "com.torsalia.service.action.REFRESH_RECOMMENDATIONS";

  /**
   * Extra keys are shared between the starters that write them and handleIntent, which reads them
   * back with the same constants.
   */
  private static final String EXTRA_CAFE_ID =
      "com.torsalia.extra.CAFE_ID";

  private static final String EXTRA_DEAL_ID =
      "com.torsalia.extra.DEAL_ID";
  
  private static final String EXTRA_MEAL_ID =
      "com.torsalia.extra.MEAL_ID";

  private static final String EXTRA_MESSENGER =
      "com.torsalia.extra.MESSENGER";

  private static final String EXTRA_ZIP_CODE =
      "com.torsalia.service.extra.ZIP_CODE";

  private static final String EXTRA_MEAL_TYPE =
      "com.torsalia.service.extra.MEAL_TYPE";

  private static final String EXTRA_KEYWORD =
      "com.torsalia.service.extra.KEYWORD";

  private static final String EXTRA_PAGINATOR =
      "com.torsalia.extra.PAGINATOR";

  private static final int SEARCH_REQUEST_ID = 46343;

  /**
   * Used as Message.what in handleFetchCafe: 0 when the cafe came back with meals, -1 for every
   * other outcome.
   */
  public static int CALLBACK_SUCCESS = 0;
  public static int CALLBACK_ERROR = -1;

  /**
   * These fields stay null until the component injects them in onCreate.
   */
  @Inject
  DealsController mDealsController;
  @Inject
  MealsController mMealsController;
  @Inject
  CafeCoachController mCafeCoachController;
  @Inject
  WellnessController mWellnessController;
  @Inject
  SyncManager mSyncManager;

  public TorsaliaService() {
    super(TorsaliaService.class.getSimpleName());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Injection must happen here because handleIntent calls the controllers and the sync manager
    // directly through these fields.
    TorsaliaApplication.get(this).component().inject(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Catching here also logs the exceptions that the paging handlers rethrow after notifying
    // their Paginator.
    try {
      handleIntent(intent);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }

  private void handleIntent(Intent intent) {
    // A null intent is ignored without logging.
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    
    // An action that matches no branch falls through and does nothing.
    if (ACTION_REFRESH_DEALS.equals(action)) {
      final String zipCode = intent.getStringExtra(EXTRA_ZIP_CODE);
      mDealsController.refreshDeals(zipCode);
    } else if (ACTION_FETCH_MEALS.equals(action)) {
      final String category = intent.getStringExtra(EXTRA_MEAL_TYPE);
      final Paginator paginator = intent.getParcelableExtra(EXTRA_PAGINATOR);
      handleFetchMeals(category, paginator);
    } else if (ACTION_FETCH_MEAL.equals(action)) {
      final String mealId = intent.getStringExtra(EXTRA_MEAL_ID);
      mMealsController.fetchMeal(mealId);
    } else if (ACTION_SEARCH_MEALS.equals(action)) {
      final String keyword = intent.getStringExtra(EXTRA_KEYWORD);
      final Paginator paginator = intent.getParcelableExtra(EXTRA_PAGINATOR);
      handleSearchMeals(keyword, paginator);
    } else if (ACTION_FETCH_CAFES.equals(action)) {
      mCafeCoachController.fetchCafes();
    } else if (ACTION_FETCH_CAFE.equals(action)) {
      final String cafeId = intent.getStringExtra(EXTRA_CAFE_ID);
      final Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
      handleFetchCafe(cafeId, messenger);
    } else if (ACTION_FETCH_MEAL_SUGGESTIONS.equals(action)) {
      mMealsController.fetchMealSuggestions();
    } else if (ACTION_CLEAN_DATABASE.equals(action)) {
      TorsaliaDatabase.clean(this);
    } else if (ACTION_SYNC.equals(action)) {
      // The sync runs for whatever account AuthUtils reports as active.
      Account account = AuthUtils.getActiveAccount(this);
      mSyncManager.performSync(account, false, true);
    } else if (ACTION_REFRESH_RECOMMENDATIONS.equals(action)) {
      mWellnessController.refreshRecommendations();
    }
  }

  private void handleFetchCafe(String cafeId, Messenger messenger) {
    // The message starts as an error so that every failure path, including a failed fetch, reports
    // CALLBACK_ERROR without extra code.
    final Message message = Message.obtain();
    message.what = CALLBACK_ERROR;
    try {
      final Cafe cafe = mCafeCoachController.fetchCafe(cafeId);
      // Success requires a non-null meals array with at least one entry; a null cafe throws here
      // and is caught, leaving the error code.
      if (cafe.meals != null && cafe.meals.length > 0) {
        message.what = CALLBACK_SUCCESS;
      }
    } catch (Exception e) {
      // noop
    }
    // Sending is kept in its own try so a failure to deliver does not reach onHandleIntent and is
    // not logged.
    try {
      messenger.send(message);
    } catch (Exception ignored) {
      // noop
    }
  }

  private void handleSearchMeals(String keyword, Paginator paginator) {
    // The page is read before the try, so a null paginator fails here without any sendError call.
    final int page = paginator.getPage();
    try {
      final Meal[] meals = mMealsController.searchMeals(keyword, page);
      // The first argument is the next page number. An empty result reports the end of the list.
      paginator.sendResult(page + 1, meals.length == 0);
    } catch (Exception e) {
      // The paginator hears about the error first, then the rethrow lets onHandleIntent log it.
      paginator.sendError();
      throw e;
    }
  }

  private void handleFetchMeals(String category, Paginator paginator) {
    // This follows the same rule as handleSearchMeals: the next page number, and zero meals marks
    // the end.
    final int page = paginator.getPage();
    try {
      final Meal[] meals = mMealsController.fetchPage(category, page);
      // For example, page 3 returning 10 meals sends (4, false); page 3 returning no meals sends
      // (4, true).
      paginator.sendResult(page + 1, meals.length == 0);
    } catch (Exception e) {
      paginator.sendError();
      throw e;
    }
  }

  /**
   * Each starter only builds the intent and calls startService; the work itself runs later in
   * handleIntent.
   */
  public static void refreshDeals(Context context, String zipCode) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_REFRESH_DEALS);
    intent.putExtra(EXTRA_ZIP_CODE, zipCode);
    context.startService(intent);
  }

  /**
   * The paginator travels as a Parcelable extra, so handleFetchMeals works on the copy unparceled
   * from the intent.
   */
  public static void fetchMeals(Context context, String category, Paginator paginator) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_FETCH_MEALS);
    intent.putExtra(EXTRA_MEAL_TYPE, category);
    intent.putExtra(EXTRA_PAGINATOR, paginator);
    context.startService(intent);
  }

  public static void searchMeals(Context context, String keyword, Paginator paginator) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_SEARCH_MEALS);
    intent.putExtra("com.torsalia.internal.extra.REQUEST_ID", SEARCH_REQUEST_ID);
    intent.putExtra(EXTRA_KEYWORD, keyword);
    intent.putExtra(EXTRA_PAGINATOR, paginator);
    context.startService(intent);
  }

  public static void fetchMealSuggestions(Context context) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_FETCH_MEAL_SUGGESTIONS);
    context.startService(intent);
  }

  public static void fetchMeal(Context context, String mealId) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_FETCH_MEAL);
    intent.putExtra(EXTRA_MEAL_ID, mealId);
    context.startService(intent);
  }

  public static void fetchCafes(Context context) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_FETCH_CAFES);
    context.startService(intent);
  }

  /**
   * The messenger receives exactly one Message whose what field is CALLBACK_SUCCESS or
   * CALLBACK_ERROR.
   */
  public static void fetchCafe(Context context, String cafeId, Messenger messenger) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_FETCH_CAFE);
    intent.putExtra(EXTRA_CAFE_ID, cafeId);
    intent.putExtra(EXTRA_MESSENGER, messenger);
    context.startService(intent);
  }

  public static void sync(Context context) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_SYNC);
    context.startService(intent);
  }

  public static void refreshRecommendations(Context context) {
    final Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_REFRESH_RECOMMENDATIONS);
    context.startService(intent);
  }

  public static void cleanDatabase(Context context) {
    Intent intent = new Intent(context, TorsaliaService.class);
    intent.setAction(ACTION_CLEAN_DATABASE);
    context.startService(intent);
  }
}

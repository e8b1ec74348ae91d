/*
 * Defines the string values written into events' lifecycle, screen_name, action_type, target_type,
 * target_id and share_provider fields, together with StringDef annotations that group them. The
 * annotations have source retention, so they only let lint check values passed to or returned from
 * annotated members, such as Screen's name getters; nothing is checked at run time. Logger and
 * Screen implement this interface so they can use the constants unqualified.
 */
package com.torsalia.common.log;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lists the constants used by the UI logging interface.
 *
 */
public interface LoggerConstants
{
    // "Lifecycle"
    String LIFECYCLE_APPLICATION_CREATE = "app_create";
    /**
     * These are passed to createLifecycleEvent and sent in the lifecycle field.
     */
    String LIFECYCLE_APPLICATION_PAUSE = "app_pause";
    String LIFECYCLE_APPLICATION_RESUME = "app_resume";

    // "screen_name" values

    String SCREEN_CAFE_COACH = "cafe_coach";
    /**
     * Only the string values are sent, and a constant's name can differ from its value, as
     * SCREEN_SETTINGS does.
     */
    String SCREEN_CONFIRM_ADDRESS = "confirm_address";
    String SCREEN_CONFIRM_ORDER = "confirm_order";
    String SCREEN_DASHBOARD = "dashboard";
    String SCREEN_DEALS = "deals";
    String SCREEN_DEAL_DETAIL = "deal_detail";
    String SCREEN_FAVORITES = "favorites";
    String SCREEN_FINALIZE_ORDER = "finalize_order";
    String SCREEN_LOCATION = "location";
    String SCREEN_LOGIN = "login";
    String SCREEN_MANAGE_ADDRESSES = "manage_addresses";
    String SCREEN_ORDERING_SIGN_IN = "ordering_sign_in";
    String SCREEN_ORDER_HISTORY = "order_history";
    String SCREEN_ORDER_HISTORY_DETAIL = "order_history_detail";
    String SCREEN_RECOMMENDATION = "recommendation";
    String SCREEN_REGISTRATION = "registration";
    String SCREEN_SETTINGS = "account_settings";
    String SCREEN_CAFE_NOTIFICATION = "cafe_notification";

    String SCREEN_MEALS = "meals";
    String SCREEN_MEAL_DETAIL = "meal_detail";
    String SCREEN_MEAL_CATEGORY = "meal_category";
    String SCREEN_RESTAURANT_DETAIL = "restaurant_detail";
    String SCREEN_RESTAURANT_INFO = "restaurant_info";
    String SCREEN_SHOPPING_LIST = "shopping_list";
    String SCREEN_STORES_FILTER = "stores_filter";
    String SCREEN_MENU_SEARCH = "menu_search";
    String SCREEN_RESTAURANT_RESULTS = "restaurant_results";
    String SCREEN_SHOPPING_CART = "shopping_cart";
    String SCREEN_MENU_ITEM_DETAIL = "menu_item_detail";

    /**
     * These two lack the SCREEN_ prefix but are still listed under ScreenName and used as screen
     * names.
     */
    String MANAGE_CREDIT_CARDS = "manage_credit_cards";
    String NEW_CREDIT_CARD = "new_credit_card";
    String SCREEN_NEW_ADDRESS = "new_address";

    String SCREEN_WELLNESS_DASHBOARD = "mobile_wellness_dashboard";

    // "action_type" values
    String ACTION_TYPE_VIEW = "view";
    /**
     * VIEW, SHARE and SEARCH are preset by UiViewEvent, ShareEvent and SearchEvent. Callers pass
     * the rest through actionType().
     */
    String ACTION_TYPE_SHARE = "share";
    String ACTION_TYPE_CLICK = "click";
    String ACTION_TYPE_SELECT = "select";
    String ACTION_TYPE_DESELECT = "deselect";
    String ACTION_TYPE_ADD = "add";
    String ACTION_TYPE_REMOVE = "remove";
    String ACTION_TYPE_SEARCH = "search";
    //"target_type" values
    String TARGET_TYPE_MEAL = "meal";
    /**
     * SCREEN is set by Logger's createScreenViewEvent methods. The other values are set by callers
     * through targetType().
     */
    String TARGET_TYPE_SCREEN = "screen";
    String TARGET_TYPE_SHOPPING_LIST = "shopping_list";
    String TARGET_TYPE_BUTTON = "button";
    String TARGET_TYPE_LINK = "link";
    String TARGET_TYPE_POP_UP = "pop_up";
    String TARGET_TYPE_FAVORITES = "favorites";
    String TARGET_TYPE_ZIP_CODE = "zip_code";

    //"target_id" values
    String TARGET_ID_ADD_ITEMS_TO_LIST = "add_items_to_list";
    /**
     * No StringDef covers the target_id values, so lint does not check targetId() arguments
     * against them.
     */
    String TARGET_ID_ADD_TO_GROCERY_LIST = "add_to_grocery_list";
    String TARGET_ID_DIETARY_PREFERENCES = "dietary_preferences";
    String TARGET_ID_PLACE_ORDER = "place_order";
    String TARGET_ID_FILTER_BY_STORE = "filter_by_store";

    String TARGET_ID_SAVE_DIETARY_PREFERENCES = "save_dietary_preferences";
    String TARGET_ID_PRIMARY_CAFE = "primary_cafe";

    //"share_provider" values

    String SHARE_PROVIDER_CALENDAR = "calendar";
    /**
     * These are passed to ShareEvent.shareProvider().
     */
    String SHARE_PROVIDER_UNKNOWN = "unknown";

    /* Annotations */

    @StringDef({LIFECYCLE_APPLICATION_CREATE, LIFECYCLE_APPLICATION_PAUSE, LIFECYCLE_APPLICATION_RESUME})
    @Retention(RetentionPolicy.SOURCE)
    @interface Lifecycle
    {
    }

    /**
     * Every screen constant is listed here. A newly added screen constant must be added to this
     * list too, or lint flags it wherever ScreenName is expected.
     */
    @StringDef({SCREEN_CAFE_COACH,SCREEN_CAFE_NOTIFICATION, SCREEN_CONFIRM_ADDRESS, SCREEN_CONFIRM_ORDER, SCREEN_DASHBOARD, SCREEN_DEALS, SCREEN_DEAL_DETAIL, SCREEN_FAVORITES, SCREEN_LOCATION, SCREEN_MANAGE_ADDRESSES,
            SCREEN_ORDER_HISTORY, SCREEN_ORDER_HISTORY_DETAIL, SCREEN_RECOMMENDATION, SCREEN_REGISTRATION, SCREEN_SETTINGS, MANAGE_CREDIT_CARDS, NEW_CREDIT_CARD, SCREEN_NEW_ADDRESS, SCREEN_MEALS, SCREEN_MEAL_DETAIL, SCREEN_SHOPPING_LIST, SCREEN_STORES_FILTER,
            SCREEN_MENU_SEARCH, SCREEN_RESTAURANT_RESULTS, SCREEN_SHOPPING_CART, SCREEN_MENU_ITEM_DETAIL, SCREEN_FINALIZE_ORDER, SCREEN_ORDERING_SIGN_IN, SCREEN_MEAL_CATEGORY, SCREEN_RESTAURANT_DETAIL,
            SCREEN_LOGIN, SCREEN_RESTAURANT_INFO, SCREEN_WELLNESS_DASHBOARD})
    @Retention(RetentionPolicy.SOURCE)
    @interface ScreenName
    {
    }

    /**
     * Lists all eight action type constants. Keep it in step with the values above when adding
     * one.
     */
    @StringDef({ACTION_TYPE_VIEW, ACTION_TYPE_SELECT, ACTION_TYPE_CLICK, ACTION_TYPE_DESELECT, ACTION_TYPE_ADD, ACTION_TYPE_REMOVE, ACTION_TYPE_SEARCH, ACTION_TYPE_SHARE})
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType
    {
    }

    /**
     * Lists all eight target type constants.
     */
    @StringDef({TARGET_TYPE_MEAL, TARGET_TYPE_SCREEN, TARGET_TYPE_SHOPPING_LIST, TARGET_TYPE_BUTTON, TARGET_TYPE_LINK, TARGET_TYPE_POP_UP, TARGET_TYPE_FAVORITES, TARGET_TYPE_ZIP_CODE})
    @Retention(RetentionPolicy.SOURCE)
    @interface TargetType
    {
    }

    /**
     * Covers both share provider values.
     */
    @StringDef({SHARE_PROVIDER_CALENDAR, SHARE_PROVIDER_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    @interface ShareProvider
    {
    }
}

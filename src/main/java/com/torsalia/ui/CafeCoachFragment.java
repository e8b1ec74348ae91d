/*
 * Shows one cafe's featured meals in an expandable list, grouped under two fixed meal-type headers
 * (main and side), above a header sentence whose dietary-preferences and cafe-name phrases can be
 * tapped. onCreate reads the cafe id and builds an in-memory two-row group cursor.
 * onActivityCreated attaches the adapter, starts a service fetch on first creation only, and
 * starts two loaders. The cafe loader fills the header and reports the name to the host; the meals
 * loader supplies the adapter's children cursor. refresh shows the progress bar, and either the
 * fetch reply or a non-empty meal result hides it. The host activity must implement Callback, and
 * setViewValue customizes how each row is bound.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.squareup.phrase.Phrase;
import com.torsalia.R;
import com.torsalia.common.util.ZTextUtils;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.service.TorsaliaService;
import com.torsalia.ui.widget.MultiGroupCursorTreeAdapter;

public class CafeCoachFragment extends ScreenFragment
         implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorTreeAdapter.ViewBinder {
   /**
    * Bundle key that newInstance writes the cafe id under and onCreate reads it back from.
    */
   private static final String ARG_CAFE_ID = "arg_cafe_id";

   /**
    * Loader ids; they differ so that onCreateLoader, onLoadFinished and onLoaderReset can switch
    * on them.
    */
   private static final int LOADER_CAFE = 35;
   private static final int LOADER_CAFE_MEALS = 61;

   /**
    * Child binding: the cursor column at FROM[i] goes to the view at TO[i], so column 1 (name)
    * binds to meal_name, 2 to meal_description and 3 to meal_tips; setViewValue handles all three
    * views.
    */
   private final static int[] FROM = new int[] {
         CafeMealsQuery.NAME,
         CafeMealsQuery.DESCRIPTION,
         CafeMealsQuery.TIPS };
   private final static int[] TO = new int[] {
         R.id.meal_name,
         R.id.meal_description,
         R.id.meal_tips };
   /**
    * Group binding; the third pair binds column 0 (_id) to the shadow view, but setViewValue only
    * sets that view's visibility from the group's position and never reads the value.
    */
   private final static int[] GROUP_FROM = new int[] {
         MealTypeQuery.TITLE,
         MealTypeQuery.IMAGE,
         0 };
   private final static int[] GROUP_TO = new int[] {
         R.id.title,
         R.id.image,
         R.id.shadow };

   /**
    * Created in onCreate; the group cursor is set at once, while the children cursor arrives later
    * from the meals loader.
    */
   private MultiGroupCursorTreeAdapter mAdapter;
   private String mCafeId;
   /**
    * mHeader, mListView and mProgressBar are set in onCreateView, so refresh and updateHeader need
    * the view to exist first.
    */
   private TextView mHeader;
   /**
    * Set in onAttach to the host activity.
    */
   private Callback mCallback;
   private ExpandableListView mListView;
   private View mProgressBar;

   public ListView getListView() {
      return mListView;
   }

   @Override
   public String getScreenName() {
      return "cafe_coach";
   }

   @Override
   public String getScreenId() {
      return mCafeId;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // A fragment built by newInstance always has these arguments, but the id itself may be null,
      // and refresh then skips the fetch.
      mCafeId = getArguments().getString(ARG_CAFE_ID);

      // Column order matches the MealTypeQuery indexes (meal_type 1, title 2, image 3); title
      // holds a string resource id that setViewValue resolves with getString, and image holds a
      // drawable id.
      String[] groupFrom =
            new String[] { "_id", "meal_type", "title", "image" };
      MatrixCursor groupCursor = new MatrixCursor(groupFrom, 2);
      groupCursor.addRow(new Object[] { 0, "main", R.string.cafe_dish_main,
                                        R.drawable.image_main_dish });
      groupCursor.addRow(new Object[] { 1, "side", R.string.cafe_dish_side,
                                        R.drawable.image_side_dish });

      // The adapter receives the meal-type column index of each cursor (1 for groups, 4 for
      // meals), both row layouts, and the FROM/TO maps for groups and children.
      mAdapter = new MultiGroupCursorTreeAdapter(getActivity(),
                                                 MealTypeQuery.MEAL_TYPE,
                                                 CafeMealsQuery.MEAL_TYPE,
                                                 R.layout.list_item_cafe_header,
                                                 GROUP_FROM, GROUP_TO,
                                                 R.layout.list_item_cafe_meal,
                                                 FROM, TO);
      // Every bind goes through setViewValue first, and the adapter's default binding runs only
      // when it returns false.
      mAdapter.setViewBinder(this);

      mAdapter.setGroupCursor(groupCursor);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_cafe_meals,
                                   container, false);

      mListView = (ExpandableListView)view.findViewById(android.R.id.list);
      View empty = view.findViewById(android.R.id.empty);
      mListView.setEmptyView(empty);

      mProgressBar = view.findViewById(R.id.progress);

      // The header is inflated against the list so it gets the list's layout params, but it is not
      // attached until addHeaderView; LinkMovementMethod is what lets the ClickableSpans set in
      // updateHeader receive taps.
      View headerView = inflater.inflate(R.layout.list_header_cafe, mListView, false);
      mHeader = (TextView)headerView.findViewById(R.id.text);
      mHeader.setMovementMethod(LinkMovementMethod.getInstance());

      mListView.addHeaderView(headerView);

      return view;
   }

   /**
    * Fills the cafe_header pattern's two keys with clickable text: tapping the dietary-preferences
    * phrase shows FiltersDialogFragment in the child fragment manager under the tag "diet", and
    * tapping the cafe name calls mCallback.onCafeClicked.
    */
   private void updateHeader(String cafeName) {
      mHeader.setText(Phrase.from(getActivity(), R.string.cafe_header)
                            .put("dietary_preferences", ZTextUtils.applySpans(
                            getString(R.string.dietary_preferences), new ClickableSpan() {
                                       @Override
                                       public void onClick(View view) {
                                          FiltersDialogFragment.newInstance()
                                             .show(getChildFragmentManager(), "diet");
                                       }
                                    }))
                            .put("cafe_name", ZTextUtils.applySpans(
                            cafeName, new ClickableSpan() {
                               @Override
                               public void onClick(View view) {
                                  mCallback.onCafeClicked();
                               }
                            }))
                            .format());
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // A host that does not implement Callback fails here, and the rethrown exception names the
      // activity and the required interface.
      try {
         mCallback = (Callback)activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                                            + " must implement "
                                            + Callback.class.getSimpleName());
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Set here rather than in onCreateView because both the list and the adapter exist by this
      // point.
      mListView.setAdapter(mAdapter);

      // savedInstanceState is null only on first creation, so a recreated fragment does not start
      // a second fetch; its loaders reconnect to their existing data.
      if (savedInstanceState == null) {
         refresh();
      }

      // Both loaders start after the adapter is attached, so the cursors delivered in
      // onLoadFinished always have a list to fill.
      getLoaderManager().initLoader(LOADER_CAFE, null, this);
      getLoaderManager().initLoader(LOADER_CAFE_MEALS, null, this);

      // The host is notified last, after the list, the fetch and the loaders are set up.
      mCallback.onFragmentCreated();
   }


   /**
    * Does nothing when no cafe id was given. Any reply hides the progress bar, since a cafe may have
    * no featured meals for the loader to deliver.
    */
   public void refresh() {
      if (mCafeId != null) {
         mProgressBar.setVisibility(View.VISIBLE);

         // The Handler is created on the calling thread's looper; it ignores the message contents
         // and treats any reply as the end of loading.
         TorsaliaService.fetchCafe(getActivity(), mCafeId, new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
               onLoadingComplete();
            }
         }));
      }
   }

   /**
    * Returning false lets the adapter apply its default binding.
    */
   @Override
   public boolean setViewValue(View view, Cursor cursor,
                               int columnIndex) {
      // Dispatches on the view id: tips, meal name and description get styled text; title resolves
      // the string resource id stored in the group cursor (for example R.string.cafe_dish_main for
      // the "main" row); shadow gets only a visibility.
      boolean isHandled = false;

      // Tips are hidden when null or empty; any non-null value, even an empty one, is still
      // written as a bold label, a space, and the tips.
      if (view.getId() == R.id.meal_tips) {
         String tips = cursor.getString(columnIndex);
         view.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);

         if (tips != null) {
            ((TextView)view).setText(TextUtils.concat(
            ZTextUtils.applySpans(getString(R.string.meal_tips),
                                  new StyleSpan(Typeface.BOLD)), " ", tips));
         }

         isHandled = true;
      } else if (view.getId() == R.id.title) {
         ((TextView)view).setText(getString(cursor.getInt(columnIndex)));

         isHandled = true;
      } else if (view.getId() == R.id.meal_name) {
         // The name is parsed as HTML, so markup in the stored name renders as styling and
         // entities are decoded.
         String mealName = cursor.getString(columnIndex);

         ((TextView)view).setText(Html.fromHtml(mealName));

         isHandled = true;
      } else if (view.getId() == R.id.meal_description) {
         // The description is also parsed as HTML and prefixed with the bold meal_contains label
         // and a space.
         String description = cursor.getString(columnIndex);
         CharSequence content = Html.fromHtml(description);

         ((TextView)view).setText(
         TextUtils.concat(ZTextUtils.applySpans(getString(R.string.meal_contains),
                                                new StyleSpan(Typeface.BOLD)),
                          " ", content));

         isHandled = true;
      } else if (view.getId() == R.id.shadow) {
         // The cursor here is the group cursor, so its row position is converted to a group
         // position; the shadow shows for every group except the first, for example for side
         // (group 1) but not for main (group 0).
         int groupPosition = mAdapter.getGroupPosition(cursor.getPosition());

         view.setVisibility(groupPosition > 0 ? View.VISIBLE : View.GONE);

         isHandled = true;
      }

      return isHandled;
   }

   /**
    * Stores the id in the arguments Bundle so that onCreate can read it, and so that it survives
    * when the system recreates the fragment.
    */
   public static Fragment newInstance(String cafeId) {
      Fragment fragment = new CafeCoachFragment();
      Bundle args = new Bundle();
      args.putString(ARG_CAFE_ID, cafeId);
      fragment.setArguments(args);

      return fragment;
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // The cafe loader reads only cafe_name for the single cafe URI; the meals loader keeps rows
      // whose is_featured equals "1" and passes no sort order.
      switch (id) {
      case LOADER_CAFE:
         return new CursorLoader(getActivity(),
                                 TorsaliaContract.Cafes.buildCafeUri(mCafeId),
                                 CafeQuery.PROJECTION, null, null, null);
      case LOADER_CAFE_MEALS:
         return new CursorLoader(getActivity(),
                                 TorsaliaContract.Cafes.buildMealsDir(mCafeId),
                                 CafeMealsQuery.PROJECTION,
                                 "is_featured=?",
                                 new String[] { "1" }, null);
      // Unknown loader ids get no loader.
      default: return null;
      }
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      switch (loader.getId()) {
      case LOADER_CAFE:
         // When no row exists for the cafe, neither the host nor the header is updated.
         if (cursor.moveToFirst()) {
            String cafeName = cursor.getString(CafeQuery.NAME);
            mCallback.onCafeLoaded(cafeName);
            updateHeader(cafeName);
         }
         break;
      case LOADER_CAFE_MEALS:
         // Swaps in the new meals on every load, including an empty result.
         mAdapter.setChildrenCursor(cursor);

         // An empty result keeps the progress bar up, because a fetch may still be running. The
         // fetch's reply hides it.
         if (cursor.getCount() > 0) {
            onLoadingComplete();
         }

         // Expands every group after each load, so both meal types are shown open each time the
         // data changes.
         for (int index = 0; index < mAdapter.getGroupCount(); index++) {
            mListView.expandGroup(index);
         }
         break;
      }

   }

   /**
    * Only hides the bar; it runs either from the fetch reply or from a meals load that has rows.
    */
   private void onLoadingComplete() {
      mProgressBar.setVisibility(View.GONE);
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
      // Only the meals cursor is handed to the adapter, so it is the only one that must be
      // released when its loader resets.
      switch (loader.getId()) {
      case LOADER_CAFE_MEALS:
         mAdapter.setChildrenCursor(null);
         break;
      default:
         break;
      }
   }


   /**
    * Each index constant must equal its column's position in PROJECTION; NAME 0 reads cafe_name.
    */
   public interface CafeQuery {
      String[] PROJECTION = {
            "cafe_name",
      };


      int NAME = 0;
   }

   /**
    * Column positions: _id 0, name 1, description 2, notes 3 (bound as tips), meal type 4.
    */
   public interface CafeMealsQuery {
      String[] PROJECTION = {
            "_id",
            "cafe_meal_name",
            "cafe_meal_description",
            "cafe_meal_notes",
            "cafe_meal_type",
      };


      int NAME = 1;
      int DESCRIPTION = 2;
      int TIPS = 3;
      int MEAL_TYPE = 4;
   }

   /**
    * These indexes follow the column order of the in-memory group cursor built in onCreate.
    */
   public interface MealTypeQuery {
      String[] PROJECTION = { "_id",
                              "meal_type",
                              "title",
                              "image", };


      int MEAL_TYPE = 1;
      int TITLE = 2;
      int IMAGE = 3;
   }


   /**
    * onCafeLoaded fires once the cafe row loads, onFragmentCreated at the end of
    * onActivityCreated, and onCafeClicked when the header's cafe-name span is tapped.
    */
   public interface Callback {
      public void onCafeLoaded(String cafeName);

      public void onFragmentCreated();

      public void onCafeClicked();
   }

}

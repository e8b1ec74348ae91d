/*
 * Lets the user choose a cafe in two steps, location first and then a cafe within it, in one list
 * whose contents depend on the activated state of a toggle text view. One loader reads every cafe
 * sorted by location, then name, and builds a location adapter plus one cafe adapter per location,
 * marking the current cafe and its location as selected. In location mode, a tap picks a location
 * and switches back to the cafe list; in cafe mode, a tap reports the cafe through Callback. A
 * settings button opens CafeSelectorActivity to choose a primary cafe, and the result replaces the
 * current cafe.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalia.R;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.CafeSelectorActivity;

import java.util.HashMap;
import java.util.Map;

public class CafeSelectionFragment extends ScreenFragment
         implements LoaderManager.LoaderCallbacks<Cursor> {
   /**
    * Loader id, and the request code that onActivityResult matches against.
    */
   private final static int LOADER_CAFES = 1523;
   private final static int REQUEST_PRIMARY_CAFE = 214;

   private ListView mListView;
   private String mPrimaryCafeId;
   private String mCafeId;
   /**
    * Its activated state is the mode: activated shows the location list, otherwise the cafes of
    * mLocation.
    */
   private TextView mSpinner;
   private String mLocation;
   private String mLocationName;
   private Callback mCallback;
   private TextView mPrimaryCafe;
   private EntryAdapter mLocationsAdapter;
   /**
    * Maps each location id to the adapter of its cafes; rebuilt on every load.
    */
   private Map<String, EntryAdapter> mCafeAdapters = new HashMap<>();

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      try {
         mCallback = (Callback)activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                                            + " must implement "
                                            + Callback.class.getSimpleName());
      }
   }

   /**
    * Queries the provider synchronously on the calling thread for the cafe's location. With no
    * matching row, the location stays unchanged and the list is not redrawn; the cursor is closed
    * in both cases. Called before the loader has filled mCafeAdapters, the list gets a null
    * adapter.
    */
   public void setCafeId(String id) {
      mCafeId = id;

      Cursor cursor = getActivity()
                         .getContentResolver()
                         .query(TorsaliaContract.Cafes.buildCafeUri(id),
                                new String[] { "cafe_location",
                                               "cafe_location_name" },
                                null, null, null);

      if (cursor.moveToFirst()) {
         mLocation = cursor.getString(0);
         mLocationName = cursor.getString(1);

         updateEntries();
      }

      cursor.close();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_cafe_selection, container, false);

      mListView = (ListView)view.findViewById(R.id.cafes);

      mSpinner = (TextView)view.findViewById(R.id.spinner);
      // Each tap switches between the location list and the cafe list.
      mSpinner.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            toggleView();
         }
      });

      mPrimaryCafe = (TextView)view.findViewById(R.id.primary_cafe);

      // The settings button starts the primary-cafe picker.
      view.findViewById(R.id.settings)
         .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               updatePrimaryCafe();
            }
         });

      return view;
   }

   public void updatePrimaryCafe() {
      // mLogger comes from the base class; the click is logged before the picker starts.
      mLogger.createMotionEvent(this)
            .actionType("click")
            .targetType("button")
            .targetId("primary_cafe")
            .submit();

      startActivityForResult(new Intent(getActivity(), CafeSelectorActivity.class),
                             REQUEST_PRIMARY_CAFE);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Starts empty and is filled each time the cafes loader finishes.
      mLocationsAdapter = new EntryAdapter(getActivity());
      mListView.setAdapter(mLocationsAdapter);

      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view,
                                 int position, long id) {
            // In location mode, the position indexes mLocationsAdapter; the chosen location is
            // stored before toggling, so updateEntries then shows that location's cafes.
            if (mSpinner.isActivated()) {
               mLocation = mLocationsAdapter.getItem(position).id;
               mLocationName = mLocationsAdapter.getItem(position).value;

               toggleView();
            } else {
               // Otherwise the list shows a cafe adapter, and the entry's id is the cafe_id
               // column.
               mCafeId = ((EntryAdapter)mListView.getAdapter())
                               .getItem(position).id;
               mCallback.onCafeSelected(mCafeId);
            }
         }
      });

      // The list stays empty until this loader delivers the cafes.
      getLoaderManager().initLoader(LOADER_CAFES, null, this);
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
   public void onActivityResult(int requestCode, int resultCode,
                                Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Only the primary-cafe picker's OK result is handled; the chosen id comes from the
      // "cafe_id" extra.
      if (requestCode == REQUEST_PRIMARY_CAFE
          && resultCode == Activity.RESULT_OK) {
         String id =
               data.getStringExtra("cafe_id");

         // Acts only when the chosen cafe is not the one shown. initLoader on an existing id reuses
         // that loader rather than reloading.
         if (mCafeId == null || !mCafeId.equals(id)) {
            // Both the primary id and the current id take the chosen cafe, and the host is told
            // before the list rebuilds.
            mPrimaryCafeId = id;
            mCafeId = id;

            mCallback.onCafeSelected(mCafeId);

            getLoaderManager().initLoader(LOADER_CAFES, null,
                                          CafeSelectionFragment.this);
         }
      }
   }

   /**
    * Activated means location mode; updateEntries then refreshes both the label and the list
    * adapter for the new mode.
    */
   public void setActivated(boolean activated) {
      mSpinner.setActivated(activated);
      updateEntries();
   }

   private void toggleView() {
      setActivated(!mSpinner.isActivated());
   }

   /**
    * In location mode, the label shows the offices string and the list shows locations; otherwise
    * the label shows the location name and the list shows that location's cafe adapter, which is
    * null if none was loaded for it.
    */
   private void updateEntries() {
      mSpinner.setText(mSpinner.isActivated()
                             ? getString(R.string.offices)
                             : mLocationName);
      mListView.setAdapter(mSpinner.isActivated()
                                 ? mLocationsAdapter
                                 : mCafeAdapters.get(mLocation));
   }

   @Override
   public Loader onCreateLoader(int id, Bundle bundle) {
      switch (id) {
      case LOADER_CAFES:
         return new CursorLoader(getActivity(),
                                 TorsaliaContract.Cafes.CONTENT_URI,
                                 CafesQuery.PROJECTION,
                                 null, null,
                                 "cafe_location ASC, cafe_name ASC");
      }
      return null;
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      switch (loader.getId()) {
      case LOADER_CAFES:
         // Both are cleared first so a reload never duplicates entries.
         mLocationsAdapter.clear();
         mCafeAdapters.clear();

         // Read from the account's user data on every load, so it replaces any value set in
         // onActivityResult with the stored one.
         mPrimaryCafeId =
               AuthUtils.getUserData(getActivity(), "primary_cafe");

         for (int index = 0; index < data.getCount(); index++) {
            data.moveToPosition(index);

            String location = data.getString(CafesQuery.LOCATION);
            String locationName = data.getString(CafesQuery.LOCATION_NAME);

            // The first row of each location creates that location's cafe adapter and its location
            // entry.
            if (!mCafeAdapters.containsKey(location)) {
               mCafeAdapters.put(location, new EntryAdapter(getActivity()));
               mLocationsAdapter.add(new Entry(location, locationName,
                                               false));
            }

            String cafeId = data.getString(CafesQuery.ID);
            // Only the row whose cafe_id equals mCafeId is marked selected; no cafe is selected
            // while mCafeId is null.
            boolean selected = mCafeId != null && mCafeId.equals(cafeId);
            mCafeAdapters.get(location).add(new Entry(data.getString(CafesQuery.ID),
                                                      data.getString(CafesQuery.NAME),
                                                      selected));

            // The primary cafe label reads as "cafe name, location name".
            if (mPrimaryCafeId != null && cafeId.equals(mPrimaryCafeId)) {
               mPrimaryCafe.setText(data.getString(CafesQuery.NAME)
                                          + ", " + locationName);
            }

            if (selected) {
               mLocation = location;
               mLocationName = locationName;
               // Because rows are sorted by location, the last location entry is the current row's
               // location; for example, with locations A and B loaded and the selected cafe under
               // B, entry 1 (B) is marked.
               mLocationsAdapter.getItem(mLocationsAdapter.getCount() - 1).selected = true;
            }
         }

         // Runs once after all rows, so the list shows the mode and location that the load settled
         // on.
         updateEntries();
         break;
      }
   }

   @Override
   public void onLoaderReset(Loader loader) {

   }

   /**
    * One list row: id is a location id or a cafe_id, value is the text shown, and selected marks
    * the current choice.
    */
   static class Entry {
      String id;
      String value;
      boolean selected;

      Entry(String id, String value, boolean selected) {
         this.id = id;
         this.value = value;
         this.selected = selected;
      }

      @Override
      public String toString() {
         // ArrayAdapter writes toString into text1, so the row shows value.
         return value;
      }
   }

   /**
    * Rows use cafe_spinner_item and put their text in text1.
    */
   static class EntryAdapter extends ArrayAdapter<Entry> {
      public EntryAdapter(Context context) {
         super(context, R.layout.cafe_spinner_item, android.R.id.text1);
      }

      @Override
      public View getView(int position, View convertView,
                          ViewGroup parent) {
         View view = super.getView(position, convertView, parent);
         // The activated state mirrors selected, which lets the row layout style the current
         // choice.
         view.setActivated(getItem(position).selected);

         return view;
      }
   }

   /**
    * Index constants are column positions in PROJECTION; ID 1 reads cafe_id rather than _id.
    */
   public interface CafesQuery {
      String[] PROJECTION = {
            "_id",
            "cafe_id",
            "cafe_name",
            "cafe_location",
            "cafe_location_name",
      };

      int ID = 1;
      int NAME = 2;
      int LOCATION = 3;
      int LOCATION_NAME = 4;
   }

   /**
    * Called with a cafe_id when the user taps a cafe or picks one in the primary-cafe picker.
    */
   public interface Callback {
      void onCafeSelected(String id);
   }
}

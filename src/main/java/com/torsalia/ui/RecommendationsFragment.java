/*
 * Shows the recommendations that have no feedback yet as a swipeable list, binding each cursor
 * column to a view in its row. The adapter is built in onCreate, and the CursorLoader started in
 * onActivityCreated feeds it. onLoadFinished swaps in each new cursor and, on the first load,
 * scrolls to the recommendation named by the launch URI. Swiping a row or tapping its remove
 * button both go through removeRecommendation, which hides the row at once and sends "dislike"
 * feedback only if the snackbar closes without undo. Rows marked persistent can be neither swiped
 * nor removed.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.controller.WellnessController;
import com.torsalia.model.WellnessRecommendation;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.RemovableRecyclerCursorAdapter;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter;

import javax.inject.Inject;

public class RecommendationsFragment extends ScreenFragment implements LoaderManager.LoaderCallbacks<Cursor>, SimpleRecyclerCursorAdapter.ViewBinder {

    /**
     * Set by the component's inject call in onCreate; removeRecommendation uses it to send
     * feedback, so it must be set before any row can be removed.
     */
    @Inject
    WellnessController mWellnessController;

    /**
     * Loader id that the loader callbacks switch on; any other id gets no loader and is ignored on
     * finish and reset.
     */
    private static final int LOADER_RECOMMENDATIONS = 6235;

    private RemovableRecyclerCursorAdapter mRecyclerAdapter;

    /**
     * Paired by index with TO: the column at FROM[i] is bound into the view with id TO[i]. For
     * example, PERSISTENT (query index 8) goes to R.id.remove, so both arrays must keep the same
     * length and order.
     */
    private static final int[] FROM = new int[]{
            RecommendationsQuery.TITLE,
            RecommendationsQuery.DESCRIPTION,
            RecommendationsQuery.LINKS,
            RecommendationsQuery.IMAGE_URI,
            RecommendationsQuery.PERSISTENT,
            RecommendationsQuery.ICON_NAME,
    };

    private static final int[] TO = new int[]{
            R.id.title,
            R.id.description,
            R.id.links,
            R.id.background,
            R.id.remove,
            R.id.banner_icon,
    };
    /**
     * Id from a content URI in the launch arguments; it stays null when there is none, and then no
     * scroll happens.
     */
    private String mRecommendationId;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are turned back into an intent only to read its data URI.
        Intent argumentsIntent = BaseActivity.fragmentArgumentsToIntent(getArguments());

        TorsaliaApplication.get(getActivity()).component().inject(this);

        Uri data = argumentsIntent.getData();
        // Only content-scheme URIs yield an id here; missing data leaves mRecommendationId null.
        if (data != null && data.getScheme().equals("content")) {
            mRecommendationId = TorsaliaContract.Recommendations.getRecommendationId(data);
        }

        // The adapter starts with no cursor until the loader delivers one, and its two view types
        // choose between the plain and the survey layout.
        mRecyclerAdapter = new RemovableRecyclerCursorAdapter(getActivity(), 0, null, FROM, TO) {
            @Override
            public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                int layoutId;
                // Type 0 inflates the plain card; any other type, which getItemViewType only ever
                // returns as 1, inflates the survey layout.
                switch (viewType) {
                    case 0:
                        layoutId = R.layout.list_item_recommendation;
                        break;
                    default:
                        layoutId = R.layout.list_item_recommendation_survey;
                        break;
                }
                View v = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                return new SimpleViewHolder(v);
            }

            @Override
            public int getItemViewType(int position) {
                Cursor cursor = getItem(position);
                // Rows whose style is "survey-cta" get type 1; every other style, null included,
                // gets type 0.
                final String style = cursor.getString(RecommendationsQuery.STYLE);
                return ("survey-cta".equals(style)) ? 1 : 0;
            }
        };
        // This fragment binds the columns that need more than plain text, in setViewValue.
        mRecyclerAdapter.setViewBinder(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_recommendations, container, false);

        mRecyclerView = (RecyclerView) layout.findViewById(android.R.id.list);
        // Drag flags are 0, so rows can't be reordered (onMove also refuses); swiping left or
        // right removes the row.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The position is read from the RecyclerView at the moment of the swipe, so it
                // matches the current adapter contents.
                int position = mRecyclerView.getChildAdapterPosition(viewHolder.itemView);
                // A persistent value above 0 gives no swipe directions. For example, persistent 1
                // returns 0 and the row stays, while persistent 0 falls back to the left and right
                // set above.
                return mRecyclerAdapter.getItem(position).getInt(RecommendationsQuery.PERSISTENT) > 0 ?
                        0 : super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = mRecyclerView.getChildAdapterPosition(viewHolder.itemView);
                removeRecommendation(position);
            }
        });
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        return layout;
    }

    /**
     * The id is read before remove() so the snackbar callback still has it after the row is gone.
     * A dismissal by timeout, a swipe or a replacement submits "dislike", while the undo action
     * restores the row and submits nothing. A null cursor at the position does nothing.
     */
    private void removeRecommendation(int position) {
        Cursor cursor = mRecyclerAdapter.getItem(position);
        if (cursor != null) {
            final String id = cursor.getString(RecommendationsQuery.ID);
            mRecyclerAdapter.remove(position);
            Snackbar.make(getView(), R.string.recommendation_removed, Snackbar.LENGTH_LONG)
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            if (Snackbar.Callback.DISMISS_EVENT_ACTION != event) {
                                mWellnessController.submitRecommendationFeedback(
                                        id, "dislike");
                            }
                        }
                    })
                    .setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Brings back the row most recently removed through the adapter.
                            mRecyclerAdapter.restoreLast();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here because mRecyclerView is only set in onCreateView, which runs before
        // onActivityCreated.
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // initLoader reuses an existing loader with this id rather than starting a new query, so a
        // recreated fragment gets the current cursor again.
        getLoaderManager().initLoader(LOADER_RECOMMENDATIONS, null, this);
    }

    @Override
    public String getScreenName() {
        // Screen name reported to the logger; this screen gives no screen id.
        return "recommendation";
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_RECOMMENDATIONS:
                // Only rows whose feedback column is null are queried, so recommendations that
                // already have feedback never appear.
                return new CursorLoader(getActivity(),
                        TorsaliaContract.Recommendations.CONTENT_URI,
                        RecommendationsQuery.PROJECTION,
                        "feedback IS NULL",
                        null, null);
        }
        // Unknown loader ids get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_RECOMMENDATIONS:
                // Scroll to the requested recommendation only on the first load
                boolean scroll = mRecyclerAdapter.getItemCount() == 0;
                // The count is taken before the swap because afterwards it reflects the new
                // cursor; an adapter that was empty is what marks the first load.
                mRecyclerAdapter.swapCursor(data);

                if (scroll) {
                    // Every row is checked without stopping, so if the id appears twice the list
                    // ends at the last match; matches at rows 2 and 5 scroll to 5.
                    for (int i = 0; i < data.getCount(); i++) {
                        data.moveToPosition(i);
                        if (mRecommendationId != null && mRecommendationId.equals(
                                data.getString(RecommendationsQuery.ID))) {
                            mRecyclerView.scrollToPosition(i);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case LOADER_RECOMMENDATIONS:
                // Drops the adapter's hold on the cursor that the loader is resetting.
                mRecyclerAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public boolean setViewValue(View view, final Cursor cursor, int columnIndex, final int position) {
        if (view.getId() == R.id.links) {
            // The links column holds a JSON array of links, of which only the first is shown.
            final String jsonLinks = cursor.getString(columnIndex);
            final String recommendationId = cursor.getString(RecommendationsQuery.ID);
            Gson gson = new Gson();
            WellnessRecommendation.Link[] links = gson.fromJson(jsonLinks, WellnessRecommendation.Link[].class);
            // An array that parses to null or to no entries hides the view; for example "[]" gives
            // length 0 and the view becomes GONE.
            if (links == null || links.length == 0) {
                view.setVisibility(View.GONE);
            } else {
                final WellnessRecommendation.Link link = links[0];
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(link.text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through ScreenFragment.startActivity, which adds this screen as
                        // referrer; the click is then logged with the link URI and the
                        // recommendation id.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.uri));
                        startActivity(intent);
                        mLogger.createMotionEvent(RecommendationsFragment.this)
                                .actionType("click")
                                .targetType("link")
                                .targetId(link.uri)
                                .referrer("recommendation")
                                .referrerId(recommendationId)
                                .submit();
                    }
                });
            }
            return true;
        } else if (view.getId() == R.id.remove) {
            // Persistent rows hide the remove button, matching getSwipeDirs, so these rows can't
            // be removed by either route.
            view.setVisibility(cursor.getInt(columnIndex) > 0 ? View.GONE : View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound position goes stale when rows above are removed or restored, so
                    // the row's position is read at the tap, as a swipe does.
                    removeRecommendation(mRecyclerView.findContainingViewHolder(view).getAdapterPosition());
                }
            });
            return true;
        } else if (view.getId() == R.id.banner_icon) {
            final String name = cursor.getString(columnIndex);
            final ImageView icon = (ImageView) view;
            // Only "sleep" and "activity" set an image; any other name leaves the icon view as it
            // was.
            if ("sleep".equals(name)) {
                icon.setImageResource(R.drawable.ic_sleep);
            } else if ("activity".equals(name)) {
                icon.setImageResource(R.drawable.ic_activity);
            }
            return true;
        } else if (view.getId() == R.id.background) {
            // The image URI column is handed to the image loader for the background view.
            mImageLoader.loadImage(cursor.getString(columnIndex), (ImageView) view, 0, false);
            return true;
        }
        return false;
    }

    /**
     * Column names for the loader query; each constant below is an index into PROJECTION, so both
     * must change together.
     */
    interface RecommendationsQuery {
        String[] PROJECTION = {
                "_id",
                "recommendation_id",
                "title",
                "description",
                "links",
                "image_uri",
                "feedback",
                "style",
                "persistent",
                "icon_name",
        };

        /**
         * ID is index 1, "recommendation_id", not "_id" at index 0; this is the id used for
         * feedback, for scroll matching and for click logging.
         */
        int ID = 1;
        int TITLE = 2;
        int DESCRIPTION = 3;
        int LINKS = 4;
        int IMAGE_URI = 5;
        int FEEDBACK = 6;
        int STYLE = 7;
        int PERSISTENT = 8;
        /**
         * ICON_NAME = 9 reads "icon_name", the last projected column.
         */
        int ICON_NAME = 9;

    }
}

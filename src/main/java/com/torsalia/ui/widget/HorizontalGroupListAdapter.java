/*
 * Shows an expandable group list in which each group has one child row. That row is either a
 * ViewPager paging through the group's loaded children, mViewsPerPage side by side per page, or an
 * empty-state layout when there are none. The real child count from the superclass decides the
 * pages. Clicks on each child are passed on with the group position and the real child index. Each
 * group's selected page is remembered, so a rebuilt row reopens on it.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class HorizontalGroupListAdapter extends GroupListAdapter {

    private static final int VIEW_TYPE_LIST = 0;

    private static final int VIEW_TYPE_EMPTY = 1;

    private final int mListLayout;
    private final int mListViewResId;
    private final int mEmptyViewResId;
    private int mViewsPerPage = 2;
    private OnChildClickListener mOnChildClickListener;
    /**
     * Maps each group position to the last selected page of that group's pager; groups never
     * recorded read as 0.
     */
    private SparseIntArray mPositions;

    public HorizontalGroupListAdapter(
            Context context, LoaderManager loaderManager,
            int listLayout, int listViewResId, int emptyViewResId,
            int groupLayout, int[] groupFrom, int[] groupTo,
            int childLayout, int[] childFrom, int[] childTo) {
        super(context, loaderManager, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        mListLayout = listLayout;
        mListViewResId = listViewResId;
        mEmptyViewResId = emptyViewResId;
        mPositions = new SparseIntArray();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports one row per group; a childless group gets no row only when no empty layout is
        // set, and otherwise its row is the empty layout.
        return mEmptyViewResId == 0 && super.getChildrenCount(groupPosition) <= 0 ? 0 : 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Uses the real child count, so a childless group is typed as empty.
        return super.getChildrenCount(groupPosition) == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_LIST;
    }

    @Override
    public int getChildTypeCount() {
        // Two types exist only when an empty layout is set, since without one childless groups
        // have no row to ask about.
        return mEmptyViewResId != 0 ? 2 : 1;
    }

    public void setOnChildClickListener(final OnChildClickListener onChildClickListener) {
        mOnChildClickListener = onChildClickListener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (getChildType(groupPosition, childPosition) == VIEW_TYPE_EMPTY) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(mEmptyViewResId, parent,
                        false);
            }
        } else {
            ViewPager viewPager;
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(getContext()).inflate(mListLayout, parent, false);
                try {
                    // The pager is cached in the row's tag so recycled rows skip the lookup; a
                    // view of another type at that id is reported as an IllegalArgumentException.
                    viewPager = (ViewPager) convertView.findViewById(mListViewResId);
                    convertView.setTag(viewPager);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException(
                            "ListLayout must be of type " + HorizontalListView.class.getSimpleName());
                }
            } else {
                viewPager = (ViewPager) convertView.getTag();
            }
            // A new listener and adapter are set on every bind, replacing those left from the
            // row's previous group.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Not used
                }

                @Override
                public void onPageSelected(int position) {
                    mPositions.put(groupPosition, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Not used
                }
            });
            viewPager.setAdapter(new ViewPagerAdapter() {
                @Override
                public int getCount() {
                    final int childrenCount =
                            HorizontalGroupListAdapter.super.getChildrenCount(groupPosition);
                    // Pages are the child count divided by mViewsPerPage, rounded up: 5 children
                    // at 2 per page give 3 pages.
                    return (int) Math.ceil((childrenCount * 1.0) / mViewsPerPage);
                }

                @Override
                public View getView(ViewGroup container, final int position) {
                    LinearLayout view = new LinearLayout(HorizontalGroupListAdapter.this.getContext());
                    view.setOrientation(LinearLayout.HORIZONTAL);
                    view.setWeightSum(mViewsPerPage);
                    final int childrenCount =
                            HorizontalGroupListAdapter.super.getChildrenCount(groupPosition);
                    for (int i = 0; i < mViewsPerPage; i++) {
                        // With 5 children, page 2 holds only index 4; index 5 reaches the count
                        // and ends the loop.
                        final int index = position * mViewsPerPage + i;
                        if (index >= childrenCount) {
                            break;
                        }
                        // Each child is built anew through the superclass, with no recycled view.
                        View childView = HorizontalGroupListAdapter.super.getChildView(
                                groupPosition, index, false, null, view);
                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnChildClickListener != null) {
                                    mOnChildClickListener.onChildClick(v, groupPosition, index);
                                }
                            }
                        });
                        view.addView(childView);
                    }
                    return view;
                }

                @Override
                public float getPageWidth(int position) {
                    // Each page takes 95% of the pager's width, leaving a strip of the next page
                    // visible.
                    return 0.95f;
                }
            });
            // Restores the page saved for this group, or the first page if none was saved.
            viewPager.setCurrentItem(mPositions.get(groupPosition));
        }
        return convertView;
    }

    public interface OnChildClickListener {
        public void onChildClick(View v, int groupPosition, int childPosition);
    }

}

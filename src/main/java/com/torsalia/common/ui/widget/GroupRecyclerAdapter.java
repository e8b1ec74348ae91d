/*
 * Shows items split into collapsible groups in a RecyclerView, with one row per group header plus
 * one row per child of each expanded group. setItems runs decompose, which turns runs of items
 * sharing a getGroup key into Group objects. flatten then builds the row list as
 * ExpandableListView packed positions, along with each group's row index. expand, collapse and
 * removeChild edit both lists in place and send matching fine-grained notifications, so the two
 * lists must stay in step: a group's row index plus one plus a child index gives that child's row.
 * Binding decodes the packed position to pick the group or child hook and to wire up clicks.
 */
package com.torsalia.common.ui.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GroupRecyclerAdapter<G,C> extends SimpleRecyclerAdapter<C> {

    /**
     * Holds one packed position per visible row, in display order. It is null until setItems or
     * setData runs, and getItemCount treats that as empty.
     */
    private List<Long> mFlatList;
    /**
     * Holds the row index of each group header, indexed by group position. For example, groups A
     * (expanded, 2 children), B and C give the rows A, A0, A1, B, C and the positions 0, 3, 4.
     */
    private List<Integer> mGroupPositions;
    private List<Group> mGroups;
    private OnItemClickListener mOnItemClickListener;
    private boolean mSingleMode;
    /**
     * The group expanded last, or -1. In single mode it is collapsed when another group opens.
     */
    private int mExpandedPosition = -1;

    protected class Group {
        G data;
        List<C> items;
        /**
         * Read when the Group is constructed, so setExpandedByDefault only affects groups built
         * afterwards by setItems or setData.
         */
        boolean isExpanded = GroupRecyclerAdapter.this.mExpandedByDefault;

        int getCount() {
            return items.size();
        }

        C getChild(int i) {
            return items.get(i);
        }
    }

    private boolean mExpandedByDefault;

    public GroupRecyclerAdapter() {
        mGroups = new ArrayList<>();
        mGroupPositions = new ArrayList<>();
    }

    public GroupRecyclerAdapter(List<C> items) {
        mGroups = new ArrayList<>();
        mGroupPositions = new ArrayList<>();
        setItems(items);
    }

    public void setExpandedByDefault(boolean expandedByDefault) {
        mExpandedByDefault = expandedByDefault;
    }

    public void toggle(int groupPosition) {
        if (mGroups.get(groupPosition).isExpanded) {
            collapse(groupPosition);
        } else {
            expand(groupPosition);
        }
    }

    @Override
    public void setItems(List<C> items) {
        // A null list is ignored and the current groups stay. Otherwise every group is rebuilt and
        // takes its expansion state from the default.
        if (items != null) {
            mGroups = decompose(items);
            flatten();
            notifyDataSetChanged();
        }
    }

    public List<G> getGroups() {
        List<G> groups = new ArrayList<>(mGroups.size());
        for (Group group : mGroups) {
            groups.add(group.data);
        }
        return groups;
    }

    public void setSingleMode(boolean single) {
        mSingleMode = single;
    }

    public boolean isExpanded(int groupPosition) {
        return mGroups.get(groupPosition).isExpanded;
    }

    public void collapse(int groupPosition) {
        collapse(groupPosition, true);
    }

    public void collapse(int groupPosition, boolean animate) {
        if (isExpanded(groupPosition)) {
            // Each removal at start + 1 pulls the next child into that slot, so removing there
            // count times drops exactly this group's children. A group at row 3 with 2 children
            // loses rows 4 and 5, and every later group's row index drops by 2.
            int start = mGroupPositions.get(groupPosition);
            int count = mGroups.get(groupPosition).getCount();
            for (int i = 0; i < count; i++) {
                mFlatList.remove(start + 1);
            }
            for (int i = groupPosition + 1; i < mGroupPositions.size(); i++) {
                mGroupPositions.set(i, mGroupPositions.get(i) - count);
            }
            mGroups.get(groupPosition).isExpanded = false;
            if (animate) {
                notifyItemRangeRemoved(start + 1, count);
                // The header row is rebound so its activated state shows that it is collapsed.
                notifyItemChanged(start);
            } else {
                notifyDataSetChanged();
            }
            mExpandedPosition = -1;
        }
    }

    public void expand(int groupPosition) {
        expand(groupPosition, true);
    }

    public void expand(int groupPosition, boolean animate) {
        if (!isExpanded(groupPosition)) {
            int start = mGroupPositions.get(groupPosition);
            int count = mGroups.get(groupPosition).getCount();
            for (int i = 0; i < count; i++) {
                // Children go right after the header row, in child order.
                mFlatList.add(start + i + 1,
                        ExpandableListView.getPackedPositionForChild(groupPosition, i));
            }
            for (int i = groupPosition + 1; i < mGroupPositions.size(); i++) {
                mGroupPositions.set(i, mGroupPositions.get(i) + count);
            }
            mGroups.get(groupPosition).isExpanded = true;
            if (animate) {
                notifyItemRangeInserted(start + 1, count);
                notifyItemChanged(start);
            } else {
                notifyDataSetChanged();
            }
            // Runs after this group's rows and the later group positions are updated, so the other
            // group is collapsed at its current rows. mExpandedPosition is assigned afterwards
            // because collapse resets it to -1.
            if (mSingleMode && mExpandedPosition != -1) {
                collapse(mExpandedPosition, animate);
            }
            mExpandedPosition = groupPosition;
        }
    }

    public C getChildItem(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).getChild(childPosition);
    }

    public G getGroupItem(int groupPosition) {
        return mGroups.get(groupPosition).data;
    }

    public int getGroupCount() {
        return mGroups.size();
    }
    
    public int getChildCount(int groupPosition) {
        return mGroups.get(groupPosition).getCount();
    }

    @Override
    public int getItemCount() {
        return mFlatList != null ? mFlatList.size() : 0;
    }

    public void removeItem(int position) {
        long packedPos = mFlatList.get(position);
        // Only child rows are removed. A group row is left as it is.
        int type = ExpandableListView.getPackedPositionType(packedPos);
        if (packedPos != ExpandableListView.PACKED_POSITION_VALUE_NULL) {
            int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                removeChild(groupPos, childPos);
            }
        }
    }

    public void removeChild(int groupPosition, int childPosition) {
        // Removes from the group's own list; decompose gives each group a copy of its items.
        mGroups.get(groupPosition).items.remove(childPosition);
        // A collapsed group has no child rows to remove.
        if (!mGroups.get(groupPosition).isExpanded) {
            return;
        }

        int prevPosition = mGroupPositions.get(groupPosition);
        // For example, a group at row 3 and child 1 give row 5.
        int flatPos = prevPosition + childPosition + 1;

        // remove child from flat list
        mFlatList.remove(flatPos);

        // recompute the child positions of this group
        for (int i = 0; i < mGroups.get(groupPosition).getCount(); i++) {
            // Every remaining child of this group is rewritten, because those after the removed
            // one now sit one index lower. The group's list has already shrunk, so the loop covers
            // exactly the remaining children.
            mFlatList.set(prevPosition + i + 1, ExpandableListView.getPackedPositionForChild(groupPosition, i));
        }

        // recompute all subsequent group positions
        for (int i = groupPosition + 1; i < mGroupPositions.size(); i++) {
            mGroupPositions.set(i, mGroupPositions.get(i) - 1);
        }

        notifyItemRemoved(flatPos);
        // Later siblings are bound again, so their clicks report their new child positions.
        notifyItemRangeChanged(flatPos, mGroups.get(groupPosition).getCount() - childPosition);
    }

    private void flatten() {
        // Built from scratch, so the single-mode record of the expanded group is reset. Each row's
        // presence depends only on its Group's isExpanded flag.
        mFlatList = new ArrayList<>();
        mGroupPositions.clear();
        mExpandedPosition = -1;
        // flatten nested list to a flat list with position info
        for (int i = 0; i < mGroups.size(); i++) {
            mGroupPositions.add(mFlatList.size());
            mFlatList.add(ExpandableListView.getPackedPositionForGroup(i));
            if (mGroups.get(i).isExpanded) {
                for (int j = 0; j < mGroups.get(i).getCount(); j++) {
                    mFlatList.add(ExpandableListView.getPackedPositionForChild(i, j));
                }
            }
        }
    }

    /**
     * Only adjacent items with equal getGroup keys share a group, so items with keys a, a, b, a
     * give three groups of 2, 1 and 1 items. Each group receives its own copy of its slice of the
     * input.
     */
    protected List decompose(List items) {
        List<Group> groups = new ArrayList<>();
        Group prevGroup = null;
        int prev = 0;
        for (int i = 0; i < items.size(); i++) {
            G group = getGroup((C) items.get(i));
            if (prevGroup == null || !prevGroup.data.equals(group)) {
                if (prevGroup != null) {
                    prevGroup.items = new ArrayList<>(items.subList(prev, i));
                }
                prev = i;
                prevGroup = new Group();
                prevGroup.data = group;
                groups.add(prevGroup);
            }
        }
        // The last group is closed after the loop. An empty list yields no groups.
        if (prevGroup != null) {
            prevGroup.items = new ArrayList<>(items.subList(prev, items.size()));
        }
        return groups;
    }

    public abstract G getGroup(C item);

    /**
     * Group order follows the map's iteration order. Each group keeps the map's own list, so
     * removeChild alters those lists.
     */
    public void setData(Map<G, List<C>> data) {
        mGroups = new ArrayList<>();
        for(G group : data.keySet()) {
            Group g = new Group();
            g.data = group;
            g.items = data.get(group);
            mGroups.add(g);
        }
        flatten();
        notifyDataSetChanged();
    }

    /**
     * A child's row is its group row plus one plus its index, as in removeChild.
     */
    public int getFlatListPosition(long packedPos) {
        int type = ExpandableListView.getPackedPositionType(packedPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
        switch (type) {
            case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                return mGroupPositions.get(groupPos);
            case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                // The result counts on the group being expanded, since child rows exist only then.
                int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                return mGroupPositions.get(groupPos) + childPos + 1;
        }
        // Reached for any type other than group or child, such as a null packed position.
        throw new IllegalArgumentException();
    }

    public int getFlatListPositionForGroup(int groupPos) {
        return mGroupPositions.get(groupPos);
    }

    public boolean isLastChild(int position) {
        long packedPos = mFlatList.get(position);
        int type = ExpandableListView.getPackedPositionType(packedPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
        switch (type) {
            case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                return false;
            case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                // True only for the final child of its group, for example child 2 of a 3-child
                // group.
                return childPos == mGroups.get(groupPos).getCount() - 1;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // NO_POSITION is treated as a group row.
        if (position == RecyclerView.NO_POSITION) {
            type = ExpandableListView.PACKED_POSITION_TYPE_GROUP;
        } else {
            long packedPos = mFlatList.get(position);
            // The packed position type serves as the view type, so onCreateViewHolder can pick a
            // group or child holder from it.
            type = ExpandableListView.getPackedPositionType(packedPos);
        }
        return type;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than group gets a child holder.
        if (viewType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return onCreateGroupViewHolder(parent);
        } else {
            return onCreateChildViewHolder(parent);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        final View view = holder.itemView;
        long packedPos = mFlatList.get(position);
        int type = ExpandableListView.getPackedPositionType(packedPos);

        if (packedPos == ExpandableListView.PACKED_POSITION_VALUE_NULL) {
            throw new IllegalStateException();
        } else {
            final int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int childPos = ExpandableListView.getPackedPositionChild(packedPos);
                C data = getChildItem(groupPos, childPos);
                ((ChildViewHolder) holder).groupPosition = groupPos;
                ((ChildViewHolder) holder).childPosition = childPos;
                // The listener captures groupPos and childPos at bind time, so rows that shift
                // must be rebound to report correct positions.
                view.setOnClickListener((v) -> {
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(groupPos, childPos);
                    }
                });
                onBindChildViewHolder((ChildViewHolder) holder, data);
            }

            if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                boolean isExpanded = mGroups.get(groupPos).isExpanded;
                // The activated state mirrors expansion so a state list can show it. expand and
                // collapse rebind the header to refresh it.
                holder.itemView.setActivated(isExpanded);
                ((GroupViewHolder) holder).groupPosition = groupPos;
                view.setOnClickListener((v) -> {
                    toggle(groupPos);
                });
                onBindGroupViewHolder((GroupViewHolder) holder, mGroups.get(groupPos).data, isExpanded);
            }
        }
    }

    /**
     * Load the adapter onto the recycler view and let group rows span the full grid width
     */
    public void attachTo(RecyclerView rv) {
        if(rv.getLayoutManager() == null) {
            // The span lookup can only be installed on an existing layout manager, so a missing
            // one fails here before the adapter is set.
            throw new IllegalStateException("LayoutManager must be set before attaching "
                    + this.getClass().getSimpleName());
        }

        if (rv.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) rv.getLayoutManager();
            // The previous lookup is kept, so child rows keep whatever span it assigned while
            // group rows take the whole row.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == ExpandableListView.PACKED_POSITION_TYPE_GROUP ?
                            manager.getSpanCount() : spanSizeLookup.getSpanSize(position);
                }
            });
        }
        rv.setAdapter(this);
    }

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, G data, boolean isExpanded);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, C data);

    /**
     * onCreateGroupViewHolder must return this type, because binding casts group holders to it.
     */
    public class GroupViewHolder extends SimpleViewHolder {
        public int groupPosition;

        public GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onCreateChildViewHolder must return this type, because binding casts child holders to it.
     */
    public class ChildViewHolder extends SimpleViewHolder {
        public int groupPosition;
        public int childPosition;

        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fired only for child rows. Clicks on group rows toggle expansion instead.
     */
    public interface OnItemClickListener {
        void onItemClicked(int groupPosition, int childPosition);
    }
}

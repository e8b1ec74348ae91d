/*
 * Inflates one layout resource for group rows and another for child rows, and shows each group or
 * child by writing its toString() into the row's android.R.id.text1 TextView. The create methods
 * build the holder types that the bind methods then cast back, so these overrides are written to
 * be used together.
 */
package com.torsalia.common.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class SimpleGroupRecyclerAdapter<G,C> extends GroupRecyclerAdapter<G,C> {
    private int mGroupLayout;
    private int mChildLayout;

    public SimpleGroupRecyclerAdapter( int groupLayout, int childLayout) {
        // Passes a null item list on to the other constructor together with both layout resource
        // ids.
        this(null, groupLayout, childLayout);
    }

    public SimpleGroupRecyclerAdapter(List<C> items, int groupLayout, int childLayout) {
        super(items);
        mGroupLayout = groupLayout;
        mChildLayout = childLayout;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets the parent's layout params apply while the
        // RecyclerView itself adds the view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mGroupLayout, parent, false);
        return new SimpleGroupViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mChildLayout, parent, false);
        return new SimpleChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, G group, boolean isExpanded) {
        // This cast relies on onCreateGroupViewHolder having built every group holder as a
        // SimpleGroupViewHolder.
        SimpleGroupViewHolder simpleGroupViewHolder = (SimpleGroupViewHolder) holder;
        simpleGroupViewHolder.textView.setText(group.toString());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, C child) {
        // This cast relies on onCreateChildViewHolder having built every child holder as a
        // SimpleChildViewHolder.
        SimpleChildViewHolder simpleChildViewHolder = (SimpleChildViewHolder) holder;
        simpleChildViewHolder.textView.setText(child.toString());
    }

    public class SimpleGroupViewHolder extends GroupViewHolder {
        private TextView textView;

        public SimpleGroupViewHolder(View itemView) {
            super(itemView);
            // The group layout is expected to contain a TextView with the platform id text1, which
            // is looked up once per holder.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    public class SimpleChildViewHolder extends ChildViewHolder {
        private TextView textView;

        public SimpleChildViewHolder(View itemView) {
            super(itemView);
            // The child layout is likewise expected to hold a text1 TextView.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}

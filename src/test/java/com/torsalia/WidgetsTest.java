package com.torsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.torsalia.common.ui.widget.AdapterCheckableRadioGroup;
import com.torsalia.common.ui.widget.HeaderFooterAdapterWrapper;
import com.torsalia.common.ui.widget.SimpleGroupRecyclerAdapter;
import com.torsalia.common.ui.widget.SimpleRecyclerAdapter;
import com.torsalia.ui.widget.MultiGroupCursorTreeAdapter;
import com.torsalia.ui.widget.RemovableRecyclerCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list widgets: grouped, filtered, wrapped and cursor-backed adapters and the adapter-driven
 * radio group.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * One layout serves both group and child rows; simple_list_item_1 holds the text1 view.
     */
    private static final int ROW = android.R.layout.simple_list_item_1;

    /** Items grouped by their first letter, each row a simple text item. */
    private static SimpleGroupRecyclerAdapter<String, String> groups(boolean expanded, String... items) {
        SimpleGroupRecyclerAdapter<String, String> adapter =
                new SimpleGroupRecyclerAdapter<String, String>(ROW, ROW) {
                    @Override
                    public String getGroup(String item) {
                        // The group key is the first letter, so "a2" belongs to group "a".
                        return item.substring(0, 1);
                    }
                };
        adapter.setExpandedByDefault(expanded);
        // A resizable copy, because Arrays.asList's fixed-size list would throw if the adapter
        // removed from it.
        adapter.setItems(new ArrayList<>(Arrays.asList(items)));
        return adapter;
    }

    /** A RecyclerView filling a started activity's window, with no item animations. */
    private static RecyclerView recycler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // With no animator, removals and moves apply at once, and the next layout shows final
        // positions.
        rv.setItemAnimator(null);
        // Attaching it to the window lets idle() lay it out.
        activity.setContentView(rv);
        return rv;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(RecyclerView rv, int position) {
        // Lays out pending changes first; without a view holder at that position the click would
        // throw.
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Groups own their items, a collapsed group's removal keeps the rows, new items reset single
     * mode, child rows sit after their group row, and rows below a removal report new positions.
     */
    @Test
    public void groupRecyclerAdapter() {
        // Removing from one group leaves the next group readable.
        SimpleGroupRecyclerAdapter<String, String> adapter = groups(true, "a1", "a2", "b1");
        adapter.removeChild(0, 0);
        // Group b is index 1, and its first child is still b1.
        assertEquals("b1", adapter.getChildItem(1, 0));

        // A collapsed group's removal leaves every group row in place.
        adapter = groups(false, "a1", "a2", "b1", "c1");
        adapter.removeChild(0, 0);
        assertEquals(1, adapter.getChildCount(0));
        // Three group rows, for a, b and c. Collapsed groups add no child rows, and group a keeps
        // a2.
        assertEquals(3, adapter.getItemCount());
        for (int row = 0; row < 3; row++) {
            assertEquals(ExpandableListView.PACKED_POSITION_TYPE_GROUP, adapter.getItemViewType(row));
        }

        // New items forget the group expanded in single mode.
        adapter = groups(false, "a1", "b1", "c1");
        adapter.setSingleMode(true);
        adapter.expand(2);
        adapter.setItems(new ArrayList<>(Arrays.asList("a1", "a2")));
        adapter.expand(0);
        assertTrue(adapter.isExpanded(0));
        // Only group a is left, giving its row plus a1 and a2.
        assertEquals(3, adapter.getItemCount());

        // A child's row follows its group row: group 1 sits at row 3 after a's two children.
        adapter = groups(true, "a1", "a2", "b1", "b2");
        // The flat rows are a=0, a1=1, a2=2, b=3, b1=4 and b2=5.
        assertEquals(3, adapter.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
        assertEquals(4, adapter.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)));
        assertEquals(2, adapter.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));

        // After a removal, the row below reports its new child position.
        adapter = groups(true, "a1", "a2", "a3");
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((group, child) -> clicked.addAll(Arrays.asList(group, child)));
        RecyclerView rv = recycler();
        adapter.attachTo(rv);
        idle();
        adapter.removeChild(0, 0);
        click(rv, 1);
        // Row 1 now holds a2, which became child 0 of group 0.
        assertEquals(Arrays.asList(0, 0), clicked);
    }

    /** Clicks report the row's current position; a null filter restores every item. */
    @Test
    public void simpleRecyclerAdapter() throws InterruptedException {
        SimpleRecyclerAdapter<String> adapter = new SimpleRecyclerAdapter<String>(ROW,
                new String[] {"apple", "banana", "cherry"}) {
            @Override
            protected boolean matchesKeyword(String item, String constraint) {
                return item.startsWith(constraint);
            }
        };
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        RecyclerView rv = recycler();
        rv.setAdapter(adapter);
        idle();
        // apple moves to the end without being bound again.
        adapter.moveItem(0, 2);
        // A position kept from binding would report 0 here.
        click(rv, 2);
        assertEquals("apple", adapter.getItem(2));
        assertEquals(Arrays.asList(2), clicked);

        // Only banana starts with b.
        filterTo(adapter, "b", 1);
        filterTo(adapter, null, 3);
    }

    /** Filters on the worker thread and waits, bounded, until the count becomes expected. */
    private static void filterTo(SimpleRecyclerAdapter<String> adapter, String constraint, int expected)
            throws InterruptedException {
        adapter.filter(constraint);
        // Up to 100 polls of 20 ms, about 2 s, idling the main looper so filter results are
        // delivered.
        for (int i = 0; i < 100 && adapter.getItemCount() != expected; i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked again so that a timeout fails with the real count.
        assertEquals(expected, adapter.getItemCount());
    }

    /** With a header, getItem takes the wrapper's position. */
    @Test
    public void headerFooterAdapterWrapper() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleRecyclerAdapter<String> inner = new SimpleRecyclerAdapter<>(ROW, new String[] {"x", "y"});
        HeaderFooterAdapterWrapper<String> wrapper =
                new HeaderFooterAdapterWrapper<>(inner, new View(context), null);
        // The header takes wrapper position 0, so positions 1 and 2 map to inner items 0 and 1.
        assertEquals("x", wrapper.getItem(1));
        assertEquals("y", wrapper.getItem(2));
    }

    /** The group follows its adapter again once re-attached, and a detached swap is allowed. */
    @Test
    public void adapterCheckableRadioGroup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdapterCheckableRadioGroup group = new AdapterCheckableRadioGroup(activity);
        root.addView(group);
        int layout = android.R.layout.simple_list_item_single_choice;
        ArrayAdapter<String> first = new ArrayAdapter<>(activity, layout, new ArrayList<>(Arrays.asList("a")));
        group.setAdapter(first);
        // One child view per adapter item.
        assertEquals(1, group.getChildCount());

        root.removeView(group);
        root.addView(group);
        first.add("b");
        // After re-attaching, the group follows the adapter again and adds a row for b.
        assertEquals(2, group.getChildCount());

        root.removeView(group);
        ArrayAdapter<String> second = new ArrayAdapter<>(activity, layout,
                new ArrayList<>(Arrays.asList("x", "y", "z")));
        // Swapped while detached; once attached, adding w makes a fourth row.
        group.setAdapter(second);
        root.addView(group);
        second.add("w");
        assertEquals(4, group.getChildCount());
    }

    /** Observers told of a new group cursor see the new group count. */
    @Test
    public void multiGroupCursorTreeAdapter() {
        int[] text = {android.R.id.text1};
        MultiGroupCursorTreeAdapter adapter = new MultiGroupCursorTreeAdapter(
                RuntimeEnvironment.getApplication(), 1, 1, ROW, new int[] {1}, text, ROW, new int[] {1}, text);
        MatrixCursor children = new MatrixCursor(new String[] {"_id", "group_key"});
        children.addRow(new Object[] {1, "a"});
        children.addRow(new Object[] {2, "b"});
        adapter.setChildrenCursor(children);
        int[] seen = {-1};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Read inside onChanged, so the count must be updated before observers are told.
                seen[0] = adapter.getGroupCount();
            }
        });
        MatrixCursor two = groupCursor("a", "b");
        MatrixCursor one = groupCursor("b");
        adapter.setGroupCursor(two);
        assertEquals(2, seen[0]);
        adapter.setGroupCursor(one);
        assertEquals(1, adapter.getGroupCount());
        // Observers see the second cursor's single group when notified, not the earlier 2.
        assertEquals(1, seen[0]);
        two.close();
        one.close();
        children.close();
    }

    private static MatrixCursor groupCursor(String... keys) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "key"});
        for (int i = 0; i < keys.length; i++) {
            // _id counts from 1, so groupCursor("b") gives the row (1, "b").
            cursor.addRow(new Object[] {i + 1, keys[i]});
        }
        return cursor;
    }

    /** After a removal or a restore, the rows below report their current positions. */
    @Test
    public void removableRecyclerCursorAdapter() {
        RecyclerView rv = recycler();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        for (String name : new String[] {"a", "b", "c"}) {
            // _id is one more than the rows so far: a=1, b=2, c=3.
            cursor.addRow(new Object[] {cursor.getCount() + 1, name});
        }
        RemovableRecyclerCursorAdapter adapter = new RemovableRecyclerCursorAdapter(rv.getContext(),
                ROW, cursor, new int[] {1}, new int[] {android.R.id.text1});
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        rv.setAdapter(adapter);
        idle();

        adapter.remove(0);
        // With a removed, row 0 is b and reports 0.
        click(rv, 0);
        assertEquals(Arrays.asList(0), clicked);

        clicked.clear();
        adapter.restoreLast();
        // restoreLast brings the removed row back, so there are three rows again and row 2 reports
        // 2.
        click(rv, 2);
        assertEquals(Arrays.asList(2), clicked);
        cursor.close();
    }
}

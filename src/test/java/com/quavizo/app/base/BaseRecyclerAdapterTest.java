/*
 * Checks BaseRecyclerAdapter as built by its Builder with TextHolder rows for String and Integer
 * items. Each row renders through the holder chosen by its item's class, item edits keep the
 * RecyclerView in step, and click listeners report the row's item. The shown helper lays the list
 * out and reads the child rows' texts in order.
 */
package com.quavizo.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /** Rows of one item class: a TextView showing the prefix and the item. */
    static class TextHolder<T> extends VHolder<T, RecyclerView.ViewHolder> {
        final String prefix;

        TextHolder(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public long getItemId(T item) {
            // Item ids come from hashCode, so the Integer 1 has id 1, as checked below.
            return item.hashCode();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, T item, List<Object> payloads) {
            ((TextView) holder.itemView).setText(prefix + item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // ViewHolder is abstract, hence the empty anonymous subclass around a plain TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }
    }

    /**
     * Runs the looper, then measures and lays out at 480 by 2000 pixels. That is enough room for
     * every row these tests add, so a child view exists for each item.
     */
    private static List<String> shown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void mapsItemClassesToHoldersAndKeepsTheRowsInStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter.Builder<Object>()
                .addViewType(String.class, new TextHolder<String>("s:"))
                .addViewType(Integer.class, new TextHolder<Integer>("n:"))
                .build();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        // The ArrayList copy hands over a resizable list, unlike the fixed-size one from
        // Arrays.asList.
        adapter.addAll(new ArrayList<>(Arrays.asList("a", 1)));
        adapter.addItem("b");
        assertEquals(Arrays.asList("s:a", "n:1", "s:b"), shown(list));
        // View types follow the item class: the two Strings share one type and the Integer has
        // another.
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemId(1));

        // Trace: [a, 1, b] becomes [a, 2, 1, b] after the insert, [2, 1, b] after removing "a",
        // and [b, 2, 1] after moving "b" to the top.
        adapter.insertItem(1, 2);
        adapter.removeItem("a");
        adapter.moveItemToTop("b");
        assertEquals(Arrays.asList("s:b", "n:2", "n:1"), shown(list));

        // A two-slot array is used because the lambdas cannot assign local variables.
        Object[] clicked = new Object[2];
        adapter.setOnItemClickListener((view, position, item) -> clicked[0] = item);
        adapter.setOnItemLongClickListener((view, position, item) -> clicked[1] = item);
        // Rows 1 and 2 hold the items 2 and 1. The listeners were set after these rows were bound
        // and still fire.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performLongClick();
        assertEquals(2, clicked[0]);
        assertEquals(1, clicked[1]);
    }

    @Test
    public void holdersGivenWithTheirItemClassBindItAndTheRowsContextIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // withHolders registers the String holder here, and the row renders through it with its
        // prefix.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter.Builder<Object>()
                .withHolders(String.class, new TextHolder<String>("w:"))
                .build();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.addItem("a");
        assertEquals(Arrays.asList("w:a"), shown(list));
        // The adapter reports the activity the RecyclerView was created with as its context.
        assertEquals(activity, adapter.getContext());
    }
}

/*
 * Robolectric tests that lay out three of the app's widgets, each built in a plain activity, and
 * check what each does after layout or a state change. The ad grid test lays out two tiles, forces
 * one label back to visible, and expects a second layout to hide it again. The recycler test reads
 * the panel helper's offset before and after scrolling to the end. The speed dial test changes
 * progress three times and checks that the pulse started by the second change stops running.
 */
package com.pridavo.light.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridavo.light.view.widget.AdGridView;
import com.pridavo.light.view.widget.SpeedDialView;
import com.pridavo.light.view.widget.slidinguppanel.ScrollOffsetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The widgets' own rules: the ad grid's labels, the panel's scroll offset, the speed dial's pulse. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own created and resumed
     * activity to use as a context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Measures exactly 480 by 800 and places the view at the origin, so adapters create their
     * children and sizes are fixed; the recycler test's numbers rest on the 800 px height.
     */
    private static void layout(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void adGridHidesAnAdLabelBeforeATileWhoseLabelIsHiddenAlready() {
        AdGridView grid = new AdGridView(activity, null);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return 2; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reusing the recycled tile keeps the views read below attached across the second
                // layout; fresh tiles would leave them pointing at detached views.
                if (convertView != null) return convertView;
                LinearLayout tile = new LinearLayout(activity);
                TextView label = new TextView(activity);
                label.setText("AD");
                tile.addView(label);
                // Index 0 of each tile is the label, which the assertions read; the 10 by 10 view
                // gives the tile a second child.
                tile.addView(new View(activity), new LinearLayout.LayoutParams(10, 10));
                return tile;
            }
        });
        layout(grid);
        View first = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        View second = ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        // After the first layout the second tile's label is already hidden.
        assertEquals(View.GONE, second.getVisibility());
        // Forcing the first label visible and laying out again checks that the grid hides it once
        // more.
        first.setVisibility(View.VISIBLE);
        grid.requestLayout();
        layout(grid);
        assertEquals(View.GONE, first.getVisibility());
    }

    @Test
    public void recyclerScrolledToItsEndHasNoBottomOffset() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 20; }
        });
        layout(list);
        // Twenty 100 px rows make 2000 px of content in an 800 px viewport, so at the top 2000 -
        // 800 = 1200 px remain below.
        assertEquals(1200, new ScrollOffsetHelper().getScrollOffset(list, false));
        // The scroll is applied on the next layout, hence the second call to layout.
        list.scrollToPosition(19);
        layout(list);
        assertEquals(0, new ScrollOffsetHelper().getScrollOffset(list, false));
    }

    @Test
    public void speedDialPulsesOneColourAtATime() {
        SpeedDialView dial = new SpeedDialView(activity, null);
        dial.setProgress(50);
        dial.setProgress(90);
        // The animator read by reflection is the one running after the change to 90.
        ValueAnimator first = ReflectionHelpers.getField(dial, "colorAnimator");
        dial.setProgress(10);
        // A new change must leave the earlier animator stopped rather than running beside a newer
        // one.
        assertFalse(first.isStarted());
    }
}

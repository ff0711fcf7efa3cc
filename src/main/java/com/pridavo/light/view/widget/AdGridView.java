package com.pridavo.light.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.util.Logger;
import com.pridavo.widgets.NoScrollGridView;

/**
 * After each layout, hides every TextView reading "ad" inside the tiles and stretches that tile's
 * second child.
 */
public class AdGridView extends NoScrollGridView {

    private int padding = 0;

    public AdGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    @Override
    protected void onSizeChanged(int currentW, int currentH, int oldW, int oldH) {
        super.onSizeChanged(currentW, currentH, oldW, oldH);
        Logger.debug("AdGridView","onSizeChanged");
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        Logger.debug("AdGridView","onFilterComplete");
    }

    private int lastChildCount = 0;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug("AdGridView","onLayout");
        // Each pass walks the whole grid, passing over labels already hidden. Any throwable from
        // the walk is swallowed here.
        for (int i = 0; i < getChildCount(); i++) {
            try {
                hideAdViews(this);
            } catch (Throwable e) {
            }

            lastChildCount = getChildCount();
        }
    }

    private void hideAdViews(ViewGroup parent) {
        // Traverse the whole view hierarchy in the tile
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                hideAdViews((ViewGroup) child);
            } else if (child instanceof TextView && ((TextView) child).getText().toString().toLowerCase().equals("ad")) {
                if (child.getVisibility() == GONE) {
                    // A label already hidden is passed over, so its layout params are not
                    // rewritten again, and the walk goes on to the other tiles.
                    continue;
                }
                // Requires the parent to have at least two children, with LinearLayout params on
                // the second. The top margin is half the small padding, for example 8 px gives 4
                // px.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent.getChildAt(1).getLayoutParams();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.topMargin = padding / 2;
                parent.getChildAt(1).setLayoutParams(lp);

                child.setVisibility(View.GONE);
            }

            // Whatever TextView you found which text is 'ad'
            // it is our AD view, so hide it or do whatever you want.
        }
    }
}

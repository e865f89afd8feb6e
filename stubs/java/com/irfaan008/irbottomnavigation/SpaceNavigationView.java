// Stand-in for SpaceNavigationView: a bottom bar of items (icon above name) split around a round
// centre button. Tapping an item reports a(..) the first time and c(..) when it is already
// selected; tapping the centre button reports b() and leaves no item selected.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {

    private static final int IDLE_COLOR = 0xFF9E9E9E;

    private final List<k> items = new ArrayList<>();
    private final List<LinearLayout> cells = new ArrayList<>();
    private final int accentColor;
    private l listener;
    private int selected = 0;
    private boolean dirty = true;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Colours come only from the theme, with a fixed grey for idle items; the library's own
        // XML attributes for active, inactive, centre-button and background colours are ignored in
        // this stub.
        accentColor = themeColor(android.R.attr.colorAccent, 0xFF3F51B5);
        if (getBackground() == null) {
            setBackgroundColor(themeColor(android.R.attr.colorBackground, 0xFFFFFFFF));
        }
    }

    /** Starts the bar afresh: the first item is selected. Nothing is carried in the saved state. */
    public void l(Bundle savedInstanceState) {
        selected = 0;
        dirty = true;
    }

    /** Adds an item; the children are built when the bar is attached or measured. */
    public void f(k item) {
        items.add(item);
        dirty = true;
        if (isAttachedToWindow()) {
            build();
        }
    }

    public void setSpaceOnClickListener(l listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dirty) {
            build();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dirty) {
            build();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void build() {
        dirty = false;
        removeAllViews();
        cells.clear();
        int leftCount = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == leftCount) {
                addView(centreButton());
            }
            LinearLayout cell = itemCell(i, items.get(i));
            cells.add(cell);
            addView(cell);
        }
        if (items.size() == leftCount) {
            addView(centreButton());
        }
        paintSelection();
    }

    private LinearLayout itemCell(final int index, final k item) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setClickable(true);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.iconResId);
        int iconSize = dp(24);
        cell.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView name = new TextView(getContext());
        name.setText(item.name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER);
        cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(index, item.name);
            }
        });
        return cell;
    }

    private View centreButton() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accentColor);

        // The library shows a floating action button with an icon set in XML; this stub draws a
        // plain accent-coloured circle with a bullet character instead.
        TextView button = new TextView(getContext());
        button.setBackground(circle);
        button.setText("\u2022");
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = -1;
                paintSelection();
                if (listener != null) {
                    listener.b();
                }
            }
        });
        int size = dp(52);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(dp(8), dp(4), dp(8), dp(4));
        button.setLayoutParams(params);
        return button;
    }

    private void onItemTapped(int index, String name) {
        if (index == selected) {
            if (listener != null) {
                listener.c(index, name);
            }
            return;
        }
        selected = index;
        paintSelection();
        if (listener != null) {
            listener.a(index, name);
        }
    }

    private void paintSelection() {
        for (int i = 0; i < cells.size(); i++) {
            int color = i == selected ? accentColor : IDLE_COLOR;
            LinearLayout cell = cells.get(i);
            ((ImageView) cell.getChildAt(0)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((TextView) cell.getChildAt(1)).setTextColor(color);
        }
    }

    private int themeColor(int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

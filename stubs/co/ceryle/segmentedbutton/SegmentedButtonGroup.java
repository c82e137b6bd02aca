// Stand-in for the ceryle SegmentedButton library's SegmentedButtonGroup: a horizontal row of
// child views where exactly one is selected; a click selects a child and reports its position.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentedButtonGroup extends LinearLayout {
    private static final int SELECTED_BACKGROUND = Color.parseColor("#00796B");
    private static final int NORMAL_BACKGROUND = Color.parseColor("#E0E0E0");

    public interface OnClickedButtonPosition {
        void onClickedButtonPosition(int position);
    }

    private OnClickedButtonPosition listener;
    private int selected = 0;

    public SegmentedButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickedButtonPosition(OnClickedButtonPosition listener) {
        this.listener = listener;
    }

    // Every addView variant, including inflation from XML, ends up here.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = indexOfChild(v);
                select(position);
                if (listener != null) {
                    listener.onClickedButtonPosition(position);
                }
            }
        });
        select(selected);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean on = i == position;
            child.setSelected(on);
            child.setBackgroundColor(on ? SELECTED_BACKGROUND : NORMAL_BACKGROUND);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(on ? Color.WHITE : Color.BLACK);
            }
        }
    }
}

/*
 * A LinearLayout that places its children in one row, left to right, spaced by a margin taken from
 * a dimension resource. It stops at the first child that would overflow the width, so the children
 * after it are not laid out. Measuring is left to LinearLayout.
 */
package com.elvifen.engineer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvifen.engineer.R;

public class FansLayout extends LinearLayout {

    /**
     * The default of 10 is always replaced by the resource value in every constructor.
     */
    private int margin = 10;


    public FansLayout(Context context) {
        super(context);
        margin=getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
    }

    /**
     * The HORIZONTAL and VERTICAL arguments are ignored.
     */
    public FansLayout(Context context, int HORIZONTAL, int VERTICAL){
        super(context);
        margin=getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
    }

    public FansLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin=getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        int childLeft = paddingLeft;
        // childTop never changes, so every child sits at the top padding.
        int childTop = paddingTop;

        //Width available for the children; children that do not fit are not laid out
        final int limit = r-l;
        int totalWidth = childLeft;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // For example, with width 300, no padding, margin 10 and children 100 wide, the first
            // goes at 0 (total 110), the second at 110 (total 220). The third would need 320 >
            // 300, so the loop stops. Right padding is not subtracted from the limit.
            if((totalWidth+childWidth) > limit) {
                break;
            }
            totalWidth += childWidth;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

            childLeft +=childWidth+margin;
            totalWidth +=margin;

        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

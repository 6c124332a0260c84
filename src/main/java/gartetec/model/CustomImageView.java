/*
 * Sizes an ImageView so that its drawable keeps its aspect ratio when the measure spec gives only
 * one of the two sides, working the other side out from the drawable's intrinsic size. If an
 * exception is thrown, it falls back to the usual ImageView measuring.
 */
package gartetec.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            Drawable d = getDrawable();

            // A view with no drawable takes up no space.
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {

                // The spec mode is ignored, so a non-zero AT_MOST or UNSPECIFIED size counts as
                // set.
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

                // if both are 0 just set and forget it
                if (measuredHeight == 0 && measuredWidth == 0) {
                    setMeasuredDimension(measuredWidth, measuredHeight);
                } else {

                    // if the height is not set
                    if (measuredHeight == 0) {
                        // For example, a width of 300 and a 600x400 drawable give 300 * 400 / 600
                        // = 200.
                        measuredHeight = measuredWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                        setMeasuredDimension(measuredWidth,measuredHeight);
                    } else if (measuredWidth == 0) {
                        // if the width is not set
                        measuredWidth = measuredHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                        setMeasuredDimension(measuredWidth, measuredHeight);
                    } else { // both are set
                        setMeasuredDimension(measuredWidth,measuredHeight);
                    }
                }
            }
        } catch (Exception e) {
            // This also catches the ArithmeticException thrown when the intrinsic side used as the
            // divisor is 0.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

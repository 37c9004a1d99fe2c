/*
 * Draws a bar comparing a current streak with a longest streak: setValues stores both counts and
 * their ratio, and onDraw fills the whole view in the longest colour, then overlays a left-aligned
 * rectangle in the current colour whose width is that ratio of the view width. Nothing beyond the
 * normal ImageView content is drawn until setValues has been called.
 */
package uk.zalvero.habits.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RelativeStreakView extends ImageView {

    float proportion;
    int currentStreak, longestStreak;
    boolean valuesSet = false;

    private int currentColor = Color.rgb(0x33, 0x4E, 0x00);
    private int longestColor = Color.argb(0xcc, 0x66, 0x99, 0x00);

    Paint currentPaint = new Paint();
    Paint longestPaint = new Paint();

    public RelativeStreakView(Context context) {
        super(context);
    }

    public RelativeStreakView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeStreakView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (valuesSet) {
            float floatHeight = getHeight();
            float floatWidth = getWidth();
            currentPaint.setColor(currentColor);
            longestPaint.setColor(longestColor);
            canvas.drawRect(0, 0, floatWidth, floatHeight, longestPaint);
            // Drawn after the longest rectangle so it covers that rectangle's left part.
            canvas.drawRect(0, 0, floatWidth * proportion, floatHeight, currentPaint);
        }
    }

    public boolean setValues(int longest, int current) {
        longestStreak = longest;
        currentStreak = current;
        // Zero longest, or current above longest, gives 0 instead of dividing by zero or
        // overrunning the width; longest 8 and current 2 give 0.25, a quarter-width bar.
        if (longestStreak > 0 && currentStreak <= longestStreak) {
            proportion = (float) currentStreak / longestStreak;
        } else {
            proportion = 0;
        }
        valuesSet = true;
        return true;
    }

    /**
     * Colours are only read in onDraw, so they show on the next redraw.
     */
    public boolean setColors(int onColor, int offColor) {
        currentColor = onColor;
        longestColor = offColor;
        return true;
    }

}

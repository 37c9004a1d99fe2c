/*
 * Checks the other version's notification and streak views under Robolectric. One test posts the
 * notification and follows its content intent to the habit list. The other draws each kind of
 * streak view through a canvas that records rectangles, then compares the current streak's
 * rectangle with the longest one.
 */
package uk.zalvero.habitspro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.zalvero.habits.HabitList;

/** The notification and streak views of the other version. */
@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {

    /**
     * The Robolectric application context, used both to post the notification and to construct
     * views.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationOpensHabitList() {
        NotificationFacade.showNotification(app);
        // This version posts its notification with id 0.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(HabitList.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The rectangles a 100 by 200 view draws: the longest streak, then the current one. */
    private static List<float[]> drawn(View view) {
        final List<float[]> rects = new ArrayList<>();
        // A fixed 100 by 200 layout makes the expected edges exact numbers.
        view.layout(0, 0, 100, 200);
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new float[] {left, top, right, bottom});
            }
        });
        // Each view must draw exactly two rectangles, so get(1) is always the current streak's.
        assertEquals(2, rects.size());
        return rects;
    }

    @Test
    public void streakViewsDrawCurrentAsShareOfLongest() {
        // Each case is {longest, current}. For 8 and 2 the share is 2 / 8 = 0.25; with a longest
        // of 0, or a current longer than the longest (2 and 3), the share drawn is 0.
        int[][] cases = {{8, 2}, {0, 2}, {2, 3}};
        float[] proportions = {0.25f, 0, 0};
        for (int i = 0; i < cases.length; i++) {
            uk.zalvero.habits.visuals.RelativeStreakView bar = new uk.zalvero.habits.visuals.RelativeStreakView(app);
            bar.setValues(cases[i][0], cases[i][1]);
            // The bar grows from the left, so its right edge is 100 × share: 25 for the first
            // case.
            assertEquals(100 * proportions[i], drawn(bar).get(1)[2], 0.001);

            RelativeStreakView column = new RelativeStreakView(app);
            column.setValues(cases[i][0], cases[i][1]);
            // The column grows up from the bottom, so its top edge is 200 × (1 − share): 150 for
            // the first case and 200 when the share is 0.
            assertEquals(200 * (1 - proportions[i]), drawn(column).get(1)[1], 0.001);
        }
    }
}

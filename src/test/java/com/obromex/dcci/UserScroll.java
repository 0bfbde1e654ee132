package com.obromex.dcci;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/** Scrolls a list as a finger does (so its scroll listener sees a touch scroll), one slow drag at a time. */
final class UserScroll {

    private UserScroll() {
    }

    /** Drags up until the last row is on screen. */
    static void toEnd(ListView list) {
        // At most 40 drags, so a list that never reaches its last row ends the loop instead of
        // spinning. Each drag moves half a list height, so no row is skipped.
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, -list.getHeight() / 2);
        }
    }

    /** A short pull back at the end of the list: the last row stays on screen. */
    static void nudge(ListView list) {
        drag(list, list.getHeight() / 4);
    }

    /** Lists are loaded under a progress dialog, one per request. */
    static long requests() {
        // distinct() counts a dialog that was shown again only once.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).distinct().count();
    }

    static void waitForAnswer() {
        // Needs a dialog shown earlier in the test, because the latest dialog is the one waited
        // on.
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void drag(ListView list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // This centres the drag on the list. For example, with a height of 800 and dy of -400, the
        // finger goes from 600 to 200.
        float y = list.getHeight() / 2f - dy / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, x, y + dy * step / 4f, 0));
        }
        // The finger rests at its last move position for most of a second before lifting, so the
        // drag ends with no fling speed.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppRun.idle();
    }
}

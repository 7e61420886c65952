/*
 * Shows the floating button through FloatingManager's single instance with the items the server
 * returns for a new account, then plays touches and checks window layout params, the item window
 * and the clicked items. A tap on the logo detaches the button, waits for the red-dot answer
 * stored under needRedDot, and opens FloatingWindow with one view per item. Clicking an item
 * reports its bean to the callback, closes the window and brings the button back once the looper
 * idles. Idling 400 ms lets the button settle half hidden.
 */
package com.meldaro.twplatform.floating;

import static com.meldaro.twplatform.floating.PlatformFloatingSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meldaro.twplatform.entrance.PlatformEntity;
import com.meldaro.twplatform.manager.bean.FloatingButtons;
import com.meldaro.twplatform.util.SPUtil;
import com.meldaro.twplatform.util.ScreenUtil;
import com.mover.twswy.standin.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The floating button's jobs, driven through FloatingManager as EfunSDK.efunShowPlatform and
 * efunDestoryPlatform call it, with the items the platform server stand-in lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingJobsTest {

    private Activity activity;
    private ArrayList<FloatingButtons.ButtonsBean> items;
    /**
     * Each bean the window reports, in click order; the callback appends to it.
     */
    private final List<FloatingButtons.ButtonsBean> clicked = new ArrayList<>();
    private final FloatingManager.FloatingManagerCallback callback = clicked::add;

    @Before
    public void setUp() {
        // Must run before login registers an account and serverButtons reads the item list.
        AccountServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FloatingManager is one per process: drop a button an earlier test left.
        FloatingManager.getInstance().hideFloatingButton();
    }

    /**
     * Stores the server's items in the items field so indexOf can search them, shows the button,
     * and idles so it has settled before returning.
     */
    private FloatingButton showWithServerItems() throws Exception {
        PlatformEntity entity = login(activity);
        items = serverButtons(activity, entity);
        FloatingManager.getInstance().showFloatingButton(activity, items, entity, callback);
        idle(400);
        return floatingButton();
    }

    /**
     * Gives the index of the first item of this type in the server's list, and fails the test when
     * the server lists none.
     */
    private int indexOf(String type) {
        for (int i = 0; i < items.size(); i++) {
            if (type.equals(items.get(i).getType())) {
                return i;
            }
        }
        throw new AssertionError("server lists no " + type);
    }

    @Test
    public void buttonShowsAtLeftEdgeHalfHeightThenHalfHides() throws Exception {
        PlatformEntity entity = login(activity);
        FloatingManager.getInstance().showFloatingButton(activity, serverButtons(activity, entity), entity, callback);
        FloatingButton button = floatingButton();
        // Straight after show, before any idling, the button sits at x 0 and half the screen
        // height.
        assertEquals(0, params(button).x);
        assertEquals(ScreenUtil.getScreenHeight(activity) / 2, params(button).y);

        idle(400);
        // After 400 ms it is 70 percent of the floating diameter and pushed left by half its
        // width. For example, a diameter of 100 gives width 70 and x -35.
        int size = (int) (ScreenUtil.getFloatingDiameter(activity) * 0.7);
        assertTrue(button.isAttachedToWindow());
        assertEquals(-size / 2, params(button).x);
        assertEquals(size, params(button).width);
    }

    @Test
    public void tapAsksRedDotAndOpensWindowWithServerItems() throws Exception {
        FloatingButton button = showWithServerItems();

        // tap waits until the red-dot answer is stored, so needRedDot can be checked right away.
        tap(logo(button));

        assertFalse(button.isAttachedToWindow());
        assertNotNull(FloatingWindow.getFloatingWindow());
        assertEquals(items.size(), itemCount());
        assertTrue(SPUtil.getBoolean(activity, "needRedDot"));
        assertEquals(View.VISIBLE, FloatingWindow.getFloatingWindow().findViewWithTag("giftRedDot").getVisibility());

        // The click hands the bean at that index to the callback and closes the window at once,
        // but the button returns only after the looper runs.
        item(1).performClick();
        assertEquals(Arrays.asList(items.get(1)), clicked);
        assertNull(FloatingWindow.getFloatingWindow());
        idle(0);
        assertTrue(button.isAttachedToWindow());
    }

    @Test
    public void giftDotShowsAndClears() throws Exception {
        FloatingButton button = showWithServerItems();
        tap(logo(button));
        assertEquals(View.VISIBLE, button.getRedDot().getVisibility());

        // Clicking the gift item hides the button's dot and sets the stored flag to false.
        item(indexOf("gift")).performClick();

        assertEquals("gift", clicked.get(0).getType());
        assertEquals(View.GONE, button.getRedDot().getVisibility());
        assertFalse(SPUtil.getBoolean(activity, "needRedDot"));
    }

    @Test
    public void fhideHidesFullyOrHalfAsFullHiddenSays() throws Exception {
        FloatingButton button = showWithServerItems();
        tap(logo(button));
        // The server's fhide item leaves the button half hidden, as the x after 400 ms shows; a
        // bean with fullHidden "1" below detaches it instead.
        item(indexOf("fhide")).performClick();
        idle(400);
        int size = (int) (ScreenUtil.getFloatingDiameter(activity) * 0.7);
        assertTrue(button.isAttachedToWindow());
        assertEquals(-size / 2, params(button).x);

        FloatingManager.getInstance().hideFloatingButton();
        FloatingManager.getInstance().showFloatingButton(activity,
                new ArrayList<>(Arrays.asList(bean("fhide", "1"))), login(activity), callback);
        idle(400);
        tap(logo(floatingButton()));
        item(0).performClick();
        idle(400);
        assertFalse(floatingButton().isAttachedToWindow());
    }

    @Test
    public void dragMovesButtonAndPositionIsKept() throws Exception {
        FloatingButton button = showWithServerItems();
        // The full diameter is used because, after the drag, the button rests flush at the right
        // edge at full size.
        int size = ScreenUtil.getFloatingDiameter(activity);
        int y = params(button).y;

        // Moved 200 px right, the button ends at screen width minus diameter rather than 200 px
        // over, while y moves by exactly 60.
        drag(logo(button), 200, 60);

        int rightX = ScreenUtil.getScreenWidth(activity) - size;
        assertEquals(rightX, params(button).x);
        assertEquals(y + 60, params(button).y);

        tap(logo(button));
        // The window's own logo closes it like an item.
        FloatingWindow.getFloatingWindow().getChildAt(1).performClick();
        idle(0);
        // The window's logo reports a bean of type logo to the callback.
        assertEquals("logo", clicked.get(0).getType());
        assertTrue(button.isAttachedToWindow());
        // Back on screen after the window closes, the button keeps the dragged position rather
        // than its start.
        assertEquals(rightX, params(button).x);
        assertEquals(y + 60, params(button).y);
    }

    @Test
    public void hideRemovesButtonAndNextShowBuildsItAnew() throws Exception {
        FloatingButton first = showWithServerItems();
        // Drag and tap leave the button moved and its window open, so hide has to remove both.
        drag(logo(first), 200, 0);
        tap(logo(first));

        FloatingManager.getInstance().hideFloatingButton();
        assertFalse(first.isAttachedToWindow());
        assertNull(FloatingWindow.getFloatingWindow());

        FloatingButton second = showWithServerItems();
        assertNotSame(first, second);
        assertTrue(second.isAttachedToWindow());
        // A new button starts again at half screen height with x at or left of zero; the dragged
        // position is not carried over.
        assertEquals(ScreenUtil.getScreenHeight(activity) / 2, params(second).y);
        assertTrue(params(second).x <= 0);
    }

    @Test
    public void redDotAnswerAfterHideIsOnlyStored() throws Exception {
        View logo = logo(showWithServerItems());
        SharedPreferences sp = activity.getSharedPreferences("m_twpf_floating", Context.MODE_PRIVATE);
        // Removing the request time first lets await tell when this tap's answer has been stored.
        sp.edit().remove("lastRequestGiftTime").commit();
        long t = SystemClock.uptimeMillis();
        // The touch is sent by hand instead of through tap, so hide runs before the answer
        // arrives.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        FloatingManager.getInstance().hideFloatingButton();
        await(() -> sp.contains("lastRequestGiftTime"));
        // The answer is still saved to needRedDot although the button it would mark is gone.
        assertTrue(SPUtil.getBoolean(activity, "needRedDot"));
    }

    @Test
    public void secondWindowShowRemovesTheFirst() {
        ArrayList<FloatingButtons.ButtonsBean> beans = new ArrayList<>(Arrays.asList(bean("cs", null)));
        // Two shows with no hide between; the later one must take the first window off screen, so
        // a single hide leaves neither attached.
        FloatingWindow.show(activity, 0, 0, beans, (v, b) -> { });
        FloatingWindow first = FloatingWindow.getFloatingWindow();
        FloatingWindow.show(activity, 0, 0, beans, (v, b) -> { });
        idle(0);
        FloatingWindow.hide();
        assertFalse(first.isAttachedToWindow());
    }
}

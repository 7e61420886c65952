/*
 * Shows the floating button with hand-built or server-listed beans and checks the rules behind its
 * jobs. Only E1000 answers change needRedDot. fhide half-hides or detaches the button depending on
 * fullHidden. A fully hidden button is reused at its saved position. An empty list or a null
 * callback shows nothing.
 */
package com.meldaro.twplatform.floating;

import static com.meldaro.twplatform.floating.PlatformFloatingSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/**
 * The rules the floating button's jobs rest on: red-dot answers, hide modes, the saved position.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingRulesTest {

    private Activity activity;
    private final ArrayList<FloatingButtons.ButtonsBean> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        AccountServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FloatingManager is one per process: drop a button an earlier test left.
        FloatingManager.getInstance().hideFloatingButton();
    }

    /**
     * Shows the given beans with a callback that records clicks, idles 400 ms, and returns the
     * button now attached.
     */
    private FloatingButton show(PlatformEntity entity, FloatingButtons.ButtonsBean... beans) throws Exception {
        FloatingManager.getInstance().showFloatingButton(activity, new ArrayList<>(Arrays.asList(beans)),
                entity, clicked::add);
        idle(400);
        return floatingButton();
    }

    private View windowDot() {
        return FloatingWindow.getFloatingWindow().findViewWithTag("giftRedDot");
    }

    /**
     * Child 1 of the window is its own logo, whose click closes the window; idling brings the
     * button back.
     */
    private void closeWindow() {
        FloatingWindow.getFloatingWindow().getChildAt(1).performClick();
        idle(0);
    }

    @Test
    public void redDotFollowsOnlyE1000Answers() throws Exception {
        // The server shows the dot until the gift page has been opened.
        PlatformEntity entity = login(activity);
        ArrayList<FloatingButtons.ButtonsBean> items = serverButtons(activity, entity);
        FloatingButton button = show(entity, items.toArray(new FloatingButtons.ButtonsBean[0]));
        tap(logo(button));
        assertTrue(SPUtil.getBoolean(activity, "needRedDot"));
        closeWindow();
        for (FloatingButtons.ButtonsBean item : items) {
            if ("gift".equals(item.getType())) {
                // Posting an empty body to the gift item's URL counts as opening the gift page,
                // after which the server's answer clears the dot.
                post(item.getUrl(), "");
            }
        }
        tap(logo(button));
        assertFalse(SPUtil.getBoolean(activity, "needRedDot"));
        assertEquals(View.GONE, windowDot().getVisibility());
        assertEquals(View.GONE, button.getRedDot().getVisibility());
        closeWindow();
        FloatingManager.getInstance().hideFloatingButton();

        // A wrong sign gets another code: the stored flag and the dot stay, and only the request
        // time is saved (tap waits for it).
        SPUtil.saveBoolean(activity, "needRedDot", true);
        // Same user and timestamp but sign "0", so the server answers with a code other than
        // E1000.
        button = show(new PlatformEntity(entity.getUid(), "s1", entity.getTimestamp(), "0"), bean("gift", null));
        tap(logo(button));
        assertTrue(SPUtil.getBoolean(activity, "needRedDot"));
        assertEquals(View.VISIBLE, windowDot().getVisibility());
    }

    @Test
    public void fhideWithoutFullHiddenOneHalfHidesAtTheRightEdge() throws Exception {
        // An fhide bean with no fullHidden half-hides the button instead of detaching it.
        FloatingButton button = show(login(activity), bean("fhide", null));
        drag(logo(button), 200, 0);
        tap(logo(button));
        item(0).performClick();
        idle(400);

        int size = (int) (ScreenUtil.getFloatingDiameter(activity) * 0.7);
        assertEquals("fhide", clicked.get(0).getType());
        assertTrue(button.isAttachedToWindow());
        // Dragged to the right, it half-hides there: x is screen width minus half the shrunken
        // size. For example, width 1080 and size 70 give 1045.
        assertEquals(ScreenUtil.getScreenWidth(activity) - size / 2, params(button).x);
    }

    @Test
    public void showAfterFullHideReusesButtonAtSavedPositionWithFirstItems() throws Exception {
        // fullHidden "1" detaches the button entirely when the fhide item is clicked.
        FloatingButton button = show(login(activity), bean("fhide", "1"), bean("cs", null));
        drag(logo(button), 0, 80);
        int y = params(button).y;
        tap(logo(button));
        item(0).performClick();
        assertFalse(button.isAttachedToWindow());

        // Shown again with other beans, the manager reuses the same button at x 0 and the dragged
        // y, and the window still lists the first two items.
        FloatingButton again = show(login(activity), bean("person", null));
        assertSame(button, again);
        assertTrue(again.isAttachedToWindow());
        assertEquals(0, params(again).x);
        assertEquals(y, params(again).y);
        tap(logo(again));
        assertEquals(2, itemCount());
    }

    @Test
    public void showWithoutItemsOrCallbackShowsNothing() throws Exception {
        // An empty item list, then a null callback: neither call attaches a button.
        FloatingManager.getInstance().showFloatingButton(activity, new ArrayList<>(), login(activity), clicked::add);
        FloatingManager.getInstance().showFloatingButton(activity,
                new ArrayList<>(Arrays.asList(bean("cs", null))), login(activity), null);
        assertNull(floatingButton());
    }
}

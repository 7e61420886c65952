/*
 * Keeps a draggable logo as a sub-panel window over the activity, sized by ScreenUtil's floating
 * diameter. Construction adds it to the window manager, snaps it to the nearer side edge, and 300
 * ms later shrinks it into a half-hidden state at that edge. A touch restores full size, a drag
 * moves the window, and a release snaps it back to an edge; a short tap is reported to the click
 * listener and then removes the button. mWindowParams and mVisibleFrame are shared by every
 * positioning method, and each edit is pushed with updateViewLayout. On rotation, and on screens
 * with a detected cutout, onConfigurationChanged and onDraw recompute the frame and reposition the
 * button.
 */
package com.meldaro.twplatform.floating;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnora.core.tools.EfunResourceUtil;
import com.meldaro.twplatform.R;
import com.meldaro.twplatform.util.GlideUtil;
import com.meldaro.twplatform.util.LogUtil;
import com.meldaro.twplatform.util.ScreenUtil;

public class FloatingButton extends RelativeLayout {

    private static final String LOG_TAG = "FloatingButton";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private ImageView mLogo;
    private ImageView mRedDot;
    /**
     * Visible display frame of the decor view, slid left by updateVisibleFrameRect when needed;
     * its left and right bound every horizontal snap position.
     */
    private final Rect mVisibleFrame = new Rect();
    /**
     * Pixel metrics refreshed by getScreenSize; mButtonSize is both the window's width and height
     * and the full logo size.
     */
    private int mScreenWidth, mScreenHeight, mStatusHeight, mButtonSize;
    private FloatingClickListener mFloatingClickListener;
    private Activity mActivity;
    /**
     * Rotation at init or at the last change seen in onDraw; onDraw compares against it to choose
     * between re-snapping and cutout avoidance.
     */
    private int mRotation;
    /**
     * True when the button sits on the right edge, so the dot goes on the inner, left side.
     */
    private boolean mRedDotShowLeft = false;
    /**
     * cutout配置
     */
    private boolean isDisplayCutout = false;

    public FloatingButton(Activity activity, int initX, int initY) {
        super(activity);
        this.mActivity = activity;
        initView(initX, initY);
    }

    /**
     * Order matters: the frame and sizes must be read before DisplayCutoutHelper.init gets the
     * frame and before getWindowParams uses mButtonSize.
     */
    private void initView(int positionX, int positionY) {
        setBackgroundColor(Color.TRANSPARENT);
        mWindowManager = mActivity.getWindowManager();
        updateVisibleFrameRect();
        getScreenSize();
        isDisplayCutout = DisplayCutoutHelper.init(mActivity,mVisibleFrame);
        mRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        mWindowParams = getWindowParams(positionX, positionY);
        mWindowManager.addView(FloatingButton.this, mWindowParams);
        mLogo = new ImageView(mActivity);
        addView(mLogo, new LayoutParams(mButtonSize, mButtonSize));

        mRedDot = new ImageView(mActivity);
        mRedDot.setBackgroundResource(R.drawable.m_twpf_float_red_dot);
        // The dot starts at 8dp and hidden; the first updateRedDotPosition call replaces these
        // params with 10dp ones.
        LayoutParams lp = new LayoutParams(ScreenUtil.dp2px(mActivity, 8), ScreenUtil.dp2px(mActivity, 8));
        lp.addRule(ALIGN_PARENT_RIGHT);
        mRedDot.setVisibility(GONE);
        addView(mRedDot, lp);

        GlideUtil.loadDrawableByName(mActivity, "m_twpf_float_logo", mLogo);
        mLogo.setOnTouchListener(new FloatingTouchListener());

        move2Edge();

        // Fires once after 300 ms; ticks do nothing, and only onFinish matters.
        new CountDownTimer(300, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                halfHide();
            }
        }.start();

    }

    /**
     * Snaps x to the side the current x lies on and clamps y between the status bar and the
     * bottom. Example: width 1080, x 600 → x = frame.right - size, dot on left; height 1920, size
     * 150, y 1900 → y 1770.
     */
    private void move2Edge() {
        // move to the edge
        if (mWindowParams.x > mScreenWidth / 2) {
            mWindowParams.x = mVisibleFrame.right - mButtonSize;
            mRedDotShowLeft = true;
        } else {
            mWindowParams.x = mVisibleFrame.left;
            mRedDotShowLeft = false;
        }

        if (mWindowParams.y < mStatusHeight) {
            mWindowParams.y = mStatusHeight;
        } else if (mWindowParams.y > mScreenHeight - mButtonSize) {
            mWindowParams.y = mScreenHeight - mButtonSize;
        }
        updateRedDotPosition();
        // update the view layout
        mWindowManager.updateViewLayout(FloatingButton.this, mWindowParams);

        //display and layout the button
        GlideUtil.loadDrawableByName(mActivity, "m_twpf_float_logo", mLogo);
        // Also restores full logo size, undoing any shrink from halfHide.
        mLogo.setLayoutParams(new LayoutParams(mButtonSize, mButtonSize));
    }

    /**
     * Shrinks the logo to 70% and moves the window so half the shrunk logo lies past the edge.
     * Example with size 150: shrunk 105, half 52; left x 0 → -52; right x = x + 150 - 52.
     */
    public void halfHide() {
        final String drawable;
        int x;
        final int size = (int) (mButtonSize * 0.7);
        String anim;
        if (mWindowParams.x < mScreenWidth / 2) { //left
            anim = "m_twpf_float_hide_left";
            drawable = "m_twpf_float_hide_left";
            x = mWindowParams.x - size / 2;
            mWindowParams.width = (int) (mWindowParams.width * 0.7);
            mRedDotShowLeft = false;
        } else { //right
            anim = "m_twpf_float_hide_right";
            drawable = "m_twpf_float_hide_right";
            x = mWindowParams.x + mButtonSize - size / 2;
            mRedDotShowLeft = true;
        }
        // Final copy so the animation listener can capture it.
        final int finalX = x;

        Animation animation = AnimationUtils.loadAnimation(mActivity,
                EfunResourceUtil.findAnimIdByName(mActivity, anim));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Alpha on the 0–255 scale, about 70% opaque.
                mLogo.setAlpha(178);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drawable, size and position change only when the animation ends, so the window
                // stays at its old x while it runs.
                GlideUtil.loadDrawableByName(mActivity, drawable, mLogo);
                mLogo.setLayoutParams(new LayoutParams(size, size));
                mWindowParams.x = finalX;
                updateRedDotPosition();
                mWindowManager.updateViewLayout(FloatingButton.this, mWindowParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The view returns untransformed after the animation; the new drawable and position carry
        // the final look.
        animation.setFillAfter(false);
        mLogo.startAnimation(animation);
    }

    /**
     * Any exception, such as removing a view that is not attached, is caught and printed, so
     * repeated calls do not crash.
     */
    public void hide() {
        try {
            mWindowManager.removeViewImmediate(FloatingButton.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds params at full size and adds the view again; it must be detached first, e.g. by
     * hide. No edge snap is done here.
     */
    public void show(int positionX, int positionY) {
        mWindowParams = getWindowParams(positionX, positionY);
        mWindowManager.addView(FloatingButton.this, mWindowParams);
    }

    /**
     * Offsets are relative to the current position. Half the button may pass the frame's sides,
     * the status bar line or the screen bottom. Example: half 75, frame.left 0, newX -100 → x -75.
     */
    private void updateFloatingLayout(int xOffset, int yOffset) {
        if (mWindowParams == null) {
            mWindowParams = getWindowParams(xOffset, yOffset);
        }
        int newX = mWindowParams.x + xOffset;
        int newY = mWindowParams.y + yOffset;

        int halfButtonSize = mButtonSize / 2;
        if (newX < mVisibleFrame.left - halfButtonSize) {
            mWindowParams.x = mVisibleFrame.left - halfButtonSize;
        } else if (newX > mVisibleFrame.right - halfButtonSize) {
            mWindowParams.x = mVisibleFrame.right - halfButtonSize;
        } else {
            mWindowParams.x = newX;
        }
        if (newY < mStatusHeight - halfButtonSize) {
            mWindowParams.y = mStatusHeight - halfButtonSize;
        } else if (newY > mScreenHeight - halfButtonSize) {
            mWindowParams.y = mScreenHeight - halfButtonSize;
        } else {
            mWindowParams.y = newY;
        }
        mWindowManager.updateViewLayout(this, mWindowParams);
    }

    private void getScreenSize() {
        mScreenWidth = ScreenUtil.getScreenWidth(mActivity);
        mScreenHeight = ScreenUtil.getScreenHeight(mActivity);
        mStatusHeight = ScreenUtil.getStatusHeight(mActivity);
        mButtonSize = ScreenUtil.getFloatingDiameter(mActivity);
    }

    /**
     * If the visible frame reaches further right than the decor's local visible rect by shift, and
     * left is at least shift, both sides slide left by shift. Example: frame 120..2340, local
     * right 2220 → shift 120 → frame 0..2220.
     */
    private void updateVisibleFrameRect() {
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mVisibleFrame);
        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getLocalVisibleRect(rect);
        int shift = mVisibleFrame.right - rect.right;

        LogUtil.d(LOG_TAG, "shift : " + shift);
        if (shift > 0 && mVisibleFrame.left >= shift) {
            mVisibleFrame.right -= shift;
            mVisibleFrame.left -= shift;
        }
        LogUtil.i("DisplayCutout","mVisibleFrame:"+mVisibleFrame);
    }

    /**
     * LEFT|TOP gravity makes x and y offsets from the top-left. The sub-panel type ties the window
     * to the activity window. Not focusable keeps key input with the activity, not touch modal
     * lets outside touches pass through, and no-limits lets negative half-hidden x values leave
     * the screen.
     */
    private WindowManager.LayoutParams getWindowParams(int x, int y) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.x = x;
        wmParams.y = y;
        wmParams.height = wmParams.width = mButtonSize;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        return wmParams;
    }

    public void setFloatingClickListener(FloatingClickListener floatingClickListener) {
        this.mFloatingClickListener = floatingClickListener;
    }

    /**
     * Receives the logo and the window position after the release snap.
     */
    interface FloatingClickListener {
        void onClick(View view, int x, int y);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i(LOG_TAG, "onConfigurationChanged");
        // Ratio and edge are read before the frame and sizes are refreshed, because they depend on
        // the old values. Example: y 960 of height 1920 gives 0.5, which becomes y 540 on a 1080
        // height.
        double ratio = (double) mWindowParams.y / mScreenHeight;

        // remember which edge (or half-hidden edge) the button was attached to
        int previousEdge;
        // Exact match with halfHide's results: a left half-hide gives frame.left -
        // (int)(size*0.7)/2, and a right one from frame.right - size gives frame.right -
        // (int)(size*0.7)/2.
        if (mWindowParams.x == mVisibleFrame.left - (int) (mButtonSize * 0.7) / 2) {
            previousEdge = -1;
        } else if (mWindowParams.x == mVisibleFrame.right - (int) (mButtonSize * 0.7) / 2) {
            previousEdge = 1;
        } else if (mWindowParams.x > mScreenWidth / 2) {
            previousEdge = 2;
        } else {
            previousEdge = 0;
        }
        updateVisibleFrameRect();
        getScreenSize();
        // Edge 0 ends at x 0, not at frame.left.
        mWindowParams.x = 0;
        if (previousEdge == -1) {
            mWindowParams.x = mVisibleFrame.left - (int) (mButtonSize * 0.7) / 2;
        } else if (previousEdge == 1) {
            mWindowParams.x = mVisibleFrame.right - (int) (mButtonSize * 0.7) / 2;
        } else if (previousEdge == 2) {
            mWindowParams.x = mVisibleFrame.right - mButtonSize;
        }

        mWindowParams.y = (int) (mScreenHeight * ratio);
        mWindowManager.updateViewLayout(FloatingButton.this, mWindowParams);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isDisplayCutout){
            return;
        }

        if(mRotation != Surface.ROTATION_90 && mRotation != Surface.ROTATION_270){
            return;
        }

        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        if(rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270){
            return;
        }

        if(rotation != mRotation){
            mRotation = rotation;
            move2Edge();
        }else{
            moveOutCutoutRect();
        }
    }

    private void moveOutCutoutRect(){
        if(!isDisplayCutout){
            return;
        }

        if(mLogo == null){
            return;
        }

        // Builds the logo's on-screen square from this view's screen location and the logo width.
        int imageWidth = mLogo.getWidth();
        int imageHeight = mLogo.getWidth();

        if(imageWidth <= 0 || imageHeight <= 0){
            return;
        }

        Rect imageRect = new Rect();
        int[] locationArr = new int[2];
        //组件在屏幕上的绝对坐标
        getLocationOnScreen(locationArr);
        imageRect.left = locationArr[0];
        imageRect.right = imageRect.left + imageWidth;
        imageRect.top = locationArr[1];
        imageRect.bottom = imageRect.top + imageHeight;

        // A null or shorter result means there is nothing to move.
        int[] offset = DisplayCutoutHelper.outCutoutRect(mActivity,imageRect);
        if(offset == null || offset.length < 2){
            return;
        }

        // The new window position is the current screen location plus the offset from the helper.
        mWindowParams.x = imageRect.left + offset[0];
        mWindowParams.y = imageRect.top + offset[1];

        // update the view layout
        mWindowManager.updateViewLayout(FloatingButton.this, mWindowParams);
    }

    /**
     * The view moves with its window, so x - baseX is the finger's distance from the grab point,
     * which is the offset still to apply.
     */
    class FloatingTouchListener implements OnTouchListener {
        float baseX = 0;
        float baseY = 0;
        long startTime;
        int counter;

        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    baseX = x;
                    baseY = y;
                    startTime = event.getEventTime();
                    counter = 0;
                    GlideUtil.loadDrawableByName(mActivity, "m_twpf_float_logo", mLogo);
                    mLogo.setLayoutParams(new LayoutParams(mButtonSize, mButtonSize));
                    mWindowParams.width = mButtonSize;
                    mWindowManager.updateViewLayout(FloatingButton.this, mWindowParams);
                    break;
                case MotionEvent.ACTION_MOVE:
                    counter++;
                    // Applies only every third move (1st, 4th, 7th…) to limit window updates.
                    if (counter % 3 == 1) {
                        updateFloatingLayout((int) (x - baseX), (int) (y - baseY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    updateFloatingLayout((int) (x - baseX), (int) (y - baseY));
                    move2Edge();
                    // A tap is under 200 ms with under 10 px of motion on each axis. move2Edge has
                    // already run, so the reported x and y are snapped; the button hides only if a
                    // listener is set.
                    if (Math.abs(event.getEventTime() - startTime) < 200
                            && Math.abs(x - baseX) < 10
                            && Math.abs(y - baseY) < 10) {
                        if (mFloatingClickListener != null) {
                            mFloatingClickListener.onClick(mLogo, mWindowParams.x, mWindowParams.y);
                            hide();
                        }
                    }
                    break;
            }
            // Consumes every event so the logo receives the whole gesture.
            return true;
        }
    }

    public ImageView getRedDot() {
        return mRedDot;
    }

    /**
     * Replaces the dot params with a 10dp square aligned to the side that mRedDotShowLeft selects.
     */
    private void updateRedDotPosition() {
        LayoutParams lp = new LayoutParams(ScreenUtil.dp2px(mActivity, 10), ScreenUtil.dp2px(mActivity, 10));
        lp.addRule(mRedDotShowLeft ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        mRedDot.setLayoutParams(lp);
    }
}

package com.talnora.tc.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.talnora.tc.util.ResourceUtil;

/**
 * Button that asks for a verification code ("Get code" unless the layout names it). For
 * COUNT_DOWN ms after the time given to setClickedTime it is disabled and shows the seconds left,
 * then it shows its own text again.
 */
public class VerificationCodeButton extends Button {

    public static final long COUNT_DOWN = 60 * 1000;

    private CharSequence mText;
    private CountDownTimer mTimer;

    public VerificationCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        if (TextUtils.isEmpty(getText())) {
            setText(ResourceUtil.getString(context, "e_twui4_widget_get_code"));
        }
        mText = getText();
    }

    /**
     * @param time when the code was last asked for (System.currentTimeMillis()); 0 means never
     */
    public void setClickedTime(long time) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        long left = COUNT_DOWN - (System.currentTimeMillis() - time);
        if (left <= 0 || left > COUNT_DOWN) {
            showText();
            return;
        }
        setEnabled(false);
        showSeconds(left);
        mTimer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mTimer = null;
                showText();
            }
        };
        mTimer.start();
    }

    private void showSeconds(long millis) {
        // Rounded up, so the last second shows 1 rather than 0.
        long seconds = (millis + 999) / 1000;
        setText(String.format(ResourceUtil.getString(getContext(), "e_twui4_widget_count_down"), String.valueOf(seconds)));
    }

    private void showText() {
        setText(mText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}

/*
 * Shows a countdown page that hands off to the presenter's login after five seconds, or at once
 * when the login button is tapped. initViews fills the page from DataHelper: the saved icon, an
 * account row chosen by the stored login type, and a second button that opens either password
 * change or account binding. initListener then starts the timer whose finish calls the presenter's
 * login. The presenter answers through the AutoLoginContract.View methods, which finish the
 * activity on success, pop this page on failure, or first show a notice, warning or VIP dialog.
 * initViews must run before initListener, since the timer and click listener use the button that
 * initViews looks up.
 */
package com.talnora.tc.modules.autologin;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.change.ChangeFragment;
import com.talnora.tc.modules.third.ThirdFragment;
import com.talnora.tc.modules.vip.VipDialog;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;
import com.talnora.tc.widget.MessageDialog;
import com.talnora.tc.widget.RoundImageView;

public class AutoLoginFragment extends BaseFragment implements AutoLoginContract.View {

	/**
	 * Created and started in initListener; the login button and onDestroy cancel it, so onFinish,
	 * which triggers login, does not fire again later.
	 */
	private CountDownTimer timer;
	private Button instantly;
	/**
	 * Attached in initViews and detached in onDestroy; the presenter reports results through the
	 * AutoLoginContract.View methods below.
	 */
	private AutoLoginPresenter mAutoLoginPresenter = new AutoLoginPresenter();
	/**
	 * True between onSaveInstanceState and the next onResume; loginFail checks it because
	 * FragmentManager rejects popBackStack once state has been saved.
	 */
	private boolean mStateSaved;

	@Override
	protected int getLayoutId() {
		return R.layout.e_twui4_fragment_auto_login;
	}

	@Override
	protected void initViews() {
		mAutoLoginPresenter.attachView(this);
		TrackUtil.eventLog(getContext(), "autoLoginPage");
        String autoLoginIcon = DataHelper.getAutoLoginIcon(getContext());

		// With no stored icon URL the layout's own image stays; otherwise Glide shows the default
		// user icon until the URL loads.
		if (!TextUtils.isEmpty(autoLoginIcon)) {
			RoundImageView imageView = mLayout.findViewById(R.id.auto_icon);
			Glide.with(getContext()).load(autoLoginIcon).placeholder(R.drawable.e_twui4_default_user_icon).into(imageView);
		}
		instantly = mLayout.findViewById(R.id.auto_instantly);
		// The stroke is transparent here, and both states share it, so pressing changes only the
		// fill.
		instantly.setBackgroundDrawable(createStateListDrawable(Color.parseColor("#56a7ed"), Color.parseColor("#3991de"), Color.TRANSPARENT));
		Button buttonLeft = mLayout.findViewById(R.id.auto_left);
		buttonLeft.setAllCaps(false);
		buttonLeft.setBackgroundDrawable(createStateListDrawable(Color.WHITE, Color.parseColor("#C5FDF8"), Color.parseColor("#01d1c1")));
		buttonLeft.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_switch"));
		buttonLeft.setTextColor(Color.parseColor("#01d1c1"));
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackUtil.eventLog(getContext(), "autoPageChange");
				getFragmentManager().popBackStack();
			}
		});
		Button buttonRight = mLayout.findViewById(R.id.auto_right);
		buttonRight.setAllCaps(false);
		buttonRight.setBackgroundDrawable(createStateListDrawable(Color.WHITE, Color.parseColor("#D2EAFF"), Color.parseColor("#32B4FF")));
		buttonRight.setTextColor(Color.parseColor("#32B4FF"));
        final String autoLoginType = DataHelper.getAutoLoginType(getContext());
		// Default right button: an "efun" account gets password change and every other type gets
		// account binding; the "eapp" branch below replaces this text and listener.
		if ("efun".equals(autoLoginType)) {
			buttonRight.setText(ResourceUtil.getString(getContext(), "e_twui4_change_password"));
			buttonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackUtil.eventLog(getContext(), "autoPagePwdEdit");
					// The pop is queued before replaceFragment, so this auto-login entry leaves
					// the back stack before the change-password page opens.
					getFragmentManager().popBackStack();
					replaceFragment(new ChangeFragment());
				}
			});
		} else {
			buttonRight.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_bind"));
			buttonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackUtil.eventLog(getContext(), "autoPageBind");
					getFragmentManager().popBackStack();
					replaceFragment(new ThirdFragment());
				}
			});
		}
		LinearLayout userNameLayout = mLayout.findViewById(R.id.auto_user_name);
        // Only these six types add an account row; any other stored type leaves the row empty and
        // also skips localization, which setAccountName calls.
        if ("efun".equals(autoLoginType)) {
			// Icon id 0 makes setAccountName show the name without an icon.
			setAccountName(userNameLayout, 0, DataHelper.getLastAccount(getContext()));
		} else if ("fb".equals(autoLoginType)) {
			setAccountName(userNameLayout, R.drawable.e_twui4_home_fb_btn, DataHelper.getFacebookAccountName(getContext()));
        } else if ("google".equals(autoLoginType)) {
			setAccountName(userNameLayout, R.drawable.e_twui4_home_google_btn, DataHelper.getGoogleAccountName(getContext()));
        } else if ("baha".equals(autoLoginType)) {
			setAccountName(userNameLayout, R.drawable.e_twui4_home_baha_btn, ResourceUtil.getString(getContext(), "e_twui4_auto_baha"));
        } else if ("mac".equals(autoLoginType)) {
			// If getDrawableId returns 0, setAccountName draws no icon for this row.
			setAccountName(userNameLayout, ResourceUtil.getDrawableId(getContext(), "e_twui4_home_mac_btn"), ResourceUtil.getString(getContext(), "e_twui4_auto_mac"));
        } else if ("eapp".equals(autoLoginType)) {
			// An "eapp" login wraps an inner login type, which decides the right button and the
			// icon and overrides the defaults set above.
			final String eappAccountName = DataHelper.getEappAccountName(getContext());
            final String eappLoginType = DataHelper.getEappLoginType(getContext());
            if ("efun".equals(eappLoginType)) {
				buttonRight.setText(ResourceUtil.getString(getContext(), "e_twui4_change_password"));
				buttonRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TrackUtil.eventLog(getContext(), "autoPagePwdEdit");
						// The eapp account name is saved as the current account, with an empty
						// second argument and false, before the change-password page opens.
						DataHelper.saveAccountInfo(getContext(), eappAccountName, "", false);
						getFragmentManager().popBackStack();
						replaceFragment(new ChangeFragment());
					}
				});
			} else {
				buttonRight.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_bind"));
				buttonRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TrackUtil.eventLog(getContext(), "autoPageBind");
						// Stores the inner login type before ThirdFragment opens.
						DataHelper.saveThirdLoginType(getContext(), eappLoginType);
						getFragmentManager().popBackStack();
						replaceFragment(new ThirdFragment());
					}
				});
			}
            // Unlike the top-level "efun" case, the inner "efun" type gets an icon; an unknown
            // inner type adds no row.
            if ("efun".equals(eappLoginType)) {
				setAccountName(userNameLayout, R.drawable.e_twui4_home_efun_btn, eappAccountName);
            } else if ("fb".equals(eappLoginType)) {
				setAccountName(userNameLayout, R.drawable.e_twui4_home_fb_btn, ResourceUtil.getString(getContext(), "e_twui4_auto_facebook"));
            } else if ("google".equals(eappLoginType)) {
				setAccountName(userNameLayout, R.drawable.e_twui4_home_google_btn, ResourceUtil.getString(getContext(), "e_twui4_auto_google"));
            } else if ("baha".equals(eappLoginType)) {
				setAccountName(userNameLayout, R.drawable.e_twui4_home_baha_btn, ResourceUtil.getString(getContext(), "e_twui4_auto_baha"));
            }
		}
	}

	/**
	 * Appends an optional square icon and a 12 dip name label to the row, with iconId 0 meaning no
	 * icon. Each initViews branch calls this at most once, so localization runs at most once per
	 * setup.
	 */
	private void setAccountName(LinearLayout userNameLayout, int iconId, String accountName) {
		// getDimension gives float pixels and the cast truncates them, so 31.5 px becomes 31.
		int size = (int) getResources().getDimension(R.dimen.e_twui4_icon_m);
		if (iconId != 0) {
			RoundImageView imageView = new RoundImageView(getContext());
			Glide.with(getContext()).load(iconId).into(imageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Raw pixels, not dp, so this gap does not scale with screen density.
			params.rightMargin = 6;
			userNameLayout.addView(imageView, params);
		}
		TextView accountNameView = new TextView(getContext());
		accountNameView.setText(accountName);
		accountNameView.setTextColor(Color.parseColor("#4c4c4c"));
		accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		userNameLayout.addView(accountNameView);
		localization();
	}

	/**
	 * Outside Traditional Chinese, swaps the layout's logo for the e_twui4_efun_logo drawable; a 0
	 * id means there is no such drawable, and the layout's logo is kept.
	 */
	private void localization() {
		if (!ResourceUtil.isTraditionalChinese(getContext())) {
			final int drawableId = ResourceUtil.getDrawableId(getContext(), "e_twui4_efun_logo");
			if (drawableId != 0) {
				ImageView imageView = mLayout.findViewById(R.id.auto_logo);
				Glide.with(getContext()).load(drawableId).into(imageView);
			}
		}
	}

	@Override
	protected void initListener() {
        // Five seconds with one-second ticks; integer division rounds down, so 3998 ms remaining
        // shows 3 and 4000 ms shows 4.
        timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
                int time = (int) (millisUntilFinished / 1000);
				instantly.setText(String.format(ResourceUtil.getString(getContext(), "e_twui4_auto_count_down"), String.valueOf(time)));
			}

			@Override
			public void onFinish() {
				instantly.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_login"));
				// Login starts only here, whether the timer ran out or the button called onFinish
				// directly.
				mAutoLoginPresenter.login();
			}
		};
		timer.start();
		instantly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackUtil.eventLog(getContext(), "autoPageLogin");
				// Calling onFinish runs the same login as a timeout; cancel then stops the timer
				// so it does not call onFinish a second time.
				timer.onFinish();
				timer.cancel();
			}
		});
	}

	@Override
	public void loginSucceed(LoginParameters loginParameters) {
		// A detached fragment has no context, so the result is dropped and only a warning is
		// logged.
		if (loginParameters == null || getContext() == null) {
			LogUtil.w("loginSucceed but params == null || getContext() == null");
			return;
		}
        TrackUtil.eventLog(getContext(), "autoLogin", String.valueOf(loginParameters.getUserId()), loginParameters.getSign());
		EfunTwuiEntrance.loginSucceed(getContext(), loginParameters);
		// Finishing the host activity closes this page after the success has been handed to
		// EfunTwuiEntrance.
		getActivity().finish();
	}

	@Override
	public void macNoticeDialog(final LoginParameters params) {
		// An empty message shows nothing, so this call reaches neither loginSucceed nor the bind
		// page.
		if (TextUtils.isEmpty(params.getMessage())) return;
		final MessageDialog dialog = new MessageDialog(getContext());
		dialog.setMessage(params.getMessage());
		dialog.setLeftButton(ResourceUtil.getString(getContext(), "e_twui4_enter_game"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Entering the game completes the login with the same params the presenter passed
				// in.
				loginSucceed(params);
			}
		});
		dialog.setRightButton(ResourceUtil.getString(getContext(), "e_twui4_bind_account"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				getFragmentManager().popBackStack();
				replaceFragment(new ThirdFragment());
			}
		});
		dialog.show();
	}

	@Override
	public void macWarnDialog(String message) {
		// Nothing is shown for an empty message; unlike macNoticeDialog, neither button here
		// completes the login: the left one pops this page and the right one opens account
		// binding.
		if (TextUtils.isEmpty(message)) return;
		final MessageDialog dialog = new MessageDialog(getContext());
		dialog.setMessage(message);
		dialog.setLeftButton(ResourceUtil.getString(getContext(), "e_twui4_other_login"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				getFragmentManager().popBackStack();
			}
		});
		dialog.setRightButton(ResourceUtil.getString(getContext(), "e_twui4_bind_account"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				getFragmentManager().popBackStack();
				replaceFragment(new ThirdFragment());
			}
		});
		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("Auto", "onSaveInstanceState");
		mStateSaved = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Auto", "onResume");
		mStateSaved = false;
	}

	@Override
	public void loginFail() {
     	// Popping after state is saved would throw IllegalStateException, so a failure in that
     	// window leaves this page in place.
     	if (getFragmentManager() != null && !mStateSaved) {
            getFragmentManager().popBackStack();
    	}
		
	}

	@Override
	public void showVipDialog(VipMessageEntity vipMessageEntity, final LoginParameters loginParameters) {
		VipDialog dialog = new VipDialog(getActivity());
		dialog.setContent(vipMessageEntity.getData(), String.valueOf(loginParameters.getUserId()), loginParameters.getSign(),
				String.valueOf(loginParameters.getTimestamp()));
		// Any dismissal, not only a button, calls loginSucceed, so the login completes once the
		// VIP dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loginSucceed(loginParameters);
			}
		});
		dialog.show();
	}

	/**
	 * The stroke width is a fifth of the corner radius, so a 10 px radius gives a 2 px stroke.
	 * Passing Color.TRANSPARENT as strokeColor gives a fully transparent stroke.
	 */
	private StateListDrawable createStateListDrawable(int normalColor, int pressedColor, int strokeColor) {
		float radius = getResources().getDimension(R.dimen.e_twui4_radius_m);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(normalColor);
		normal.setCornerRadius(radius);
		// The width is truncated to whole pixels: a 12 px radius gives 2.4, stored as 2.
		normal.setStroke((int) (radius * 0.2), strokeColor);
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(pressedColor);
		pressed.setCornerRadius(radius);
		pressed.setStroke((int) (radius * 0.2), strokeColor);
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first matching entry and the empty set matches every state,
		// so the pressed entry must be added first or it would never show.
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[0], normal);
		return drawable;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("auto login fragment destroy!");
		// Cancelling stops a pending onFinish from calling login after the fragment is gone; the
		// view is then detached from the presenter.
		timer.cancel();
		mAutoLoginPresenter.detachView();
	}

	@Override
	public String getFlag() {
		return FLAG;
	}

	public static final String FLAG = "Flag_Auto";
}

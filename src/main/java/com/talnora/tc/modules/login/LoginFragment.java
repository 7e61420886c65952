/*
 * Login screen that collects an account and password, offers a popup of recently used accounts
 * with per-entry deletion, and links to password retrieval, registration and a customer-service
 * email. Clicking confirm hands the trimmed fields to LoginPresenter, which calls back
 * loginSucceed either directly or through showVipDialog, whose dismissal also ends in
 * loginSucceed. loginSucceed stores the account, saving the password only when remember is
 * checked, reports the result to EfunTwuiEntrance and finishes the host activity. The presenter is
 * attached in initViews and detached in onDestroy, and the host activity must be a PageContainer.
 */
package com.talnora.tc.modules.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.bean.AccountInfoEntity;
import com.talnora.tc.callback.OnAccountDeleteListener;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.modules.register.RegisterFragment;
import com.talnora.tc.modules.retrievepass.ConfirmAccountFragment;
import com.talnora.tc.modules.vip.VipDialog;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;
import com.talnora.tc.widget.AccountSelectAdapter;
import com.talnora.tc.widget.ConfirmButton;
import com.talnora.tc.widget.MessageDialog;

import java.util.List;

public class LoginFragment extends BaseFragment implements LoginContract.View, View.OnClickListener {
	public static final String FLAG = "Flag_Login";

	/**
	 * Request code for the email chooser; onActivityResult matches it to hide the soft keyboard
	 * afterwards.
	 */
	private static final int REQUEST_CODE_SEND_EMAIL = 999;

	private EditText account;
	private EditText password;
	private CheckBox mRememberPwdBox;
	private LinearLayout mAccountLayout;

	/**
	 * Recently used accounts; popup item clicks and delete callbacks both index into this list by
	 * adapter position.
	 */
	private List<AccountInfoEntity> mAccountInfoList;
	private AccountSelectAdapter mAdapter;
	private ListPopupWindow mAccountListWindow;

	private LoginPresenter mLoginPresenter = new LoginPresenter();

	@Override
	protected int getLayoutId() {
		return R.layout.e_twui4_fragment_login;
	}

	@Override
	protected void initViews() {
		// Attached before any click listener is set, so a login click always finds the view
		// attached.
		mLoginPresenter.attachView(this);

		// 本地化
		localization();

		RelativeLayout title = mLayout.findViewById(R.id.login_title);
		title.findViewById(R.id.back).setOnClickListener(this);

		// init ui
		mAccountLayout = mLayout.findViewById(R.id.login_account);
		account = mAccountLayout.findViewById(R.id.account);
		// The in-field hints are emptied; the label for each row lives in its own R.id.hint
		// TextView, which localization rewrites for non-Traditional-Chinese locales.
		account.setHint("");

		LinearLayout layoutPassword = mLayout.findViewById(R.id.login_password);
		password = layoutPassword.findViewById(R.id.password);
		password.setHint("");
		final CheckBox eye = layoutPassword.findViewById(R.id.eye);

		mRememberPwdBox = mLayout.findViewById(R.id.cb_login_remember_pwd);
		Drawable drawable = getResources().getDrawable(R.drawable.e_twui4_protocol_selector);
		// Bounds must be set explicitly because setCompoundDrawables, unlike its
		// WithIntrinsicBounds variant, draws nothing without them; here the box icon is 40 by 40
		// pixels.
		drawable.setBounds(0, 0, 40, 40);
		mRememberPwdBox.setCompoundDrawables(drawable, null, null, null);

		eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					password.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					password.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		// Prefills the last used account; the password is filled only when one was saved, and then
		// the eye is hidden so the stored password cannot be switched to plain text.
		if (!TextUtils.isEmpty(DataHelper.getLastAccount(getContext()))) {
			account.setText(DataHelper.getLastAccount(getContext()));

			if (!TextUtils.isEmpty(DataHelper.getLastPassword(getContext()))) {
				password.setText(DataHelper.getLastPassword(getContext()));
				eye.setVisibility(View.GONE);
			}

			// The remember box follows the last account's saved flag only when a last account
			// exists; otherwise it keeps the layout's default.
			mRememberPwdBox.setChecked(DataHelper.getLastAccountInfo(getActivity()).isRememberPwd());
		}

		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil.e("onTextChanged");
				// Only ever shows the eye again: once the field is emptied, a newly typed password
				// may be revealed, and nothing here hides the eye again.
				if (TextUtils.isEmpty(s)) {
					eye.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLayout.findViewById(R.id.iv_login_account_select).setOnClickListener(this);
		mLayout.findViewById(R.id.login_retrieve).setOnClickListener(this);

		TextView register = mLayout.findViewById(R.id.login_register);
		register.getPaint().setFlags(register.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		register.setOnClickListener(this);

		mLayout.findViewById(R.id.login_confirm).setOnClickListener(this);

		mAccountInfoList = DataHelper.getRecentlyAccountInfo(getActivity());
		mAdapter = new AccountSelectAdapter(getActivity(), mAccountInfoList);
		mAdapter.setAccountItemClickListener(new OnAccountDeleteListener() {
			@Override
			public void onItemDelete(final int position) {
				final MessageDialog msgDialog = new MessageDialog(getActivity());
				msgDialog.setLeftButtonBackgroundColor("#7d7d7d", "#9e9e9e");
				msgDialog.setRightButtonBackgroundColor("#ffbf13", "#ffcf4d");
				msgDialog.setMessage(getString(R.string.e_twui4_login_delete_account_confirm_tips));
				msgDialog.setRightButton(getString(R.string.e_twui4_delete), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the account from storage before dropping it from the list,
						// because the lookup by position is what supplies the account to delete.
						DataHelper.deleteAccountInfo(getActivity(), mAccountInfoList.get(position).getAccount());
						mAccountInfoList.remove(position);

						// With no accounts left the popup closes and every field is cleared;
						// otherwise the first remaining entry becomes selected and fills the
						// fields, e.g. deleting entry 2 of 3 leaves two entries and loads entry 0.
						if (mAccountInfoList.isEmpty()) {
							// mAccountListWindow is assigned further down, but this runs only from
							// a row of the shown popup, so it is set by then.
							mAccountListWindow.dismiss();
							account.setText("");
							password.setText("");
							mRememberPwdBox.setChecked(false);
						} else {
							mAdapter.updatePosition(0);
							account.setText(mAccountInfoList.get(0).getAccount());
							password.setText(mAccountInfoList.get(0).getPassword());
							mRememberPwdBox.setChecked(mAccountInfoList.get(0).isRememberPwd());
						}

						msgDialog.dismiss();
					}
				});
				msgDialog.setLeftButton(getString(R.string.e_twui4_close), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
					}
				});
				msgDialog.show();
			}
		});

		// Shown below the account row; being non-modal, it does not take all touch and key input
		// while open.
		mAccountListWindow = new ListPopupWindow(getActivity());
		mAccountListWindow.setAdapter(mAdapter);
		mAccountListWindow.setAnchorView(mAccountLayout);
		mAccountListWindow.setModal(false);
		mAccountListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AccountInfoEntity accountInfoEntity = mAccountInfoList.get(position);
				account.setText(accountInfoEntity.getAccount());
				password.setText(accountInfoEntity.getPassword());
				// Unchecking the eye fires its listener, which re-masks the field, before the eye
				// is hidden over a filled stored password; an entry with no saved password leaves
				// the eye as it was.
				if (!TextUtils.isEmpty(accountInfoEntity.getPassword())) {
					eye.setChecked(false);
					eye.setVisibility(View.GONE);
				}
				mRememberPwdBox.setChecked(accountInfoEntity.isRememberPwd());

				mAdapter.updatePosition(position);

				mAccountListWindow.dismiss();
			}
		});
		mAccountListWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.e_twui4_login_account_list_bg));
	}

	private void localization() {
		// Traditional Chinese keeps the layout's own texts and logo; every other locale gets
		// strings and a logo looked up by resource name.
		if (ResourceUtil.isTraditionalChinese(getContext())) {
			return;
		}
		int drawableId = ResourceUtil.getDrawableId(getContext(), "e_twui4_efun_logo");
		if (drawableId != 0) {
			ImageView logo = mLayout.findViewById(R.id.login_logo);
			Glide.with(getContext()).load(drawableId).into(logo);
		}

		View accountLayout = mLayout.findViewById(R.id.login_account);
		// Both rows use the same R.id.hint id, so each lookup is scoped to its parent layout.
		TextView hint = accountLayout.findViewById(R.id.hint);
		hint.setText(ResourceUtil.getString(getContext(), "e_twui4_account"));

		View passwordLayout = mLayout.findViewById(R.id.login_password);
		hint = passwordLayout.findViewById(R.id.hint);
		hint.setText(ResourceUtil.getString(getContext(), "e_twui4_password"));

		TextView textView = mLayout.findViewById(R.id.login_retrieve);
		textView.setText(ResourceUtil.getString(getContext(), "e_twui4_login_retrieve"));

		ConfirmButton confirmButton = mLayout.findViewById(R.id.login_confirm);
		confirmButton.setText(ResourceUtil.getString(getContext(), "e_twui4_login_confirm"));

		TextView register = mLayout.findViewById(R.id.login_register);
		register.setText(ResourceUtil.getString(getContext(), "e_twui4_login_register"));
	}

	@Override
	protected void initListener() {
		View customService = mLayout.findViewById(R.id.ll_login_fragment_cs);
		customService.setOnClickListener(this);
	}

	@Override
	public void loginSucceed(LoginParameters loginParameters) {
		// A null result does nothing: no account is saved and the activity stays open.
		if (loginParameters == null) {
			return;
		}

		// The password is stored only when remember is checked; otherwise an empty string is saved
		// with the flag false.
		DataHelper.saveAccountInfo(getActivity(), account.getText().toString().trim(),
				mRememberPwdBox.isChecked() ? password.getText().toString().trim() : "",
				mRememberPwdBox.isChecked());

		TrackUtil.eventLog(getContext(), "sdkLogin", String.valueOf(loginParameters.getUserId()), loginParameters.getSign());

		EfunTwuiEntrance.loginSucceed(getContext(), loginParameters);

		getActivity().finish();
	}

	@Override
	public void showVipDialog(VipMessageEntity vipMessageEntity, final LoginParameters loginParameters) {
		VipDialog vipDialog = new VipDialog(getActivity());
		vipDialog.setContent(vipMessageEntity.getData(), String.valueOf(loginParameters.getUserId()),
				loginParameters.getSign(), String.valueOf(loginParameters.getTimestamp()));
		// Any dismissal of the VIP dialog completes the login, so the activity finishes only after
		// the user closes it.
		vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loginSucceed(loginParameters);
			}
		});
		vipDialog.show();
	}

	/**
	 * Requires the host activity to be a PageContainer: its manager is shown while this page is
	 * resumed and hidden again in onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TrackUtil.eventLog(getContext(), "sdkLoginPage");

		((PageContainer) getActivity()).showManager();
	}

	@Override
	public void onStop() {
		super.onStop();
		((PageContainer) getActivity()).hideManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After detaching, the presenter's pending network callbacks find the view gone and return
		// without touching it.
		mLoginPresenter.detachView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			backToFragment(new HomeFragment());

		} else if (v.getId() == R.id.iv_login_account_select) {
			if (mAccountInfoList == null || mAccountInfoList.isEmpty()) {
				EfunLogUtil.logD("最近登录账号集为空");
				return;
			}

			// The popup width matches the account row it is anchored to; getMeasuredWidth is 0
			// until that row has been measured.
			mAccountListWindow.setWidth(mAccountLayout.getMeasuredWidth());
			mAccountListWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mAccountListWindow.show();

		} else if (v.getId() == R.id.login_retrieve) {
			TrackUtil.eventLog(getContext(), "forgetPwd");

			ConfirmAccountFragment confirmAccountFragment = new ConfirmAccountFragment();

			// The typed account is passed on under Bundle_Key_Account only when non-empty after
			// trimming; otherwise the retrieval page gets no arguments.
			if (!TextUtils.isEmpty(account.getText().toString().trim())) {
				Bundle bundle = new Bundle();
				bundle.putString("Bundle_Key_Account", account.getText().toString().trim());
				confirmAccountFragment.setArguments(bundle);
			}

			replaceFragment(confirmAccountFragment);

		} else if (v.getId() == R.id.login_register) {
			TrackUtil.eventLog(getContext(), "loginPageReg");
			replaceFragment(new RegisterFragment());

		} else if (v.getId() == R.id.login_confirm) {
			// Both fields are trimmed here; the presenter itself rejects an empty account or
			// password with a toast.
			mLoginPresenter.login(account.getText().toString().trim(), password.getText().toString().trim());

		} else if (v.getId() == R.id.ll_login_fragment_cs) {
			final MessageDialog msgDialog = new MessageDialog(getActivity());
			msgDialog.setMessage(getString(R.string.e_twui4_cs_description));
			msgDialog.setRightButton(getString(R.string.e_twui4_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EfunLogUtil.logI("调用系统邮箱。。。。");
					// ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps;
					// recipient and subject are added only when the stored customer-service info
					// has them.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:"));
					String email = DataHelper.getCustomServiceInfo(getActivity()).getEmail();
					String emailSubject = DataHelper.getCustomServiceInfo(getActivity()).getEmailSubject();
					if (!TextUtils.isEmpty(email)) {
						String[] emailReceiver = new String[]{
								email
						};
						emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
					}
					if (!TextUtils.isEmpty(emailSubject)) {
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					}
					// Started for a result with REQUEST_CODE_SEND_EMAIL so the keyboard can be
					// hidden when the user returns.
					startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.e_twui4_login_custom_title)),
							REQUEST_CODE_SEND_EMAIL);
					msgDialog.dismiss();
				}
			});
			msgDialog.setLeftButton(getString(R.string.e_twui4_close), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
				}
			});
			msgDialog.setLeftButtonBackgroundColor("#7d7d7d", "#9e9e9e");
			msgDialog.setRightButtonBackgroundColor("#ffbf13", "#ffcf4d");
			msgDialog.show();

		}
	}

	/**
	 * 当邮箱发送完成时，隐藏键盘
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SEND_EMAIL:
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window token comes from the currently focused view, so the keyboard is
				// hidden only when an input method is active and some view has focus.
				if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
	}

	@Override
	public String getFlag() {
		return FLAG;
	}

}

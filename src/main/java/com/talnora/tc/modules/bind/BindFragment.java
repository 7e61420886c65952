/*
 * Binds a phone number or e-mail address to an account through BindPresenter. initViews attaches
 * the presenter, fills in the last account and asks for the area codes, which come back through
 * setPhoneArea into the spinner and mAreaCodes. The code button and the confirm button read the
 * fields and hand them to the presenter, which answers through hasBind, getVerificationCodeSucceed
 * or bindSucceed. The radio group switches the contact field between phone and e-mail input, and
 * onDestroy detaches the presenter.
 */
package com.talnora.tc.modules.bind;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.network.been.PhoneAreaResponse;
import com.talnora.tc.widget.VerificationCodeButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a phone number (with its area code) or an e-mail address to an account: the account and
 * password ask for a code, the code completes the bind.
 */
public class BindFragment extends BaseFragment implements BindContract.View {

    public static final String FLAG = "Flag_Bind";

    /** 电话号码 */
    private static final String TYPE_PHONE = "1";

    /** 邮箱 */
    private static final String TYPE_EMAIL = "0";

    /**
     * Created with the fragment, attached in initViews and detached in onDestroy, so answers
     * arriving after the page is destroyed find no view.
     */
    private BindPresenter mBindPresenter = new BindPresenter();

    private EditText mAccount;
    private EditText mPassword;
    private RadioButton mPhone;
    private Spinner mArea;
    private EditText mContact;
    private EditText mCode;
    private VerificationCodeButton mCodeButton;

    /** Dialling codes in the order of the area spinner. */
    private List<String> mAreaCodes = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_bind;
    }

    @Override
    protected void initViews() {
        // Must come before checkPhoneArea at the end of this method, so the presenter has a page
        // to report the area codes to.
        mBindPresenter.attachView(this);

        initTitle(R.id.bind_title, "e_twui4_phone_email_bind");

        View account = mLayout.findViewById(R.id.bind_account);
        mAccount = account.findViewById(R.id.account);
        // Starts from the account saved by DataHelper, so a returning user only types the
        // password.
        mAccount.setText(DataHelper.getLastAccount(getContext()));

        View password = mLayout.findViewById(R.id.bind_password);
        mPassword = password.findViewById(R.id.password);
        // Wires the show-password box and the clear button, which empties both fields here.
        initAccountRows(account, mAccount, password, mPassword);

        mPhone = mLayout.findViewById(R.id.bind_phone);
        // The group's listener is only set later in initListener, so this check does not fire it;
        // the area spinner and contact hint keep their layout values at first.
        mPhone.setChecked(true);
        mArea = mLayout.findViewById(R.id.bind_area);
        mContact = mLayout.findViewById(R.id.bind_contact);

        LinearLayout verification = mLayout.findViewById(R.id.bind_verification);
        mCode = verification.findViewById(R.id.verification_code);
        mCodeButton = verification.findViewById(R.id.verification_btn);

        // Until setPhoneArea runs, mAreaCodes stays empty and getContact sends a phone number
        // without an area code.
        mBindPresenter.checkPhoneArea();
    }

    @Override
    protected void initListener() {
        ((RadioGroup) mLayout.findViewById(R.id.bind_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The area codes belong to phone numbers only.
                boolean phone = checkedId == R.id.bind_phone;
                mArea.setVisibility(phone ? View.VISIBLE : View.GONE);
                mContact.setHint(getString(phone ? "e_twui4_bind_phone_hint" : "e_twui4_bind_email_hint"));
                // Switches the keyboard to match the contact kind: a phone pad or an e-mail
                // keyboard.
                mContact.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        });

        mCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is built at click time, so the area selected at that moment is the
                // one sent.
                mBindPresenter.getVerificationCode(mAccount.getText().toString().trim(), mPassword.getText().toString().trim(),
                        getType(), getContact());
            }
        });

        mLayout.findViewById(R.id.bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the chosen contact is sent; the other one goes as "".
                String contact = getContact();
                // Checked again at click time, so a switch of the radio after typing is honoured.
                boolean phone = TYPE_PHONE.equals(getType());
                mBindPresenter.bind(mAccount.getText().toString().trim(), mCode.getText().toString().trim(),
                        phone ? "" : contact, phone ? contact : "");
            }
        });
    }

    private String getType() {
        // Only the phone button is checked; any other state of the group counts as e-mail.
        return mPhone.isChecked() ? TYPE_PHONE : TYPE_EMAIL;
    }

    /**
     * A phone number is sent as "areaCode-number", e.g. "886-912345678"; before the area codes
     * arrive, or for an empty number, the number goes alone.
     */
    private String getContact() {
        String contact = mContact.getText().toString().trim();
        // Is -1 while the spinner has no adapter or selection, which the bounds check below
        // rejects.
        int area = mArea.getSelectedItemPosition();
        // With mAreaCodes ["886", "852"], position 1 and "912345678", this gives "852-912345678";
        // an e-mail or an empty number skips the prefix.
        if (TYPE_PHONE.equals(getType()) && !TextUtils.isEmpty(contact) && area >= 0 && area < mAreaCodes.size()) {
            return mAreaCodes.get(area) + "-" + contact;
        }
        return contact;
    }

    /**
     * The frequently used areas come first, then all of them.
     */
    @Override
    public void setPhoneArea(PhoneAreaResponse response) {
        List<String> names = new ArrayList<>();
        // Cleared so a repeated answer replaces the list instead of appending; names and
        // mAreaCodes are filled in step, so spinner position i maps to mAreaCodes entry i.
        mAreaCodes.clear();
        List<PhoneAreaResponse.Area> areas = new ArrayList<>();
        // A missing list is skipped; an area listed both as hot and in all appears twice.
        if (response.getHot() != null) {
            areas.addAll(response.getHot());
        }
        if (response.getAll() != null) {
            areas.addAll(response.getAll());
        }
        for (PhoneAreaResponse.Area area : areas) {
            mAreaCodes.add(area.getAreaCode());
            // Label for area code "886" is "+886 " followed by the area name.
            names.add("+" + area.getAreaCode() + " " + area.getAreaName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mArea.setAdapter(adapter);
    }

    @Override
    public void hasBind(String type, String contact) {
        // The contact already bound is the format argument of the phone or e-mail message.
        toast(String.format(getString(TYPE_PHONE.equals(type) ? "e_twui4_t_bind_has_phone" : "e_twui4_t_bind_has_email"), contact));
    }

    @Override
    public void getVerificationCodeSucceed() {
        // Stamped with the current time only once the code request has succeeded.
        mCodeButton.setClickedTime(System.currentTimeMillis());
    }

    @Override
    public void bindSucceed(String message) {
        toast(message);
        // Returns to the page that opened this one after showing the server's message.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the view here keeps late presenter answers from touching a destroyed page.
        mBindPresenter.detachView();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}

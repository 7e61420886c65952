/*
 * Adapter for a drop-down of remembered accounts. Each row shows the account text, orange when its
 * position is the selected one and grey otherwise, plus a delete button that reports its position
 * to OnAccountDeleteListener. The list is held by reference and the adapter itself never removes
 * rows; updatePosition moves the highlight and redraws the rows.
 */
package com.talnora.tc.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnora.tc.R;
import com.talnora.tc.bean.AccountInfoEntity;
import com.talnora.tc.callback.OnAccountDeleteListener;

import java.util.List;

/**
 * Rows of the remembered accounts under the account field; the chosen one is highlighted and each
 * row has a delete button.
 */
public class AccountSelectAdapter extends BaseAdapter {

    private Context mContext;
    private List<AccountInfoEntity> mAccountList;
    private OnAccountDeleteListener mListener;
    /** The row shown in the account field; the first (most recent) one at start. */
    private int mSelectedPosition;

    public AccountSelectAdapter(Context context, List<AccountInfoEntity> accountList) {
        mContext = context;
        mAccountList = accountList;
    }

    public void setAccountItemClickListener(OnAccountDeleteListener listener) {
        mListener = listener;
    }

    /**
     * Takes any int; a position outside the list, e.g. -1, highlights no row.
     */
    public void updatePosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public AccountInfoEntity getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the text, colour and click listener are all set again below
        // on every call; skipping one would leave the previous row's value.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.e_twui4_widget_account_item, parent, false);
        }
        TextView account = convertView.findViewById(R.id.account_item_text);
        account.setText(getItem(position).getAccount());
        // The orange #fe9307 is the same as ConfirmButton's normal colour; every other row is grey
        // #4c4c4c.
        account.setTextColor(position == mSelectedPosition ? Color.parseColor("#fe9307") : Color.parseColor("#4c4c4c"));
        // mListener is read at click time, so a listener set after the rows were drawn still gets
        // the clicks; position is captured when the row is bound, and stays the same until the row
        // is bound again.
        convertView.findViewById(R.id.account_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemDelete(position);
                }
            }
        });
        return convertView;
    }
}

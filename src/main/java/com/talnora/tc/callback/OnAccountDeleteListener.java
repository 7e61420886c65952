package com.talnora.tc.callback;

/**
 * Delete button of a remembered account in the account list.
 */
public interface OnAccountDeleteListener {

    void onItemDelete(int position);
}

package com.talnora.tc.modules.home;

import android.view.View;

/**
 * Click on a home login button; type names the login ("efun", "efun_register", "mac", "fb",
 * "google", "baha").
 */
public interface HomeOnClickListener {

    void onClick(View v, String type);
}

/*
 * Shows the refer-friends layout with its toolbar title; it has no click handling, view setup or
 * listeners of its own.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

public class InviteFriendsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_friends);

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.refer_friends));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }
}

/*
 * Shows the start layout and obtains a DetailViewModel scoped to this activity; the listener,
 * view-setup and click hooks are left empty.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.wallet.DetailViewModel;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

public class StartActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) returns the same instance for this activity across configuration
        // changes.
        DetailViewModel viewModel = new ViewModelProvider(this).get(DetailViewModel.class);
    }


    @Override
    protected void setupListeners() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void onClick(View v) {
    }
}

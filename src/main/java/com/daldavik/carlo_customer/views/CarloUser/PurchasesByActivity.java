/*
 * Shows one group's transactions for a single month. The month arrives in the intent and is
 * written into this activity's MonthListViewModel, and PurchasesListFragment gets the filter and
 * the group id as arguments.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.ui.common.ScreenTracker;
import app.wallet.CategoryStat;
import app.wallet.MonthListViewModel;
import app.wallet.MonthSummary;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;
import com.daldavik.carlo_customer.views.Fragments.PurchasesListFragment;

/**
 * The transactions of one category ("filter" "2") or merchant ("3") in the month given as
 * "purchase_date". The list fragment reads that month from this activity's MonthListViewModel.
 */
public class PurchasesByActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_purchases_by);
        super.onCreate(savedInstanceState);
        // The purchase_group extra is required; without it getName throws on the next line.
        final CategoryStat group = (CategoryStat) getIntent().getSerializableExtra("purchase_group");
        setTitle(group.getName());
        ScreenTracker.forActivity(this, "Transactions by group");

        // The month is set before the fragment is added, so the fragment's first read finds it.
        new ViewModelProvider(this).get(MonthListViewModel.class).getSelectedMonth()
                .setValue((MonthSummary) getIntent().getSerializableExtra("purchase_date"));
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would rebuild the list from scratch.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, PurchasesListFragment.newInstance(getIntent().getStringExtra("filter"), group.getId()))
                    .commit();
        }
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

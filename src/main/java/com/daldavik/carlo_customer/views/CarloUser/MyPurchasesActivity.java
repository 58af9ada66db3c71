/*
 * Loads the list of months that have purchases, once, in onCreate, and turns it into a swipeable
 * strip. The month shown in the strip is written into an activity-scoped MonthListViewModel. The
 * tab fragments observe that ViewModel and reload their lists whenever the value changes.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.api.TransactionApi;
import app.ui.adapters.PurchaseDatePagerAdapter;
import app.ui.adapters.PurchaseTabAdapter;
import app.ui.common.PagerScaleListener;
import app.ui.common.ScreenTracker;
import app.wallet.MonthListViewModel;
import app.wallet.MonthSummary;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The customer's purchases: a strip of months on top, and the tabs all / by category / by merchant
 * below, which list the month chosen in the strip through the activity's MonthListViewModel.
 */
public class MyPurchasesActivity extends BaseActivity {

    ViewPager datesPager;
    ViewPager viewPager;
    TabLayout tabLayout;
    MonthListViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_purchases);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.purchases_title));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
        // The months are requested after super.onCreate, so datesPager and viewModel are already
        // set up.
        loadDates();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setupViews() {
        datesPager = findViewById(R.id.viewpager_dates);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // The ViewModel is scoped to this activity, the same owner the tab fragments use with
        // requireActivity(), so they all share one selected month.
        viewModel = new ViewModelProvider(this).get(MonthListViewModel.class);
        viewPager.setAdapter(new PurchaseTabAdapter(getSupportFragmentManager(), getActivityContext()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setupListeners() {

    }

    protected void loadDates() {
        findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        TransactionApi
                .create(getRequestHandler())
                .getPurchaseDates((result, message) -> {

                    findViewById(R.id.proccess_indicator).setVisibility(View.GONE);
                    // result is parsed as a JSON array of MonthSummary, in server order.
                    final List<MonthSummary> months = Arrays.asList(new GsonBuilder().create().fromJson(result, MonthSummary[].class));
                    final PurchaseDatePagerAdapter adapter = new PurchaseDatePagerAdapter(months);
                    datesPager.setAdapter(adapter);
                    new PagerScaleListener(datesPager, adapter);
                    // With no months nothing is selected, so the tabs' observers never fire and no
                    // list loads.
                    if (months.isEmpty())
                        return;

                    // The months come oldest first; the strip opens on the one the adapter highlights
                    // first, the second-to-last.
                    final int position = months.size() >= 2 ? months.size() - 2 : 0;
                    // With 5 months the position is 3; with one month it is 0. The page listener
                    // is added only below, so this jump does not fire it, and the month is set by
                    // hand on the next line.
                    datesPager.setCurrentItem(position, false);
                    // Setting the value is what makes each tab load this month.
                    viewModel.getSelectedMonth().setValue(months.get(position));

                    // Each month swiped to becomes the highlighted one and is handed to the tabs.
                    datesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            // The highlight follows the swipe, and months is the captured list
                            // from this response.
                            adapter.setSelectedPosition(position);
                            viewModel.getSelectedMonth().setValue(months.get(position));
                        }
                    });
                });
    }
}

package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapters.GuidePagerAdapter;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

/**
 * The in-app guide: the pages of GuidePagerAdapter. The button moves to the next page; past the
 * last one it closes the guide when opened from the menu, and otherwise goes on with the sign-up
 * at the card screen.
 */
public class GuidActivity extends BaseActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guid);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_submit) {
            if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                if (!getIntent().hasExtra("from_menu")) {
                    Intent intent = new Intent(getActivityContext(), CreditCardActivity.class);
                    intent.putExtra("navigate_to", "from_signing");
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    @Override
    public void setupViews() {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new GuidePagerAdapter(getActivityContext()));
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.button_submit).setOnClickListener(this);
    }
}

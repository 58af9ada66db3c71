/*
 * Shows the credit card screen with its own toolbar and adjusts navigation by the navigate_to
 * extra. When that extra equals "from_signing", the up arrow is left off and a skip menu is shown
 * instead. Skip continues to PinActivity, passing the same extra on, and closes this screen.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.common.ScreenTracker;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.Objects;

public class CreditCardActivity extends BaseActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.activity_credit_card);
            super.onCreate(savedInstanceState);
            // setTitle is overridden to install the toolbar as the support action bar, so it has
            // to run before getSupportActionBar is used below.
            this.setTitle(getString(R.string.credit_card_my));
            ScreenTracker.forActivity(this,"Credit card");

            // Objects.equals tolerates a missing extra, which counts as not coming from sign-up.
            if(!Objects.equals(getIntent().getStringExtra("navigate_to"), "from_signing")) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            if(Objects.equals(getIntent().getStringExtra("navigate_to"), "from_signing"))
                getMenuInflater().inflate(R.menu.menu_skip, menu);
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Calling finish after starting PinActivity removes this screen from the back stack.
            if (id == R.id.action_skip) {
                Intent intent = new Intent(getActivityContext(), PinActivity.class);
                intent.putExtra("navigate_to", "from_signing");
                startActivity(intent);
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void setTitle(CharSequence title) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(title);
            toolbar.setTitleTextAppearance(getActivityContext(), R.style.ToolbarTitleText);
            setSupportActionBar(toolbar);
        }

        /**
         * The base hooks for listeners, views and clicks are left empty on this screen.
         */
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

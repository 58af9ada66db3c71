/*
 * Supplies a three-tab purchases pager with tab titles taken from string resources through the
 * stored context. The first tab is a PurchasesListFragment. The other two are
 * PurchaseGroupsFragment instances that differ only in the argument passed to newInstance, "2" or
 * "3".
 */
package app.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.Fragments.PurchasesListFragment;
import com.daldavik.carlo_customer.views.Fragments.PurchaseGroupsFragment;

public class PurchaseTabAdapter extends FragmentPagerAdapter {

    private Context context;

    public PurchaseTabAdapter(FragmentManager supportMan, Context context) {
        // 1: only the current fragment is resumed
        super(supportMan, 1);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.purchase_all);
            case 1:
                return context.getString(R.string.purchase_category);
            case 2:
                return context.getString(R.string.purchase_merchant);
            // Positions outside 0 to 2 get an empty title; getCount keeps the pager within that
            // range.
            default:
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PurchasesListFragment();
            case 1:
                return PurchaseGroupsFragment.newInstance("2");
            case 2:
                return PurchaseGroupsFragment.newInstance("3");

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}

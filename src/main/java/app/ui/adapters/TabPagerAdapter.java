/*
 * Turns a list of Section objects into pager tabs, each titled with its section's title and
 * showing a new ShopsListFragment built from that section's items. The list is held by reference,
 * so page count and titles follow it.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.wallet.Section;

import com.daldavik.carlo_customer.views.Fragments.ShopsListFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter{

    private ArrayList<Section> items;

    public TabPagerAdapter(FragmentManager supportMan, ArrayList<Section> items) {
        super(supportMan);
        this.items = items;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        return ShopsListFragment.newInstance(items.get(position).getItems());
    }

    @Override
    public int getCount() {
        return items.size();
    }
}

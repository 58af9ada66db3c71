/*
 * Loads shop categories and shows them as tabs in a ViewPager. A reply with data gets an extra
 * first tab that merges every shop once, sorted by name. That merged section is also what the map
 * and search actions pass on. The options menu is invalidated after each load, so those actions
 * appear only once categories exist. An authentication error clears the stored user and restarts
 * at the splash screen with a fresh task.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.wallet.Section;
import app.wallet.Shop;
import app.ui.adapters.TabPagerAdapter;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;

import com.google.android.material.tabs.TabLayout;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.MapMerchantsActivity;
import com.daldavik.carlo_customer.views.CarloUser.SearchActivity;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MerchantsFragment extends Fragment {

    /**
     * This list is shared by the pager adapter, menu visibility and the map and search actions.
     * Once it is non-empty, index 0 holds the merged section.
     */
    private ArrayList<Section> categories = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView noDataView;

    private void loadMerchants() {
        progressBar.setVisibility(View.VISIBLE);
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String response) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), Html.fromHtml(response), Toast.LENGTH_LONG).show();
                // The clear-task flags drop the back stack, so Back cannot return to screens that
                // need the cleared user.
                if (kind == ErrorKind.AuthenticationError) {
                    AppPreferences.from(getContext()).clearUser();
                    Intent splashScreenIntent = new Intent(getContext(), SplashScreenActivity.class);
                    splashScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splashScreenIntent);
                }
            }
        }));
        customerApi.getCategories(this, new ResultListener<ArrayList<Section>, String>() {
            @Override
            public void onResult(ArrayList<Section> result, String details) {
                progressBar.setVisibility(View.GONE);
                // Clearing first makes each reply replace earlier contents instead of adding to
                // them.
                categories.clear();
                categories.addAll(result);
                // On an empty result the pager is still set up with no tabs, and the menu is
                // invalidated so map and search are hidden again.
                if (result.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    getActivity().invalidateOptionsMenu();
                }
                else {
                    noDataView.setVisibility(View.GONE);


                    Section all = new Section(getString(R.string.all));
                    for (Section category : result)
                        for (Shop shop : category.getItems()) {
                            // Duplicates are found with contains, so two shops count as the same
                            // by Shop's equals.
                            if (!all.getItems().contains(shop))
                                all.getItems().add(shop);
                        }
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                    // capitals come first.
                    Collections.sort(all.getItems(), new Comparator<Shop>() {
                        @Override
                        public int compare(Shop o1, Shop o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    // Inserting at 0 makes the merged section the first tab and the section the
                    // menu actions read.
                    categories.add(0, all);

                    getActivity().invalidateOptionsMenu();
                }
                // The pager is rebuilt in both branches, so an empty reply leaves a pager with no
                // tabs.
                setupViewPager();
            }
        });
    }

    private void setupViewPager() {
        // Each call creates a new adapter over the current contents of categories.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The tag is this fragment, the same object passed to getCategories.
        RequestQueueManager.getInstance(getContext()).cancelByTag(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is required for the menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ScreenTracker.forActivity(getActivity(), getString(R.string.bottom_merchants));
        View view = inflater.inflate(R.layout.fragment_merchants, container, false);
        tabLayout = view.findViewById(R.id.categories_tabs);
        viewPager = view.findViewById(R.id.shopsViewPager);
        progressBar = view.findViewById(R.id.proccess_indicator);
        noDataView = view.findViewById(R.id.textView_nodata);

        // A city of "es" selects Barcelona for the empty message, and any other value selects
        // Monaco.
        if (AppPreferences.from(getContext()).getCity().equals("es"))
            noDataView.setText(getString(R.string.merchants_empty, getString(R.string.city_barcelona)));
        else
            noDataView.setText(getString(R.string.merchants_empty, getString(R.string.city_monaco)));

        loadMerchants();
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Notification is always hidden. Map and search are only turned on here, so with no
        // categories they keep whatever visibility they already had.
        menu.findItem(R.id.action_notification).setVisible(false);
        if (!categories.isEmpty()) {
            menu.findItem(R.id.action_map).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_map) {
            Intent mapIntent = new Intent(getContext(), MapMerchantsActivity.class);
            // categories.get(0) is the merged section, so this needs a non-empty list. That holds
            // once the item is visible.
            mapIntent.putExtra("categories", categories.get(0));
            startActivity(mapIntent);
            return true;
        } else if (id == R.id.action_search) {
            Intent searchIntent = new Intent(getContext(), SearchActivity.class);
            searchIntent.putExtra("categories", categories.get(0));
            startActivity(searchIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

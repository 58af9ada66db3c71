/*
 * Lets the user filter the shops of a Section passed in the intent by typing in a SearchView.
 * loadCategories reads the Section once at creation. Each query change or submit stores the text
 * in searchQuery and calls updateResults, which filters by keyword prefix, puts a new ShopAdapter
 * on the list, and shows the no-data text when nothing matches. The snackbar's refresh action
 * recreates the screen.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ShopAdapter;
import app.ui.common.ScreenTracker;
import app.wallet.Section;
import app.wallet.Shop;

import com.google.android.material.snackbar.Snackbar;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    @Override
    public void onClick(View v) {

    }

    /**
     * The query listener sets this before each call to updateResults, and filterShops reads it.
     */
    String searchQuery;
    /**
     * Null when the intent has no "categories" extra, in which case filterShops returns an empty
     * list.
     */
    Section categories;
    RecyclerView resultsRecyclerView;
    SearchView searchView;
    ShopAdapter shopListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        setTitle("");
        ScreenTracker.forActivity(this, "Search merchant");
        loadCategories();
    }

    /**
     * A shop matches when any of its keywords, lowercased and trimmed, starts with the lowercased,
     * trimmed query; for example, the query " Caf" matches the keyword "Cafe ". An empty query
     * matches every shop that has at least one keyword. Results keep the order of
     * categories.getItems().
     */
    private ArrayList<Shop> filterShops() {
        ArrayList<Shop> filteredList = new ArrayList<>();
        if (categories != null) {
            for (Shop shop: categories.getItems()) {
                for (String keyword: shop.getSearchKeywords()) {
                    if (keyword.toLowerCase().trim().startsWith(searchQuery.toLowerCase().trim())
                            && !filteredList.contains(shop)) {
                        filteredList.add(shop);
                        // Stops checking keywords once this shop has matched.
                        break;
                    }
                }
            }
        }
        return filteredList;
    }

    public void updateResults() {
        // A fresh adapter is built on every query change instead of updating the old one.
        shopListAdapter = new ShopAdapter(getActivityContext(), filterShops(), getScreenWidth());
        resultsRecyclerView.setAdapter(shopListAdapter);
        if (shopListAdapter.getItemCount() == 0)
            findViewById(R.id.textView_nodata).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.textView_nodata).setVisibility(View.GONE);
    }

    @Override
    public void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.parent_panel),
                message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        // Refresh recreates the activity, which runs onCreate again and reloads the Section from
        // the intent.
        snackbar.setAction(getResources().getString(R.string.refresh), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recreate();
            }
        });
        TextView mainTextView = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
        mainTextView.setMaxLines(4);
        snackbar.show();
    }

    @Override
    public void setupListeners() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                SearchActivity.this.searchQuery = newText;
                updateResults();
                // Returning false keeps SearchView's default handling for text changes. Submit
                // returns true below, so SearchView takes no default action of its own.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                SearchActivity.this.searchQuery = newText;
                updateResults();
                return true;
            }
        });
    }

    @Override
    public void setupViews() {
        resultsRecyclerView = findViewById(R.id.shops_recyclerView);
        searchView = findViewById(R.id.searchView);
        searchView.requestFocus();
        // Expands the search field and gives it focus so the user can type at once.
        searchView.onActionViewExpanded();
        progressIndicator = findViewById(R.id.proccess_indicator);
        contentView = findViewById(R.id.form_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext());
        resultsRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivityContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivityContext(), R.drawable.divider));
        resultsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void loadCategories() {
        categories = (Section) getIntent().getSerializableExtra("categories");
    }

}

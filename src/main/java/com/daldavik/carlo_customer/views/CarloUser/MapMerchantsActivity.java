/*
 * Shows every shop of a serialized Section (the "categories" extra) as markers, with a toolbar
 * search that suggests shops by keyword prefix and a bottom sheet for the chosen shop. Markers are
 * built in onMapReady in list order, each tagged with its index, and the suggestion cursor's _id
 * carries the same index. A marker, a suggestion and categories.getItems() therefore name a shop
 * by its position. The options menu stays hidden until the map exists, so the search only works
 * once the markers list is filled. Tapping the sheet opens ShopDetailsActivity.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.ui.common.ScreenTracker;
import app.wallet.Section;
import app.wallet.Shop;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;

import java.util.ArrayList;
import java.util.List;

public class MapMerchantsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs; moveCameraTo checks for that before moving.
     */
    private GoogleMap googleMap;
    /**
     * Filled in onMapReady, where position i matches position i of categories.getItems().
     * Suggestion clicks index into it directly.
     */
    private List<Marker> markers;
    /**
     * The list order of getItems is the shared index for markers and search rows. It must stay
     * unchanged after onMapReady.
     */
    private Section categories;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_merchants);
        ScreenTracker.forActivity(this, "Merchants Map");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.merchants_list));
        // Must be present, since onMapReady and filterShops read its items without a null check.
        categories = (Section) getIntent().getSerializableExtra("categories");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // The sheet starts hidden, and only showShopDetails expands it.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_merchants, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));

        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // Suggestions are requested from the first typed character.
        searchAutoComplete.setThreshold(1);
        // Populate our search adapter
        String[] columns = new String[]{
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
        };
        // The views match the columns in order: the first suggestion text (shop name) goes to
        // textView_name and the second (email) goes to textView. The literal column names in
        // filterShops equal these SearchManager constants' values.
        int[] views = new int[]{
                R.id.textView_name,
                R.id.textView
        };
        // The adapter starts with no cursor. The query listener supplies one through changeCursor,
        // which also closes the previous cursor.
        final SimpleCursorAdapter searchAdapter = new SimpleCursorAdapter(this,
                R.layout.item_search_sugg, null, columns, views, 0);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(createSuggestionClickListener(searchAdapter));
        searchView.setOnQueryTextListener(createQueryTextListener(searchAdapter));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false keeps the menu, and so the search, hidden until onMapReady sets the map and
     * calls invalidateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return googleMap != null;
    }

    private SearchView.OnSuggestionListener createSuggestionClickListener(final CursorAdapter adapter) {
        return new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int i) {
                // getItem moves the cursor to row i. The _id column holds the shop's position in
                // the list, not the row number, so it indexes both the shops and the markers.
                Cursor cursor = (Cursor) adapter.getItem(i);
                int index = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                Shop shop = categories.getItems().get(index);
                showShopDetails(shop);
                moveCameraTo(shop);

                markers.get(index).showInfoWindow();

                // After a pick, the keyboard is hidden and focus is dropped so the map and bottom
                // sheet are not covered.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int i) {
                // Returning false leaves selection handling to SearchView's default behaviour.
                return false;
            }
        };
    }

    private void moveCameraTo(Shop shop) {
        // Same zoom level as the single-shop map. Without a map yet, the update is built but not
        // applied.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(shop.getLatitude(), shop.getLongitude()), 17.0f);
        if (googleMap != null) {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        markers = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < categories.getItems().size(); i++) {
            Shop shop = categories.getItems().get(i);
            LatLng shopLocation = new LatLng(shop.getLatitude(), shop.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(shopLocation);
            markerOptions.title(shop.getName());
            Marker marker = googleMap.addMarker(markerOptions);
            // The marker's tag holds the shop's index in the list
            marker.setTag(i);
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(Shop.getMarkerHue()));
            markers.add(marker);
            builder.include(shopLocation);

        }

        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // an empty list leaves the camera at its default.
        if (categories.getItems().size() > 0) {
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // The padding is 12% of the screen width, truncated: 1080 px wide gives 129 px. The
            // bounds are fitted to the full screen size.
            int padding = (int) (width * 0.12);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.moveCamera(cu);
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // The tag set in the loop goes back through its string form to an int: tag 3
                // becomes "3", then 3, which is the shop's position.
                Shop shop = categories.getItems().get(Integer.valueOf(marker.getTag().toString()));
                showShopDetails(shop);
                moveCameraTo(shop);
                // Returning false keeps the default marker behaviour of showing the info window.
                return false;
            }
        });

        // Rebuilds the menu so onPrepareOptionsMenu now returns true and the search appears.
        invalidateOptionsMenu();
    }


    private SearchView.OnQueryTextListener createQueryTextListener(final CursorAdapter adapter) {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query returns without changing the adapter, so the previous cursor
                // stays in place.
                if (s.length() < 1) {
                    return false;
                }

                Cursor cursor = filterShops(s);
                adapter.changeCursor(cursor);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        };
    }

    /**
     * A shop matches when any of its keywords, lowercased and trimmed, starts with the lowercased
     * and trimmed term. Break adds each shop at most once. For example, keywords ["Pizza","Bar"]
     * and term " pi" match through "pizza".
     */
    private Cursor filterShops(String searchTerm) {
        String[] cols = {"_id", "suggest_text_1", "suggest_text_2"};

        MatrixCursor cursor = new MatrixCursor(cols);
        int index = 0;
        for (Shop shop : categories.getItems()) {
            List<String> searchKeywords = shop.getSearchKeywords();
            for (String keyword : searchKeywords) {
                if (keyword.toLowerCase().trim().startsWith(searchTerm.toLowerCase().trim())) {
                    cursor.addRow(new Object[]{
                            index,
                            shop.getName(),
                            shop.getEmail()
                    });
                    break;
                }

            }
            // Advanced for every shop, matched or not, so _id always equals the shop's position. A
            // match at the third shop gets _id 2.
            index++;
        }

        return cursor;
    }

    private void showShopDetails(final Shop shop) {
        // The image is made square at a quarter of the screen width: a 1080 px screen gives 270
        // px.
        int width=getScreenWidth();
        View sheetView = findViewById(R.id.bottom_sheet);
        ((TextView) sheetView.findViewById(R.id.shopName_textView)).setText(shop.getName());
        ((TextView) sheetView.findViewById(R.id.address_textView)).setText(shop.getAddress());
        ((TextView) sheetView.findViewById(R.id.category_name)).setText(shop.getEmail());
        ImageView shopImageView = sheetView.findViewById(R.id.shop_imageView);
        shopImageView.getLayoutParams().height = width / 4;
        shopImageView.getLayoutParams().width = width / 4;
        // Any exception or OutOfMemoryError from starting the image load is swallowed, so the
        // sheet still opens with its text filled.
        try {
            Picasso.get().load(shop.getImageUrl()).into(shopImageView);
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
        }

        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The listener is replaced on every call, so it always opens the details of the shop shown
        // last.
        sheetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MapMerchantsActivity.this, ShopDetailsActivity.class);
                intent.putExtra("shop_id", shop.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the width from the default display's metrics, the same measure used to size the shop
     * image.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}

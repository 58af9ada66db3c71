/*
 * Shows one shop, fetched from the server by the id in the intent. onCreate starts loadShop and
 * asks the map fragment for its map. When the request returns, populateViews fills the text
 * fields, the category labels, an image pager that scrolls by itself when there are several
 * images, and the opening hours list. The map stays hidden until showShopOnMap runs, called from
 * whichever of populateViews and onMapReady finds both the shop and the map present. Tapping the
 * map or the address opens MapActivity with the shop, and a swipe or destroy cancels the scroll
 * timer.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.CustomerApi;
import app.network.request.ResultListener;
import app.ui.adapters.CategoryAdapter;
import app.ui.adapters.ImagePagerAdapter;
import app.ui.common.ScreenTracker;
import app.wallet.Label;
import app.wallet.Section;
import app.wallet.Shop;
import app.wallet.Weekday;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShopDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Null until the request in loadShop returns; the address click and onMapReady check it before
     * use.
     */
    private Shop shop;
    /**
     * Null until onMapReady runs; populateViews only draws the marker once this is set.
     */
    private GoogleMap googleMap;

    /**
     * Populate views with shop details
     */
    protected void populateViews() {
        setTitle(shop.getName());
        ((TextView) findViewById(R.id.shopPhone_textView)).setText(shop.getPhone());
        ((TextView) findViewById(R.id.shopLocation_textView)).setText(shop.getAddress());
        ((TextView) findViewById(R.id.shopName_textView)).setText(shop.getName());
        ((TextView) findViewById(R.id.desc_textView)).setText(Html.fromHtml(shop.getDescription()));
        // An empty string or the literal text "null" hides the view. The text is still set either
        // way, and getEmail and getWebsite must be non-null.
        if (shop.getEmail().equals("null") || shop.getEmail().equals(""))
            findViewById(R.id.shopEmail_textView).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.shopEmail_textView)).setText(shop.getEmail());
        if (shop.getWebsite().equals("null") || shop.getWebsite().equals(""))
            findViewById(R.id.shopWebsite_textView).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.shopWebsite_textView)).setText(shop.getWebsite());
        // A zero latitude or longitude counts as no location, so such a shop shows no map. If the
        // map is not ready yet, onMapReady draws the marker later instead.
        if (googleMap != null && shop.getLatitude() != 0 && shop.getLongitude() != 0)
            showShopOnMap(shop);
        // One label for each section title, followed by one for each tag word when the
        // tags are non-empty.
        ArrayList<Label> labels = new ArrayList<>();
        for (Section section: shop.getCategories())
            labels.add(new Label(section.getTitle()));
        if (!TextUtils.isEmpty(shop.getTags())) {
            for (String word: shop.getTagWords())
                labels.add(new Label(word));
        }
        ((RecyclerView) findViewById(R.id.categories_recyclerView)).setAdapter(new CategoryAdapter(labels));
        // One page per image URL; the tab layout is tied to the pager so it follows the current
        // page.
        imagesPager.setAdapter(new ImagePagerAdapter(getActivityContext(), shop.getImageUrls()));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(imagesPager);
        // Auto-scroll needs at least two pages. With one image or none, no timer is created and
        // timer stays null.
        if (shop.getImageUrls().size() > 1) {
            final Handler handler = new Handler();
            final Runnable pageTask = new Runnable() {
                public void run() {
                    // Wraps from the last page back to the first. Because currentPage starts at
                    // -1, the first tick moves to page 0; with three images the pages run 0, 1, 2,
                    // 0 and so on.
                    if (currentPage == imagesPager.getAdapter().getCount() - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    imagesPager.setCurrentItem(currentPage, true);
                }
            };
            timer = new Timer();
            // TimerTask runs on the Timer's own thread, so each tick posts pageTask to the
            // Handler, and the page change runs on the thread that created the Handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(pageTask);
                }
            }, 100, 4500);
            imagesPager.setOnTouchListener(new View.OnTouchListener() {
                float startX;

                // Records x on finger down. On move or up, a horizontal distance of more than 150
                // px from that point counts as a swipe.
                private boolean isSwipe(MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            return false;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                            return Math.abs(startX - event.getX()) > 150;
                    }
                    return false;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isSwipe(event)) {
                        // The first swipe stops auto-scroll for the rest of this screen's life;
                        // nothing here restarts the timer.
                        timer.cancel();
                    }
                    // Returning false still lets the pager handle the touch and scroll by hand.
                    return false;
                }
            });
        }
        showOpeningHours();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Page index used only by the auto-scroll task.
     */
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_details);
        super.onCreate(savedInstanceState);
        setTitle("");
        ScreenTracker.forActivity(this, "Shop Details");
        // loadShop starts before the map request, but either callback can arrive first; both paths
        // check the other's state before drawing.
        loadShop();
        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync((OnMapReadyCallback) this);
        // Stays hidden until showShopOnMap has a shop with coordinates to show.
        findViewById(R.id.map).setVisibility(View.GONE);
    }

    @Override
    /**
     * Setup views and other listeners
     */
    protected void setupListeners() {
        findViewById(R.id.shopLocation_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same non-zero coordinate rule as the map, so the click does nothing
                // until a shop with a location has loaded.
                if (shop != null && shop.getLatitude() != 0 && shop.getLongitude() != 0) {
                    Intent intent = new Intent(getActivityContext(), MapActivity.class);
                    intent
                            .putExtra("shop", shop);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    /**
     * Setup views
     */
    public void setupViews() {
        progressIndicator = findViewById(R.id.proccess_indicator);
        contentView = findViewById(R.id.form_container);
        imagesPager = (ViewPager) findViewById(R.id.shopsViewPager);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Setting the height to the screen width in pixels makes the image pager as tall as the
        // screen is wide.
        imagesPager.getLayoutParams().height = displaymetrics.widthPixels;
    }

    /**
     * Send email to shop
     *
     * @param v
     */
    public void sendEmail(View v) {
        try {
            // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; the shop's
            // address goes in EXTRA_EMAIL.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{shop.getEmail()});
            startActivity(Intent.createChooser(intent, getString(R.string.choose_app)));
        } catch (ActivityNotFoundException e) {
            // Reached when no app can handle the intent; a short toast says there is no email
            // client.
            Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {

        }
    }

    /**
     * Load shop details from data mentinoned at intent
     */
    protected void loadShop() {
        // A missing extra gives id 0, which is still sent to the server as "0".
        int shopId = getIntent().getIntExtra("shop_id", 0);
        showProgress(true);
        CustomerApi.create(getRequestHandler()).getShopById(String.valueOf(shopId), new ResultListener<Shop, String>() {
            @Override
            public void onResult(Shop result, final String message) {
                showProgress(false);
                // A non-empty imageUrl is put at the front of the imageUrls list, so it becomes the
                // first pager page. This must happen before populateViews builds the pager.
                if (!TextUtils.isEmpty(result.getImageUrl()))
                    result.getImageUrls().add(0, result.getImageUrl());
                // shop must be set before populateViews, which reads it throughout.
                shop = result;
                populateViews();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turns off the map toolbar that would otherwise appear when a marker is tapped.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Draws the marker here only if the shop arrived first; otherwise populateViews draws it.
        if (shop != null && shop.getLatitude() != 0 && shop.getLongitude() != 0)
            showShopOnMap(shop);
    }

    private void showShopOnMap(Shop shop) {
        findViewById(R.id.map).setVisibility(View.VISIBLE);
        LatLng sydney = new LatLng(shop.getLatitude(), shop.getLongitude());
        // The marker is placed at the shop's coordinates with the hue from Shop.getMarkerHue. The
        // camera then jumps there at zoom 14 without animation.
        googleMap.addMarker(new MarkerOptions().position(sydney).title(shop.getName()))
                .setIcon(BitmapDescriptorFactory.defaultMarker(Shop.getMarkerHue()));
        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(shop.getLatitude(), shop.getLongitude()), 14.0f);
        googleMap.moveCamera(zoom);
        final Shop finalShop = shop;
        // Any tap on the map opens MapActivity with the shop as the "shop" extra, like the address
        // click.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                Intent intent = new Intent(getActivityContext(), MapActivity.class);
                intent
                        .putExtra("shop", finalShop);
                startActivity(intent);
            }
        });
    }

    /**
     * For each key of getOpeningHours, adds a day header, then one "start - end" row and a 1 px gray
     * divider per slot. Days appear in the map's key iteration order.
     */
    private void showOpeningHours() {
        LinearLayout timingLayout = (LinearLayout) findViewById(R.id.timing_layout);
        for (int j = 0; j < shop.getOpeningHours().size(); j++) {
            // Keys are read by index from a fresh array of the key set and unboxed to int, so they
            // must be Integer ids that Weekday.fromId accepts.
            int day = (int) shop.getOpeningHours().keySet().toArray()[j];
            //weekday text view
            TextView textView = new TextView(getActivityContext());
            textView.setText(Weekday.fromId(day).getName(getActivityContext()));
            textView.setTextColor(getResources().getColor(R.color.white));
            // The day header is full width, with white text on the accent color and 10 px padding
            // on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textView.setPadding(10, 10, 10, 10);
            textView.setLayoutParams(params);
            textView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            timingLayout.addView(textView);
            // Each slot row is a horizontal LinearLayout holding the start time followed by " - ",
            // then the end time; for example, "09:00 - " and "13:00".
            for (int i = 0; i < shop.getOpeningHours().get(day).size(); i++) {
                LinearLayout childLayout = new LinearLayout(getActivityContext());
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                childLayout.setPadding(10, 10, 10, 10);
                childLayout.setLayoutParams(params);
                childLayout.setBackgroundColor(getResources().getColor(R.color.primary_transparent));
                TextView startTextView = new TextView(getActivityContext());
                startTextView.setTextColor(getResources().getColor(R.color.black));
                startTextView.setText(shop.getOpeningHours().get(day).get(i).getStart() + " - ");
                childLayout.addView(startTextView);
                TextView endTextView = new TextView(getActivityContext());
                endTextView.setTextColor(getResources().getColor(R.color.black));
                endTextView.setText(shop.getOpeningHours().get(day).get(i).getEnd());
                childLayout.addView(endTextView);
                timingLayout.addView(childLayout);
                // A 1 px high gray line under each slot row.
                View view = new View(getActivityContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                ));
                view.setBackgroundColor(getResources().getColor(R.color.gray));
                timingLayout.addView(view);
            }
        }
    }

    private ViewPager imagesPager;
    /** Auto-scrolls the images; cancelled at destroy so it no longer holds this screen. */
    private Timer timer;

    @Override
    protected void onDestroy() {
        // timer is null when the shop had fewer than two images or never loaded.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

}

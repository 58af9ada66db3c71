/*
 * Shows one shop, passed as a serialized "shop" extra, on a map. onCreate fills the address and
 * title, then requests the map asynchronously. When the map is ready, showShop adds a single
 * marker, zooms to it, and makes a marker tap open the location in the Maps app. The shop field
 * must be set in onCreate before onMapReady uses it.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.wallet.Shop;
import app.ui.common.ScreenTracker;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.daldavik.carlo_customer.R;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback{
    Shop shop;
    private GoogleMap googleMap;
    public Marker shopMarker;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        showShop(shop);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ScreenTracker.forActivity(this, "Map");

        // The shop is dereferenced immediately, so the extra must be present. onMapReady later
        // reuses the same field.
        shop = (Shop) getIntent().getSerializableExtra("shop");
        ((TextView) findViewById(R.id.address_textView)).setText(shop.getAddress());
        setTitle(shop.getName());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Each call sets the back-arrow icon and installs the toolbar as the action bar, then lets the
     * superclass apply the title to it.
     */
    @Override
    public void setTitle(CharSequence title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        super.setTitle(title);
    }

    public void showShop(Shop shop) {
        LatLng shopLocation = new LatLng(shop.getLatitude(), shop.getLongitude());

        GoogleMap map = googleMap;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(shopLocation);
        markerOptions.title(shop.getName());
        shopMarker = map.addMarker(markerOptions);
        shopMarker.setIcon(BitmapDescriptorFactory.defaultMarker(Shop.getMarkerHue()));
        // Zoom level 17 gives a close street-level view centred on the shop's own coordinates.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(shop.getLatitude(), shop.getLongitude()), 17);
        googleMap.moveCamera(cu);
        // Tapping the marker opens the location in Google Maps, if installed
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker clickedMarker) {
                // Built from the tapped marker's position. Latitude 41.5, longitude 2.1 and name
                // Cafe give "q=loc:41.5,2.1 ( Acme: Cafe)" as the query.
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:" +
                        clickedMarker.getPosition().latitude + "," +
                        clickedMarker.getPosition().longitude +
                        " ( Acme: " + shop.getName() + ")");

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to the Maps package makes resolveActivity return null when
                // that app is missing, and the tap then starts nothing.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
                // Returning false keeps the map's default marker behaviour, which centres the
                // marker and shows its info window.
                return false;
            }
        });
    }
}

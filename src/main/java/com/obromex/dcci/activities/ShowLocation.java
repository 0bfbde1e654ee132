/*
 * Shows one red marker on a Google map at coordinates that arrive as text intent extras, with the
 * company name as screen title and marker title. onCreate copies the extras into fields and asks
 * the map fragment for its map. onMapReady, which comes later, parses those fields and places the
 * marker and camera, so the fields must be set before the map is ready. The up arrow in the action
 * bar goes back to the previous screen.
 */
package com.obromex.dcci.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obromex.dcci.R;

/**
 * Map screen with one marker at a company's location; the latitude, longitude and company name
 * arrive as intent extras.
 */
public class ShowLocation extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * All three stay null when the intent has no extras, and a missing coordinate also stays null.
     */
    private String latitude, longitude, companyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#167093")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latitude = bundle.getString("Latitude");
            longitude = bundle.getString("Longitude");
            companyName = bundle.getString("companyname");
        }
        // With no extras this passes null, so the action bar shows no company name.
        setTitle(companyName);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The cast assumes R.id.map in the layout is a SupportMapFragment; the marker is added
        // only once the map reaches onMapReady.
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng;
        try {
            // parseDouble throws NullPointerException for a null field and NumberFormatException
            // for text such as "abc"; both land in the catch below.
            latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NumberFormatException | NullPointerException e) {
            // Missing coordinates, e.g. the text "null", leave the map without a marker.
            e.printStackTrace();
            return;
        }
        googleMap.addMarker(new MarkerOptions().position(latLng).title(companyName).
                icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // Centres on the marker at zoom 15 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts a Google map inside the "pharmacyMap" field and forwards the screen's lifecycle calls to
 * its MapView. Once the map is ready, it centres on a fixed default location and geocodes the
 * addresses passed to setAddresses on a background thread. Markers are then placed on the UI
 * thread, and the camera is fitted to them. Tapping a marker that has a title and snippet opens a
 * dialog that launches Google Maps at that point. The addresses must be set before the map becomes
 * ready, because geocoding runs once from onMapReady.
 */
package app.screens;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.TextFieldView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.navigation.ScreenArgs;
import app.thread.TaskExecutor;
import app.screens2.BaseScreen;

import app.ui.LocationPermissionHelper;

//////////////////////////////////////////////////////////////////////////
// Pharmacy Map
//////////////////////////////////////////////////////////////////////////

public final class PharmacyMapHandler extends BaseScreen {

    //////////////////////////////////////////////////////////////////////////
    // State
    //////////////////////////////////////////////////////////////////////////

    private ArrayList<String> pharmacies;
    /**
     * These fields are set in onScreenSet and onMapReady. The map stays null until the async
     * callback fires, so every later use checks it first.
     */
    private Field mapField;
    private MapView mapView;
    /**
     * This holds the markers from the latest geocoding run, rebuilt each time on the UI thread.
     */
    private ArrayList<Marker> markers;
    private GoogleMap map;
    private LatLng defaultLocation = new LatLng(40.748368, -73.985809);
    /**
     * This zoom is used both for the default camera and when exactly one pharmacy is found.
     */
    private int zoomLevel = 15;

    //////////////////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void onScreenShown(ScreenArgs args, HashMap extras) {
        super.onScreenShown(args, extras);

        // Before the map is ready this does nothing, because onMapReady turns my-location on
        // itself when permission is held.
        if (LocationPermissionHelper.hasFineLocationPermission(activity) && map != null) map.setMyLocationEnabled(true);
    }

    @Override
    public void onScreenHidden() {
        super.onScreenHidden();

        // Turning my-location off while hidden pairs with the switch-on in onScreenShown.
        if (LocationPermissionHelper.hasFineLocationPermission(activity) && map != null) map.setMyLocationEnabled(false);
    }

    /**
     * The list is stored as given and read once when geocoding starts. Calling this after the map
     * is ready does not add markers.
     */
    public void setAddresses(ArrayList<String> addresses) { pharmacies = addresses; }

    @Override
    public void onScreenDestroyed(){
        super.onScreenDestroyed();
        // These four overrides forward the screen lifecycle to the MapView, which the Maps SDK
        // requires for the map to render and release its resources.
        mapView.onDestroy();
    }
    @Override
    public void onPause(){
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onScreenStarted(){
        super.onScreenStarted();
        mapView.onStart();
    }



    //////////////////////////////////////////////////////////////////////////
    // Callbacks
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        // If the field or its view is missing, mapView stays null and no map is set up.
        mapField = Field.getFieldByName(screen.fields, "pharmacyMap");
        if (mapField != null) {
            if (mapField.view != null) {
                mapView = (TextFieldView) mapField.view;
                // onCreate and onStart are called at once, so the map begins loading as soon as
                // the screen is set.
                mapView.onCreate(null);
                mapView.onStart();
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap controller) {

                        // Once stored, the map can be used by the show/hide handlers and by
                        // geocodeAddresses.
                        map = controller;
                        map.setMapType(1);
                        if (LocationPermissionHelper.hasFineLocationPermission(activity)) {
                            map.setMyLocationEnabled(true);
                            map.getUiSettings().setMyLocationButtonEnabled(true);
                        }
                        map.setIndoorEnabled(true);
                        map.getUiSettings().setZoomControlsEnabled(true);

                        // The camera sits at the default location until geocoding moves it.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, zoomLevel));
                        // The geocoding call is made from here, so it starts only after the map is
                        // ready.
                        TaskExecutor.Factory.newThread(new Runnable() {
                            @Override
                            public void run() {
                                geocodeAddresses();
                            }
                        }, null).start();

                        // Set delegate callback to check whether to handle user marker tap press
                        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Returning false leaves the tap to the map's default behaviour. A
                                // null title happens when the geocoder gave no feature name.
                                if (marker.getTitle() == null || marker.getSnippet() == null) {
                                    return false;
                                }
                                else {
                                    showDirectionsDialog(marker);
                                }
                                return true;
                            }
                        });
                    }

                });

            }
        }

    }

    //////////////////////////////////////////////////////////////////////////
    // Handlers
    //////////////////////////////////////////////////////////////////////////

    private void showDirectionsDialog(Marker marker) {
        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri mapIntent =
                Uri.parse("geo:" +
                        marker.getPosition().latitude +
                        "," +
                        marker.getPosition().longitude +
                        "?q=" +
                        marker.getPosition().latitude +
                        "," +
                        marker.getPosition().longitude +
                        "("+marker.getTitle()+")");


        // For a marker at 1.5, 2.5 titled "X", the URI is "geo:1.5,2.5?q=1.5,2.5(X)".
        final Intent intent = new Intent(Intent.ACTION_VIEW, mapIntent);
        // Make the Intent explicit by setting the Google Maps package
        intent.setPackage("com.google.android.apps.maps");

        ArrayList<Field> buttons = new ArrayList<>();
        // The OK button uses the bar colour, but an empty or white bar colour switches to the
        // background colour. A white or clear background switches to "lightBlue". For example, bar
        // "white" with background "clear" gives "lightBlue".
        String textColor = screen.barColor;
        Field okField = new Field();
        okField.title = SdkCore.config.localize("Okay");
        okField.color = textColor;
        if (textColor.isEmpty() || textColor.equalsIgnoreCase("white")) {
            if (screen.backgroundColor.equalsIgnoreCase("white") || screen.backgroundColor.equalsIgnoreCase("clear"))
                okField.color = "lightBlue";
            else okField.color = screen.backgroundColor;
        }
        okField.clickActionListener = new ClickActionListener() {
            @Override
            public void onClick(Field field) {
                // The flag is set before the external Maps app is started.
                activity.externalUiShowing = true;
                activity.startActivity(intent);
            }
        };
        buttons.add(okField);
        activity.showDialog(
                SdkCore.config.localize("Go to Maps"),
                null, SdkCore.config.localize("You will be redirected to Google Maps"),
                activity.getString(android.R.string.cancel),
                buttons,
                false,
                null
        );
    }

    // Uses the `Geocoder` information to plot each address on the map
    private void geocodeAddresses() {
        // With no addresses, no geocoder backend, or no map yet, nothing is placed and the camera
        // stays on the default location.
        if (pharmacies == null || pharmacies.size() <= 0) return;
        if (!Geocoder.isPresent()) return;
        if (map == null) return;

        // Geocoding is synchronous network work, one request per address, so it runs on its own
        // thread; the markers are placed on the main thread.
        Geocoder coder = new Geocoder(activity, Locale.ENGLISH);
        List<Address> addresses = new ArrayList<>();
        for (String marker : pharmacies) {
            try {
                int firstLineBreakIndex;
                if (marker.length() > 0) {
                    // Only the text before the first "(" is geocoded. For example, "12 Main St
                    // (Pharmacy)" becomes "12 Main St ", keeping the trailing space.
                    firstLineBreakIndex = marker.indexOf("(");
                    String trimmedMarker = marker.substring(0, firstLineBreakIndex);

                    // Only the best match is requested. An address with no match is skipped, and
                    // an IOException is logged so the loop goes on to the next address.
                    List<Address> foundAddresses = coder. getFromLocationName(trimmedMarker, 1);
                    if (foundAddresses.size() > 0) {
                        Address location = foundAddresses.get(0);
                        // The searched text is kept in the Address extras so that it can become
                        // the marker snippet.
                        Bundle extras = new Bundle();
                        extras.putString("rawAddress", trimmedMarker);
                        location.setExtras(extras);
                        addresses.add(location);
                    }
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first removes markers from any earlier run before the new set is added.
                map.clear();

                markers = new ArrayList<>();
                for (Address location : addresses) {
                    MarkerOptions draft = new MarkerOptions();
                    draft.position(new LatLng(location.getLatitude(), location.getLongitude()));
                    draft.title(location.getFeatureName());
                    // The "rawAddress" extra is always set above, so the feature-name fallback
                    // applies only if the extras lack it.
                    draft.snippet(location.getExtras().getString("rawAddress", location.getFeatureName()));
                    Marker placed = map.addMarker(draft);
                    markers.add(placed);
                }
                // One marker centres the camera at zoomLevel. Several are framed by their bounds
                // with 10 pixels of padding. None leaves the camera where it was.
                if (markers.size() == 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), zoomLevel));
                }
                else if (markers.size() > 1) {
                    final LatLngBounds.Builder builder = LatLngBounds.builder();
                    for (int i = 0; i < markers.size(); i++) {
                        builder.include(markers.get(i).getPosition());
                    }
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
                }
            }
        });
    }

}

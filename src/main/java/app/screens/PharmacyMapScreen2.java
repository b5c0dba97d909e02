/*
 * Shows a pharmacy search screen with two modes: a map with one marker per pharmacy, and the
 * inherited row list. The selector view switches between them with a 250 ms horizontal slide.
 * Pharmacies are parsed once from the screen data when the screen is set, and that list feeds both
 * the markers and the rows. Tapping a marker builds a nested detail screen inside a panel pinned
 * to the bottom of the map container. That panel's select button submits the chosen pharmacy
 * through the inherited selection flow, and a downward fling or the screen being covered or closed
 * slides the panel away.
 */
package app.screens;

import resources.ResourceIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewGroupKt;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Pharmacy;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.DrawableLinearLayout;
import com.gardafen.members.sdk.views.FieldSelectorView;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.PlaceholderView;
import com.gardafen.members.sdk.views.TextFieldView;
import com.gardafen.members.sdk.views.rows.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.sequences.SequencesKt;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.navigation.ScreenArgs;

import org.json.JSONObject;

import app.ui.JsonConverter;
import app.ui.LocationPermissionHelper;
import app.ui.SdkUtils;

public final class PharmacyMapScreen2 extends PharmacySearchViewController {
   /**
    * True while map mode is showing. It changes only when a slide animation ends, and it decides
    * whether the footer shows and whether my-location is turned back on in onShown.
    */
   private boolean mapVisible;
   /**
    * Set for the length of a slide, so showMapSlide and showListSlide ignore calls made
    * mid-animation.
    */
   private boolean animating;
   /**
    * Used only for the first camera position; fitBoundsToPharmacies replaces it once the markers
    * are placed.
    */
   private int zoomLevel = 15;
   private GoogleMap googleMap;
   private FrameLayout mapContainer;
   private FrameLayout.LayoutParams detailLayoutParams;
   private DrawableLinearLayout detailLayout;
   private PharmacySelectScreen detailScreen;
   private FieldView infoSheet;
   private TextFieldView mapView;
   /**
    * Pharmacies parsed in onScreenSet. It is the source for both the map markers and the list
    * rows, and each entry keeps a reference to its marker.
    */
   private ArrayList pharmacies = new ArrayList<>();
   /**
    * Detects flings on the detail panel through that panel's touch listener.
    */
   private GestureDetector gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent event) {
         // Claims the down event so that onTouch returns true and the panel keeps receiving the
         // rest of the gesture, including the fling.
         return true;
      }

      @Override
      public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
         // a fast downward swipe dismisses the detail panel
         if (velocityY / SdkCore.defaultFontSize > 500.0F) {
            PharmacyMapScreen2.this.hideDetail(true);
            return true;
         }
         return false;
      }
   });
   /**
    * Shared by both slides. The map moves by the animated value, and every later child of the
    * container sits one container width to its right, so the two move as one strip.
    */
   private ValueAnimator.AnimatorUpdateListener slideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
         PharmacyMapScreen2.this.mapView.setTranslationX((Float) animator.getAnimatedValue());
         // Example: width 1080 and value -540 put the map at -540 and the rows at 540. At -1080
         // the rows reach 0, filling the screen.
         float offset = (float)PharmacyMapScreen2.this.container.getWidth() + (Float) animator.getAnimatedValue();
         int index = PharmacyMapScreen2.this.container.indexOfChild(PharmacyMapScreen2.this.mapView) + 1;
         if (index <= PharmacyMapScreen2.this.container.getChildCount()) {
            for(; index < PharmacyMapScreen2.this.container.getChildCount(); ++index) {
               PharmacyMapScreen2.this.container.getChildAt(index).setTranslationX(offset);
            }
         }

      }
   };

   /**
    * Measures the panel at exactly the map container's width with an unspecified height, so
    * getMeasuredHeight gives its natural content height for the slide animations.
    */
   private void measureDetail() {
      if (this.detailLayout != null && this.mapContainer != null) {
         this.detailLayout.measure(
            View.MeasureSpec.makeMeasureSpec(this.mapContainer.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0)
         );
      }

   }

   /**
    * Prepares the slide by lifting each child after the map up by the map's full height, margins
    * included, so it overlays the map's slot. It also pushes each one right by one container width
    * so it starts off-screen. Example: height 600 with margins of 16 and 16 gives a Y shift of
    * -632.
    */
   private void offsetViewsBelowMap() {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.mapView.getLayoutParams();
      int mapHeight = this.mapView.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
      int index = this.container.indexOfChild(this.mapView) + 1;
      if (index <= this.container.getChildCount()) {
         while(index < this.container.getChildCount()) {
            View child = this.container.getChildAt(index);
            child.setTranslationY((float)(-mapHeight));
            child.setTranslationX((float)this.container.getWidth());
            ++index;
         }
      }

   }

   /**
    * Removes the panel only if it is still attached, so calling this twice or before the panel is
    * added does nothing.
    */
   private void removeDetailLayout() {
      if (this.detailLayout != null) {
         int index = this.mapContainer.indexOfChild(this.detailLayout);
         if (index != -1) {
            this.mapContainer.removeViewAt(index);
         }
      }

   }

   /**
    * Undoes the Y offset left by hideDetail(false), so the panel is seen again when the screen
    * returns. A panel set to GONE by list mode is left as it is.
    */
   private void resetDetailTranslation() {
      if (this.detailLayout != null && this.detailLayout.getVisibility() != 8) {
         this.detailLayout.setTranslationY(0.0F);
      }

   }

   /**
    * Builds fresh params each time: full width, wrapped height and bottom gravity, which anchor
    * the panel to the bottom of the map container. The open animation writes its height into these
    * same params, so calling this again restores the wrapped height.
    */
   private void setupDetailLayout() {
      if (this.detailLayout != null) {
         this.detailLayoutParams = new FrameLayout.LayoutParams(-1, -2);
         this.detailLayoutParams.gravity = 80;
         this.detailLayout.setLayoutParams(this.detailLayoutParams);
      }

   }

   @Override
   public boolean handleBack() {
      // The base class decides first whether back is consumed. The detail screen's select button
      // is then accepted, and it is cancelled and dropped only when back was not consumed.
      boolean handled = super.handleBack();
      if (this.infoSheet != null) {
         this.infoSheet.onAccept();
         if (!handled) {
            this.infoSheet.onCancel();
            this.infoSheet = null;
         }
      }

      return handled;
   }

   @Override
   public void onShown(ScreenArgs args, HashMap values) {
      super.onShown(args, values);
      // Turns my-location back on only in map mode; list mode switched it off in showListSlide.
      if (this.mapVisible && LocationPermissionHelper.hasFineLocationPermission(this.activity) && this.googleMap != null) {
         this.googleMap.setMyLocationEnabled(true);
      }

      this.resetDetailTranslation();
   }

   @Override
   public void onCovered() {
      super.onCovered();
      // Slides the panel down but keeps it attached, so resetDetailTranslation can bring it back.
      this.hideDetail(false);
   }

   @Override
   public void onClosed() {
      super.onClosed();
      if (LocationPermissionHelper.hasFineLocationPermission(this.activity) && this.googleMap != null) {
         this.googleMap.setMyLocationEnabled(false);
      }

      this.hideDetail(false);
   }

   @Override
   public String getManualEntryButtonText() {
      return SdkCore.config.translate("Add a pharmacy manually");
   }

   @Override
   public String getManualEntryPromptText() {
      return SdkCore.config.translate("Don't see the one you want?");
   }

   @Override
   public boolean hasMoreItems() {
      // True when more pharmacies were parsed than the inherited visibleItemLimit.
      return this.pharmacies.size() > visibleItemLimit;
   }

   @Override
   public void onApiError(ApiError error) {
      // Cancels the detail screen's select button before the base class handles the error.
      if (this.infoSheet != null) {
         this.infoSheet.onCancel();
         this.infoSheet = null;
      }

      super.onApiError(error);
   }

   @Override
   public void onDestroyed() {
      super.onDestroyed();
      // The map view gets its lifecycle calls from this screen. It is null when map mode was never
      // set up, so every forwarder here checks for that.
      if (this.mapView != null) {
         this.mapView.onDestroy();
      }

   }

   @Override
   public void onUrlResponse(UrlResponse response) {
      // Cancels the pending select button and turns off location, because a URL response takes the
      // flow onward from this screen.
      if (this.infoSheet != null) {
         this.infoSheet.onCancel();
         this.infoSheet = null;
      }

      if (!SdkUtils.isStandaloneSdk()) {
         this.activity.setHeaderShown(true);
      }

      if (LocationPermissionHelper.hasFineLocationPermission(this.activity) && this.googleMap != null) {
         this.googleMap.setMyLocationEnabled(false);
      }

      super.onUrlResponse(response);
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
      if (this.mapView != null) {
         this.mapView.onLowMemory();
      }

   }

   @Override
   public void onPaused() {
      super.onPaused();
      if (this.mapView != null) {
         this.mapView.onPause();
      }

   }

   @Override
   public void onResumed() {
      super.onResumed();
      if (this.mapView != null) {
         this.mapView.onResume();
      }

   }

   @Override
   public void onScreenSet(Screen screen) {
      // The pharmacies are parsed before super.onScreenSet, so the list is filled before the base
      // class sets up the screen and its views.
      Object listData = SdkUtils.getScreenDataValue(screen, "pharmacies_list_data");
      if (listData instanceof org.json.JSONArray) {
         PharmacyListScreen.parsePharmacies(activity, (org.json.JSONArray)listData, this.pharmacies);
      }

      super.onScreenSet(screen);
      View viewSelector = (View)this.valdaLor.get("viewSelector");
      View pharmacyMap = (View)this.valdaLor.get("pharmacyMap");
      // Map mode needs a map view in the layout and a geo API key. Otherwise the else branch falls
      // back to a plain list with the selector hidden.
      if (pharmacyMap instanceof TextFieldView && SdkUtils.isAlwaysTrue() && SdkUtils.hasGeoApiKey(this.activity)) {
         this.mapVisible = true;
         this.mapView = (TextFieldView)pharmacyMap;
         // The map view is created and resumed right away, because this runs after the screen's
         // own resume has already been forwarded.
         this.mapView.onCreate(null);
         this.mapView.onResume();
         final PharmacyMapScreen2 owner = this;
         // The map arrives asynchronously; until then googleMap is null, and every other use of it
         // checks for that.
         this.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
               PharmacyMapScreen2.this.googleMap = map;
               PharmacyMapScreen2.this.googleMap.setMapType(1);
               if (LocationPermissionHelper.hasFineLocationPermission(PharmacyMapScreen2.this.activity)) {
                  PharmacyMapScreen2.this.googleMap.setMyLocationEnabled(true);
                  PharmacyMapScreen2.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
               }

               PharmacyMapScreen2.this.googleMap.setIndoorEnabled(true);
               PharmacyMapScreen2.this.googleMap.getUiSettings().setZoomControlsEnabled(true);
               // Sets an initial camera at fixed coordinates and zoomLevel; fitBoundsToPharmacies
               // moves it again below.
               PharmacyMapScreen2.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.748368D, -73.985809D), PharmacyMapScreen2.this.zoomLevel));
               PharmacyMapScreen2.this.googleMap.clear();

               for(int index = 0; index < PharmacyMapScreen2.this.pharmacies.size(); ++index) {
                  Pharmacy pharmacy = (Pharmacy)PharmacyMapScreen2.this.pharmacies.get(index);
                  // A marker is skipped only when both coordinates are -1, while
                  // fitBoundsToPharmacies skips any pharmacy with either one at -1. The marker
                  // title carries the pharmacy_id so a click can be matched back to its pharmacy.
                  if (pharmacy.lat != -1.0D || pharmacy.lng != -1.0D) {
                     MarkerOptions placeDraft = new MarkerOptions();
                     placeDraft.position(new LatLng(pharmacy.lat, pharmacy.lng));
                     placeDraft.title(pharmacy.pharmacy_id);
                     pharmacy.marker = PharmacyMapScreen2.this.googleMap.addMarker(placeDraft);
                  }
               }

               PharmacyMapScreen2.this.fitBoundsToPharmacies();
               PharmacyMapScreen2.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                  @Override
                  public boolean onMarkerClick(Marker clickedMarker) {
                     // Each click first resets every stored marker to the default icon. It then
                     // finds the pharmacy, either by marker equality or, for entries with no
                     // stored marker, by matching the title to pharmacy_id.
                     PharmacyMapScreen2.this.activity.hideKeyboard();
                     Iterator iterator = PharmacyMapScreen2.this.pharmacies.iterator();
                     Pharmacy selected = null;

                     while(iterator.hasNext()) {
                        Pharmacy pharmacy = (Pharmacy)iterator.next();
                        if (pharmacy.marker != null) {
                           pharmacy.marker.setIcon(BitmapDescriptorFactory.defaultMarker());
                           if (pharmacy.marker.equals(clickedMarker)) {
                              selected = pharmacy;
                           }
                        } else if (pharmacy.pharmacy_id.equals(clickedMarker.getTitle())) {
                           clickedMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
                           selected = pharmacy;
                        }
                     }

                     PharmacyMapScreen2.this.moveCameraToMarker(clickedMarker);
                     // The chosen marker gets a hue that depends on the screen's barColor: 120 for
                     // "green", 260 for "purple" and 180 for anything else.
                     if (PharmacyMapScreen2.this.screen.barColor.equals("green")) {
                        clickedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(120.0F));
                     } else if (PharmacyMapScreen2.this.screen.barColor.equals("purple")) {
                        clickedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(260.0F));
                     } else {
                        clickedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(180.0F));
                     }

                     // The panel is built only when a pharmacy matched and mapContainer was found.
                     // mapContainer is assigned later in onScreenSet, but it is read here only at
                     // click time.
                     if (selected != null && PharmacyMapScreen2.this.mapContainer != null) {
                        // Any earlier panel is removed first, so only one panel is attached at a
                        // time.
                        PharmacyMapScreen2.this.removeDetailLayout();
                        PharmacyMapScreen2.this.detailLayout = new DrawableLinearLayout(PharmacyMapScreen2.this.activity);
                        PharmacyMapScreen2.this.detailLayout.setOrientation(1);
                        PharmacyMapScreen2.this.detailLayout.setBackgroundColor(-1);
                        PharmacyMapScreen2.this.setupDetailLayout();
                        PharmacyMapScreen2.this.detailLayout.setOnTouchListener(new View.OnTouchListener() {
                           @Override
                           public boolean onTouch(View view, MotionEvent event) {
                              return PharmacyMapScreen2.this.gestureDetector.onTouchEvent(event);
                           }
                        });
                        Screen detailData = SdkCore.lifecycle.getScreenByName("PharmacyMapDetail");
                        // The pharmacy is handed to the nested screen through the data of the
                        // shared "PharmacyMapDetail" screen definition, which is written again on
                        // every click.
                        detailData.data.put("pharmacy_data", selected);
                        PharmacyMapScreen2.this.detailScreen = new PharmacySelectScreen();
                        PharmacyMapScreen2.this.detailScreen.activity = PharmacyMapScreen2.this.activity;
                        PharmacyMapScreen2.this.detailScreen.attachActivity(PharmacyMapScreen2.this.activity);
                        // The nested PharmacySelectScreen renders into detailLayout instead of its
                        // own layout. Its container must be set before bindScreen is called.
                        PharmacyMapScreen2.this.detailScreen.container = PharmacyMapScreen2.this.detailLayout;
                        PharmacyMapScreen2.this.detailScreen.onScreenSet(detailData);
                        // The panel is measured before it is attached, so the animation below has
                        // a target height.
                        PharmacyMapScreen2.this.measureDetail();
                        PharmacyMapScreen2.this.mapContainer.addView(PharmacyMapScreen2.this.detailLayout);
                        // Grows the panel height from 0 to its measured height over 250 ms, with
                        // overshoot, by rewriting detailLayoutParams on every frame.
                        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, (float)PharmacyMapScreen2.this.detailLayout.getMeasuredHeight());
                        animator.setDuration(250L);
                        animator.setInterpolator(new OvershootInterpolator(0.75F));
                        animator.start();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                           @Override
                           public void onAnimationUpdate(ValueAnimator heightAnimator) {
                              PharmacyMapScreen2.this.detailLayoutParams.height = Math.round((Float)heightAnimator.getAnimatedValue());
                              PharmacyMapScreen2.this.detailLayout.setLayoutParams(PharmacyMapScreen2.this.detailLayoutParams);
                           }
                        });
                        // Captured so the select button can rebuild the row data from the
                        // pharmacy's raw JSON.
                        final JSONObject rawData = selected.rawData;
                        if (PharmacyMapScreen2.this.detailScreen.selectButton != null) {
                           PharmacyMapScreen2.this.infoSheet = PharmacyMapScreen2.this.detailScreen.selectButton;
                           // Replaces the button's click action, so selecting from the map runs
                           // the same submission path as tapping a list row.
                           PharmacyMapScreen2.this.detailScreen.selectButton.getField().clickActionListener = new ClickActionListener() {
                              @Override
                              public void onClick(Field field) {
                                 // Builds a stand-alone TableRow tagged with the row data, so
                                 // submitSelection finds selectedRow the same way a list tap would
                                 // set it.
                                 TableRowData rowData = new TableRowData(rawData, owner);
                                 PharmacyMapScreen2.this.selectedRow = new TableRow(PharmacyMapScreen2.this.activity);
                                 PharmacyMapScreen2.this.selectedRow.setTag(ResourceIds.row_data, rowData);

                                 // Conversion failures are swallowed, so the submission still
                                 // proceeds, though selectedValues or the action data may stay
                                 // incomplete.
                                 try {
                                    PharmacyMapScreen2.this.selectedValues.clear();
                                    PharmacyMapScreen2.this.selectedValues = JsonConverter.toMap(rowData.rawData);
                                 } catch (Exception ignored) {
                                 }

                                 try {
                                    PharmacyMapScreen2.this.screen.action.data = new JSONObject();
                                    PharmacyMapScreen2.this.screen.action.data.put("selectedData", rowData.rawData);
                                 } catch (Exception ignored) {
                                 }

                                 PharmacyMapScreen2.this.submitSelection();
                              }
                           };
                        }
                     }

                     // Returning true consumes the click, so the map does not apply its default
                     // behaviour for a marker tap on top of the camera move above.
                     return true;
                  }
               });
            }
         });
      } else {
         // Without a map, the parsed pharmacies are shown straight away as rows.
         this.displayedItems = this.pharmacies;
         this.populateRows();
         this.refreshRows();
         if (viewSelector != null) {
            viewSelector.setVisibility(8);
         }
      }

      if (viewSelector != null && viewSelector instanceof FieldSelectorView) {
         final FieldSelectorView selector = (FieldSelectorView)viewSelector;
         selector.setOnSelectionChangeListener(new FieldSelectorView.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
               if (selector.getFieldValue() != null) {
                  // Any selector value other than "MAP" switches to the list, and a null value
                  // does nothing.
                  if (selector.getFieldValue().equals("MAP")) {
                     PharmacyMapScreen2.this.showMapSlide();
                  } else {
                     PharmacyMapScreen2.this.showListSlide();
                  }

               }
            }
         });
      }

      // The content view, when it is a FrameLayout, hosts the detail panel over the map.
      if (this.contentView != null && this.contentView instanceof FrameLayout) {
         this.mapContainer = (FrameLayout)this.contentView;
      }

      // In these modes the list is forced and the selector hidden; showListSlide does nothing
      // unless map mode is showing.
      if (SdkCore.isVoiceAssistantEnabled() || SdkCore.enabled) {
         if (viewSelector != null) {
            viewSelector.setVisibility(8);
         }

         this.showListSlide();
         if (SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {
            // This finds the first TableRow among container's children.
            final View firstRow = (View)SequencesKt.firstOrNull(ViewGroupKt.getChildren(this.container), child -> isTableRow(child));
            if (firstRow != null) {
               // The 600 ms delay lets the rows lay out before the accessibility focus event is
               // sent.
               firstRow.postDelayed(() -> requestFocusEvent(firstRow), 600L);
            }
         }
      }

   }

   @Override
   public void updateFooterVisibility() {
      // Footer visibility follows the mode: hidden on the map, shown on the list.
      if (this.mapVisible) {
         this.footerView.setVisibility(8);
      } else {
         this.footerView.setVisibility(0);
      }

   }

   @Override
   public void onRestored() {
      super.onRestored();
      this.resetDetailTranslation();
   }

   @Override
   public void applyFonts() {
      super.applyFonts();
      // After the fonts change, the nested detail screen is restyled and the panel remeasured,
      // since its height depends on the text sizes.
      if (this.detailScreen != null) {
         this.detailScreen.applyStyles();
      }

      this.setupDetailLayout();
      this.measureDetail();
   }

   /**
    * Fits the camera to every pharmacy whose latitude and longitude are both set, while tracking
    * the min and max of each to find the centre for padding.
    */
   private void fitBoundsToPharmacies() {
      if (this.googleMap != null) {
         LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
         double minLat = 90.0D;
         double minLng = 180.0D;
         double maxLat = -90.0D;
         double maxLng = -180.0D;

         for(int index = 0; index < this.pharmacies.size(); ++index) {
            Pharmacy pharmacy = (Pharmacy)this.pharmacies.get(index);
            if (pharmacy.lat != -1.0D && pharmacy.lng != -1.0D) {
               boundsBuilder.include(new LatLng(pharmacy.lat, pharmacy.lng));
               if (pharmacy.lat < minLat) {
                  minLat = pharmacy.lat;
               }

               if (pharmacy.lng < minLng) {
                  minLng = pharmacy.lng;
               }

               if (pharmacy.lat > maxLat) {
                  maxLat = pharmacy.lat;
               }

               if (pharmacy.lng > maxLng) {
                  maxLng = pharmacy.lng;
               }
            }
         }

         // pad the bounds around the center so a single pharmacy is not zoomed in too far
         if (this.pharmacies.size() > 0) {
            // Example: a single pharmacy at (10, 20) adds (9.99375, 19.99375) and (10.00625,
            // 20.00625), a span of 0.0125 degrees. If no entry has coordinates but the list is not
            // empty, the untouched limits average to (0, 0), so the bounds surround (0, 0).
            boundsBuilder.include(new LatLng((minLat + maxLat) / 2.0D - 0.00625D, (minLng + maxLng) / 2.0D - 0.00625D));
            boundsBuilder.include(new LatLng((minLat + maxLat) / 2.0D + 0.00625D, (minLng + maxLng) / 2.0D + 0.00625D));
         }

         // An empty list leaves the builder with no points, and build() then throws
         // IllegalStateException, as moveCamera does before the map has been laid out; both cases
         // are ignored. The edge padding is defaultFontSize times 42.5, rounded: 2.0 gives 85 px.
         try {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), Math.round(SdkCore.defaultFontSize * 42.5F)));
         } catch (IllegalStateException ignored) {
         }
      }

   }

   /**
    * Event type 8 is the view-focused accessibility event, which moves a screen reader's attention
    * to the view.
    */
   private static void requestFocusEvent(View view) {
      view.sendAccessibilityEvent(8);
   }

   /**
    * Returns a boxed Boolean so it can serve as the predicate of the Kotlin sequence lookup in
    * onScreenSet.
    */
   private static Boolean isTableRow(View view) {
      return view instanceof TableRow;
   }

   private void showListSlide() {
      // Runs only from map mode, with no slide in progress.
      if (!this.animating && this.mapVisible && this.mapView != null) {
         if (LocationPermissionHelper.hasFineLocationPermission(this.activity) && this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(false);
         }

         if (this.detailLayout != null) {
            this.detailLayout.setVisibility(8);
         }

         // Fixes the map's layout height at its current pixel value before the slide.
         this.mapView.getLayoutParams().height = this.mapView.getHeight();
         // Rows are built on the first switch to the list; after that, the rows and placeholders
         // hidden by showMapSlide are just made visible again.
         if (this.displayedItems.size() == 0) {
            this.displayedItems = this.pharmacies;
            this.populateRows();
            this.refreshRows();
         } else {
            for(int index = 0; index < this.container.getChildCount(); ++index) {
               View child = this.container.getChildAt(index);
               if (child instanceof TableRow || child instanceof PlaceholderView) {
                  child.setVisibility(0);
               }
            }
         }

         this.offsetViewsBelowMap();
         // Goes from 0 to minus the width: the map leaves to the left while the rows come in from
         // the right.
         ValueAnimator animator = ValueAnimator.ofFloat(0.0F, (float)(-this.container.getWidth()));
         animator.setDuration(250L);
         animator.addUpdateListener(this.slideUpdateListener);
         animator.start();
         this.animating = true;
         animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               // Once the slide ends, the offsets are cleared and the map is set to GONE, so the
               // rows move up into normal layout.
               PharmacyMapScreen2.this.mapVisible = false;
               PharmacyMapScreen2.this.animating = false;
               int index = PharmacyMapScreen2.this.container.indexOfChild(PharmacyMapScreen2.this.mapView) + 1;
               if (index <= PharmacyMapScreen2.this.container.getChildCount()) {
                  for(; index < PharmacyMapScreen2.this.container.getChildCount(); ++index) {
                     View child = PharmacyMapScreen2.this.container.getChildAt(index);
                     child.setTranslationY(0.0F);
                     child.setTranslationX(0.0F);
                  }
               }

               PharmacyMapScreen2.this.mapView.setVisibility(8);
               PharmacyMapScreen2.this.footerView.setVisibility(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
         });
      }

   }

   private void showMapSlide() {
      // The mirror of showListSlide. It runs only from list mode: the map is made visible first,
      // then the rows are offset, and the strip slides from minus the width back to 0.
      if (!this.animating && !this.mapVisible && this.mapView != null) {
         if (LocationPermissionHelper.hasFineLocationPermission(this.activity) && this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(true);
         }

         this.mapView.setVisibility(0);
         this.offsetViewsBelowMap();
         ValueAnimator animator = ValueAnimator.ofFloat((float)(-this.container.getWidth()), 0.0F);
         animator.setDuration(250L);
         animator.addUpdateListener(this.slideUpdateListener);
         animator.start();
         this.animating = true;
         animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               PharmacyMapScreen2.this.mapVisible = true;
               PharmacyMapScreen2.this.animating = false;

               // Once the map is fully in place, the rows and placeholders are hidden and the
               // footer removed. A panel that list mode set to GONE is shown again.
               for(int index = 0; index < PharmacyMapScreen2.this.container.getChildCount(); ++index) {
                  View child = PharmacyMapScreen2.this.container.getChildAt(index);
                  if (child instanceof TableRow || child instanceof PlaceholderView) {
                     child.setVisibility(8);
                  }
               }

               PharmacyMapScreen2.this.footerView.setVisibility(8);
               if (PharmacyMapScreen2.this.detailLayout != null) {
                  PharmacyMapScreen2.this.detailLayout.setVisibility(0);
               }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
         });
      }

   }

   /**
    * Zooms in to at least level 14 but never out: a camera at 11 goes to 14, while one at 16 stays
    * at 16.
    */
   private void moveCameraToMarker(Marker marker) {
      float zoom = this.googleMap.getCameraPosition().zoom;
      if (zoom <= 14.0F) {
         zoom = 14.0F;
      }

      this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
   }

   /**
    * Slides a visible panel down by its measured height over 250 ms. With remove true, used for a
    * fling, the panel is detached at the end. With false, it stays attached and off-screen until
    * resetDetailTranslation brings it back.
    */
   private void hideDetail(final boolean remove) {
      if (this.detailLayout != null && this.detailLayout.getVisibility() != 8) {
         ValueAnimator animator = ValueAnimator.ofFloat(0.0F, (float)this.detailLayout.getMeasuredHeight());
         animator.setDuration(250L);
         animator.start();
         animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator slideAnimator) {
               PharmacyMapScreen2.this.detailLayout.setTranslationY((Float)slideAnimator.getAnimatedValue());
            }
         });
         animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               if (remove) {
                  PharmacyMapScreen2.this.removeDetailLayout();
               }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
         });
      }

   }
}

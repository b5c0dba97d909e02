/*
 * Turns a templated pharmacy list into a list that can slide to and from a Google map with one
 * marker per pharmacy. onScreenSet fills pharmacies, finds the map and selector views, and records
 * the child range rangeStart..rangeEnd (the map and the view after it). It then either enters map
 * mode or hides that range. showMap and showList share slideAnimator, isMapShown and
 * savedVisibilities. Marker taps and selectMarker actions both lead to selectPharmacy, which shows
 * a card in bottomLayout, and to updateSelectedAction, which fills the sharedState that
 * fillRequestParams later reads.
 */
package app.screens

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.core.view.iterator
import app.data.PharmacyListLoader
import units.DimensionUtils
import app.fields.contains as containsRange
import app.fields.copy
import app.fields.getActionEventStates
import app.fields.getVisibleRect
import app.fields.sendFocusEvent
import app.fields.setActionEventStates
import app.json.FactoryRegistry
import app.json.JsonConverter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import app.navigation.ScreenArgs
import app.res.ResourceIds
import app.template.createField
import app.template.updateActionEventStates
import app.ui.copy
import app.ui.fieldData
import app.ui.JsonConverter as JsonMapper
import app.ui.LocationPermissionHelper
import app.ui.format
import app.fields.findField
import app.ui.SdkUtils
import app.ui.Logger2
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.RequestParams
import com.gardafen.members.sdk.api.UrlResponse
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Pharmacy
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.field.FieldActionEvent
import com.gardafen.members.sdk.views.FieldSelectorView
import com.gardafen.members.sdk.views.TextFieldView
import org.json.JSONArray
import org.json.JSONObject

class PharmacyMapScreen :  TemplatedListViewController() {

    /**
     * The content view as a ViewGroup; bottomLayout is added to it, and its visible rect is used
     * to work out the map's bottom padding.
     */
    private var containerView: ViewGroup? = null
    /**
     * Built by createBottomLayout and holding copies of the manualPharmacy and submit fields;
     * selectPharmacy puts the selected pharmacy's card at index 0.
     */
    private var bottomLayout: ViewGroup? = null
    /**
     * Listener left by the latest selectPharmacy that is still waiting for a layout pass; it is
     * removed before a new selection so that only the newest transition runs.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    private var mapView: TextFieldView? = null
    private var googleMap: GoogleMap? = null
    /**
     * Set to true early by enterMapMode, and otherwise only when a slide animation ends;
     * findViewForField and updateHiddenParam read it to keep list items hidden while the map is
     * up.
     */
    private var isMapShown = false
    private val screenName = "list"
    /**
     * Kept in templated list order, so an index here is also used as the selection, page and
     * action-state index.
     */
    private val pharmacies: MutableList<Pharmacy> = mutableListOf()

    /**
     * Child indexes in container of the map view and the view after it; both stay -1 when the
     * screen has no map view.
     */
    private var rangeStart: Int = -1
    private var rangeEnd: Int = -1
    /**
     * Index in pharmacies of the last selection, or -1; selectPharmacy returns early when the same
     * index comes again, so repeated taps do not rebuild the card.
     */
    private var selectedIndex: Int = -1

    /**
     * Each animation frame is forwarded to updateSlidePosition.
     */
    private val animationUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        this.updateSlidePosition(animation)
    }
    /**
     * Created lazily and shared by showMap and showList, which set the start and end values on
     * each call and add a one-shot end listener; the update listener is added once here and is
     * kept.
     */
    private val slideAnimator by lazy {
        ValueAnimator().apply {
            duration = 350
            addUpdateListener(animationUpdateListener)
        }
    }
    /**
     * Visibility of each view below the map range, recorded before it is hidden and restored by
     * showList; a view with no entry is restored as VISIBLE.
     */
    private val savedVisibilities = mutableMapOf<View, Int>()

    override fun getLabel(): String = screenName

    /**
     * Prepares both sides of a slide. Views after the range are shifted up by the map's height
     * plus its vertical margins, which offsets the space the visible map adds above them, and are
     * moved one container width to the right. The map range and bottomLayout are made visible.
     * Example: a 600 px map with margins of 8 and 8 gives translationY -616, and a 1080 px
     * container gives translationX 1080.
     */
    private fun positionItemsOffscreen() {
        val mapView = this.mapView ?: return

        // The cast throws if the map's layout params are not LinearLayout.LayoutParams.
        val hiddenHeight = (mapView.height + mapView.layoutParams.let {
            it as LinearLayout.LayoutParams; it.topMargin + it.bottomMargin }).toFloat()
        val slideRight = container.width.toFloat()

        ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it)) {
            for (index in it) container.getChildAt(index).let { view ->
                view.translationY = -hiddenHeight
                view.translationX = slideRight
            }
        } }
        (rangeStart..rangeEnd).also { if ((0..container.childCount).containsRange(it)) {
            for (index in it) container.getChildAt(index).let { view ->
                view.visibility = View.VISIBLE
            }
            bottomLayout?.visibility = View.VISIBLE
        } }
    }

    /**
     * The animated value is the x offset for the map range and bottomLayout, and the list views
     * after the range sit one container width to the right of that offset, so both move together.
     * Example: with width 1080 and value -300, the map is at -300 and the list is at 780.
     */
    private fun updateSlidePosition(animation: ValueAnimator) {
        val left = animation.animatedValue as Float
        val right = container.width + left
        (rangeStart..rangeEnd).also { if ((0..container.childCount).containsRange(it)) {
            for (index in it) {
                container.getChildAt(index).translationX = left
            }
            bottomLayout?.translationX = left
        } }
        ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it)) {
            for (index in it) {
                container.getChildAt(index).translationX = right
            }
        } }
    }

    /**
     * Resets every pharmacy marker to the default icon first, so only the given marker stays
     * tinted, then picks a hue in degrees from screen.barColor and moves the camera to it.
     */
    private fun highlightMarker(marker: Marker, animate: Boolean = true) {
        pharmacies.forEach { p -> p.marker?.setIcon(BitmapDescriptorFactory.defaultMarker()) }
        when (screen.barColor) {
            "green" -> marker.setIcon(BitmapDescriptorFactory.defaultMarker(120f))
            "purple" -> marker.setIcon(BitmapDescriptorFactory.defaultMarker(260f))
            else -> marker.setIcon(BitmapDescriptorFactory.defaultMarker(180f))
        }
        moveCameraToMarker(marker, animate)
    }

    /**
     * Builds bounds from each pharmacy whose lat and lng both differ from -1.0, tracking the min
     * and max of each so a center can be taken.
     */
    private fun fitMapToPharmacies() {
        val map = googleMap ?: return
        val boundsBuilder = LatLngBounds.Builder()
        var minLat = 90.0
        var minLng = 180.0
        var maxLat = -90.0
        var maxLng = -180.0
        pharmacies.forEach { p ->
            if (p.lat != -1.0 && p.lng != -1.0) {
                boundsBuilder.include(LatLng(p.lat, p.lng))
                if (p.lat < minLat) minLat = p.lat
                if (p.lng < minLng) minLng = p.lng
                if (p.lat > maxLat) maxLat = p.lat
                if (p.lng > maxLng) maxLng = p.lng
            }
        }
        // Adds two points 0.00625 degrees either side of the center, so the bounds always span at
        // least 0.0125 degrees and a single pharmacy does not give a zero-size box. Example: one
        // pharmacy at (10.0, 20.0) adds (9.99375, 19.99375) and (10.00625, 20.00625).
        if (pharmacies.size > 0) {
            val centerLat = (minLat + maxLat) / 2.0
            val centerLng = (minLng + maxLng) / 2.0
            boundsBuilder.include(LatLng(centerLat - 0.00625, centerLng - 0.00625))
            boundsBuilder.include(LatLng(centerLat + 0.00625, centerLng + 0.00625))
        }
        // newLatLngBounds without a size throws IllegalStateException while the map has no layout
        // yet; the exception is swallowed and the camera stays where it was. The padding is 42.5
        // dp in pixels.
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), DimensionUtils.toPixels(DimensionUtils.dp(42.5f))))
        } catch (e: IllegalStateException) {}
    }

    /**
     * Treats params as a '|'-separated option list and adds TDFieldOptionHidden while the map is
     * shown, removing it otherwise. Example: "a|b" with the map shown becomes
     * "a|b|TDFieldOptionHidden". getString throws if the key is missing.
     */
    private fun updateHiddenParam(itemField: JSONObject) {
        val params = itemField.getString("params").split('|').toMutableList()
        if (isMapShown)
            params.add("TDFieldOptionHidden")
        else
            params.remove("TDFieldOptionHidden")
        itemField.put("params", params.joinToString("|"))
    }

    /**
     * Ignored while a slide is running, when the list is already shown, or when there is no map
     * view.
     */
    private fun showList() {
        if (slideAnimator.isRunning || !isMapShown || mapView == null) return
        if (LocationPermissionHelper.hasFineLocationPermission(activity))
            googleMap?.setMyLocationEnabled(false)

        // Pins the map's layout height to its current pixel height before the list views come
        // back.
        mapView?.apply {
            layoutParams.height = this.height
        }

        ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it)) for (index in it) {
            container.getChildAt(index).let { view -> view.visibility = savedVisibilities[view] ?: View.VISIBLE }
        } }

        positionItemsOffscreen()

        slideAnimator.apply {
            cancel()
            // Goes from 0 to -width: the map range and bottomLayout leave to the left while the
            // list enters from the right.
            setFloatValues(0f, -container.width.toFloat())
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // isMapShown flips only here, so it stays true for the whole slide. Afterwards
                    // the map range and bottomLayout are GONE, and the list views drop their
                    // offsets because layout now places them normally.
                    isMapShown = false
                    (rangeStart..rangeEnd).also { if ((0..container.childCount).containsRange(it)) {
                        for (index in it) container.getChildAt(index).let { view ->
                            view.visibility = View.GONE
                        }
                        bottomLayout?.visibility = View.GONE
                    } }
                    ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it)) {
                        for (index in it) container.getChildAt(index).let { view ->
                            view.translationX = 0f; view.translationY = 0f
                        }
                    } }
                    // Drops this one-shot listener so the next showMap or showList does not run it
                    // as well; the update listener is unaffected.
                    removeAllListeners()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    private fun showMap() {
        // Mirrors showList: ignored while sliding, when the map is already shown, or without a map
        // view.
        if (slideAnimator.isRunning || isMapShown || mapView == null) return
        if (LocationPermissionHelper.hasFineLocationPermission(activity))
            googleMap?.setMyLocationEnabled(true)

        ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it))
        // Records visibilities before anything is hidden, so showList can restore items the list
        // had hidden itself.
        for (index in it) container.getChildAt(index).let { view -> savedVisibilities[view] = view.visibility } }

        positionItemsOffscreen()

        slideAnimator.apply {
            cancel()
            // Goes from -width to 0: the map slides in from the left and pushes the list out to
            // the right.
            setFloatValues(-container.width.toFloat(), 0f)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    isMapShown = true
                    ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it))
                        // The list views are hidden only after they have slid fully out.
                        for (index in it) container.getChildAt(index).let { view -> view.visibility = View.GONE }}
                    removeAllListeners()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Builds a "map" card for the pharmacy via createField, swaps it in for the old card, then
     * slides it up and pads the map's bottom so markers are not covered. A pharmacy missing from
     * the list gives index -1, which matches the initial selectedIndex and returns.
     */
    private fun selectPharmacy(pharmacy: Pharmacy, animate: Boolean = true) {
        val index = pharmacies.indexOf(pharmacy)
        if (selectedIndex == index) return
        selectedIndex = index

        val container = bottomLayout ?: return
        val map = mapView ?: return
        val list = templatedList ?: return
        val field = list.createField(index, "map", type ?: "default") ?: return

        // Only the first child carrying an Int tag is removed; the new card is then inserted at
        // index 0.
        var found = false
        val iterator = container.iterator()
        iterator.forEachRemaining {
            if (!found && it.tag is Int) { iterator.remove(); found = true }
        }

        addDefaultFieldView(container, 0, field)
        // The card container becomes visible here only while the map is shown; otherwise it stays
        // as it was.
        if (isMapShown) container.visibility = View.VISIBLE

        // Drops a listener from an earlier selection that never got its layout pass.
        layoutChangeListener?.let { prev ->
            container.removeOnLayoutChangeListener(prev)
        }

        // Needs measured heights. mapBottomOffset is the gap from the map's bottom to the bottom
        // of the visible area, and the padding is the part of the card that overlaps the map.
        // Example: a 300 px card and a 100 px gap give 200 px of padding.
        fun applyTransition() {
            val visibleRect = containerView?.getVisibleRect() ?: Rect()
            val mapRect = (map.parent as? View)?.getVisibleRect() ?: Rect()
            val mapBottomOffset = visibleRect.bottom - (map.bottom + mapRect.top)
            val layoutHeight = container.height.toFloat()

            // With no animation, or with the container already visible, the card is placed at
            // once; otherwise it slides up from its own height over 400 ms and the padding grows
            // with the visible part. Example: height 300, t 150 and offset 100 give padding 50.
            if (!animate || container.visibility == View.VISIBLE) {
                container.translationY = 0f
                val pad = (layoutHeight - mapBottomOffset).coerceAtLeast(0f).toInt()
                map.setPadding(map.paddingLeft, map.paddingTop, map.paddingRight, pad)
            } else {
                container.translationY = layoutHeight
                ValueAnimator.ofFloat(layoutHeight, 0f).apply {
                    duration = 400
                    addUpdateListener { va ->
                        val t = va.animatedValue as Float
                        container.translationY = t
                        val visible = (layoutHeight - t).coerceAtLeast(0f)
                        val pad = (visible - mapBottomOffset).coerceAtLeast(0f).toInt()
                        map.setPadding(map.paddingLeft, map.paddingTop, map.paddingRight, pad)
                    }
                }.start()
            }
        }

        // The container needs layout again after the child swap, so the transition usually waits
        // one pass through a self-removing listener; if it is already laid out, the transition
        // runs now and null is stored.
        layoutChangeListener =
            if (!container.isLaidOut || container.isLayoutRequested) {
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        applyTransition()
                    }
                }.also { container.addOnLayoutChangeListener(it) }
            } else {
                applyTransition()
                null
            }
    }

    private fun loadPharmacyListData(screen: Screen) {
        // The cast throws if the value exists but is not a JSONArray; when the key is absent, the
        // loader is skipped.
        val array = SdkUtils.getScreenDataValue(screen, "pharmacy_list_data") as JSONArray?
        if (array != null) {
            PharmacyListLoader.load(screen, array, type)
        }
    }

    private fun moveCameraToMarker(marker: Marker, animate: Boolean) {
        val map = googleMap ?: return
        // The zoom is raised to at least 14 and never lowered. Example: 11 becomes 14, while 16
        // stays 16. The animated move takes 400 ms.
        val zoom = map.cameraPosition.zoom.coerceAtLeast(14f)
        val update = CameraUpdateFactory.newLatLngZoom(marker.position, zoom)
        if (animate) {
            map.animateCamera(update, 400, null)
        } else {
            map.moveCamera(update)
        }
    }

    /**
     * Uses the TextFieldView as a map view. onCreate and onStart are called here, and the screen
     * lifecycle methods below forward the later calls. The async callback reads pharmacies when it
     * runs, skips a pharmacy only when both coordinates are -1.0, and titles each marker with
     * pharmacy_id.
     */
    private fun setupMapView(mapViewField: TextFieldView) {
        mapView = mapViewField
        mapViewField.onCreate(null)
        mapViewField.onStart()
        mapViewField.getMapAsync { map ->
            googleMap = map
            if (LocationPermissionHelper.hasFineLocationPermission(activity)) {
                map.setMyLocationEnabled(true)
                map.getUiSettings().setMyLocationButtonEnabled(true)
            }

            map.setMapType(1)
            map.setTrafficEnabled(true)
            map.getUiSettings().setZoomControlsEnabled(true)

            // Fixed starting camera at zoom 15; it stays if fitMapToPharmacies cannot move the
            // camera.
            val position = LatLng(40.748368, -73.985809)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))

            // Clears earlier markers so the loop below does not add duplicates.
            map.clear()
            for (pharmacy in pharmacies) {
                if (pharmacy.lat == -1.0 && pharmacy.lng == -1.0) continue
                val coords = LatLng(pharmacy.lat, pharmacy.lng)
                val m = MarkerOptions()
                m.position(coords)
                m.title(pharmacy.pharmacy_id)
                pharmacy.marker = map.addMarker(m)
            }
            fitMapToPharmacies()

            // onMarkerClick returns true, which tells the map the click is consumed, so its
            // default handling does not run.
            map.setOnMarkerClickListener({ marker ->
                onMarkerClick(marker)
            })
        }
    }

    private fun enterMapMode(mapViewField: TextFieldView) {
        // Hides the list views below the range, records their visibilities, sets up the map, then
        // builds bottomLayout; the map range is left visible without any slide.
        isMapShown = true // so the fields created after list fetched don't appear

        ((rangeEnd + 1) until container.childCount).also { if ((0..container.childCount).containsRange(it))
            for (index in it) { container.getChildAt(index).let { view ->
                savedVisibilities[view] = view.visibility
                view.visibility = View.GONE } }}

        setupMapView(mapViewField)
        createBottomLayout()
    }

    private fun bindSelectionListener(selectorView: FieldSelectorView) {
        selectorView.setOnSelectionChangeListener(object : FieldSelectorView.OnSelectionChangeListener {
            override fun onSelectionChanged() = onSelectionChanged(selectorView)
        })
    }

    /**
     * Only the values "MAP" and "LIST" act; any other value is ignored.
     */
    private fun onSelectionChanged(it: FieldSelectorView) {
        when (it.getFieldValue()) {
            "MAP" -> showMap()
            "LIST" -> showList()
        }
    }

    /**
     * Bottom-aligned vertical layout, hidden at first. The submit copy gets the name map_submit,
     * and a touch listener returning true consumes every touch on it. Its translationY is set to
     * its own height once known, which places it one full height below its resting spot.
     */
    private fun createBottomLayout() {
        bottomLayout = LinearLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
        }.also { layout ->
            screen.findField("manualPharmacy", false)?.let { manualPharmacyField ->

                manualPharmacyField.copy.apply {
                    padding.top = 2f
                    padding.bottom = 6f
                    addDefaultFieldView(layout, null, this)
                } }

            screen.findField("submit", false)?.let { submitField ->
                submitField.copy.apply {
                    this.name = "map_submit"
                    padding.bottom = 16f
                    addDefaultFieldView(layout, null, this)
                }
            }
            layout.setOnTouchListener { _, _ -> true }
            containerView?.addView(layout)

            if (!layout.isLaidOut || layout.isLayoutRequested) { // If not known dimensions, listen and adjust when layout completes
                layout.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        layout.translationY = layout.height.toFloat()
                        layout.removeOnLayoutChangeListener(this)
                    }
                })
            } else {
                layout.translationY = layout.height.toFloat()
            }
        }
    }

    override fun onPushCompleted() {
        super.onPushCompleted()
        // Focus is sent only when the voice assistant is on and SdkCore.enabled is off.
        if (SdkCore.isVoiceAssistantEnabled() || SdkCore.enabled) {
            if (SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {
                // Focus the first item that carries a non-empty accessibility focus tag
                container.children.find { (it.getTag(ResourceIds.accessibility_focus) as? String)?.isNotEmpty() == true }
                    ?.sendFocusEvent()
            }
        }
    }

    /**
     * Turns my-location back on only while the map is shown; onScreenStopped and onUrlResponse
     * turn it off. Permission is checked each time because setMyLocationEnabled throws
     * SecurityException without it.
     */
    override fun onScreenShown(activityType: ScreenArgs, map: HashMap<String, Any?>?) {
        super.onScreenShown(activityType, map)
        if (isMapShown && LocationPermissionHelper.hasFineLocationPermission(activity))
            googleMap?.setMyLocationEnabled(true)
    }

    override fun onScreenStopped() {
        super.onScreenStopped()
        if (LocationPermissionHelper.hasFineLocationPermission(activity))
            googleMap?.setMyLocationEnabled(false)
    }

    /**
     * Reads the field's data model and runs it through the JsonConverter registered for JSONObject
     * if there is one. A missing converter is logged and the raw JSONObject is used instead;
     * non-JSONObject data returns. The pharmacy is matched by equality with rawData, and then
     * selected without any animation.
     */
    private fun selectPharmacyFromField(field: Field) {
        val data = SdkUtils.getFieldDataValue(field, "templated_field_data_model_key")
        val map = (if (data is JSONObject) {
            runCatching {
                @Suppress("UNCHECKED_CAST")
                FactoryRegistry.factories[JSONObject::class] as JsonConverter<JSONObject>?
                    ?: throw IllegalStateException(
                        "No [" + JsonConverter::class.simpleName + "] found for class " + JSONObject::class +
                            ". It should be added manually to " + FactoryRegistry::class.qualifiedName + ".jsonDeserializableMap"
                    )
            }.onFailure { Logger2.logError(FactoryRegistry, it.message) }
                .getOrNull()
                ?.fromJsonOrNull(data) ?: data
        } else null) ?: return

        val pharmacy = pharmacies.find { list -> list.rawData == map } ?: return
        pharmacy.marker?.let { marker ->
            highlightMarker(marker, animate = false)
        }
        selectPharmacy(pharmacy, animate = false)
        updateSelectedAction(pharmacy)
    }

    private fun onMarkerClick(marker: Marker): Boolean {
        activity.dismissKeyboard()
        // Takes the last pharmacy whose marker is this marker, or, for a pharmacy with no marker,
        // whose pharmacy_id equals marker.id. The marker is highlighted even with no match, and -1
        // is then passed on as is.
        val index = pharmacies.indexOfLast { p -> p.marker == marker || p.marker == null && p.pharmacy_id == marker.id }
        val selectedPharmacy = if (index != -1) pharmacies[index] else null
        highlightMarker(marker)
        if (selectedPharmacy != null) {
            selectPharmacy(selectedPharmacy)
            updateSelectedAction(selectedPharmacy)
        }

        // Sync the map field's action event states with the selected marker
        paginationController?.goToPage(index)
        // Works on a copy of the map field's data: the states are updated for index out of
        // pharmacies.size and read back as "actionEventStates". They are stored on the field, then
        // ON_MARKED_SELECTED fires with them.
        val actionEventStates = mapView?.field?.fieldData?.copy()?.let { fieldData ->
            fieldData.updateActionEventStates(index, pharmacies.size)
            fieldData.getJSONArray("actionEventStates")
        }
        mapView?.field?.setActionEventStates(actionEventStates)
        onFieldAction(FieldActionEvent(FieldActionEvent.ON_MARKED_SELECTED, null), mapView?.field?.getActionEventStates())
        return true
    }

    private fun updateSelectedAction(selectedPharmacy: Pharmacy) {
        val data = selectedPharmacy.rawData

        // Store the selected pharmacy data in sharedState
        try {
            // The old map is cleared before conversion, so if toMap or the cast throws,
            // sharedState is left empty.
            sharedState.clear()
            sharedState = JsonMapper.toMap(data) as HashMap<String, Any>
        } catch (e: Exception) {}

        // Also put the selected pharmacy data into the current action's data
        try {
            // Replaces the action's data, so only selectedData remains in it.
            screen.action.data = JSONObject()
            screen.action.data.put("selectedData", data)
        } catch (e: Exception) {}
    }

    /**
     * Runs the pharmacy loader before super, then appends pharmacies parsed from the templated
     * data for type. Map mode needs a map view, the maps library, Play services and no voice
     * assistant or SdkCore.enabled; otherwise the selector and the map range are hidden. rangeEnd
     * is rangeStart + 1, or -1 with no map.
     */
    override fun onScreenSet(screen: Screen?) {
        screen?.apply { loadPharmacyListData(this) }
        super.onScreenSet(screen)

        pharmacies.addAll(templatedList
            ?.data?.get(type)?.mapNotNull { PharmacyParser.fromJsonOrNull(it) }
            ?: emptyList())

        Logger2.logInfo(this, "pharmacies=$pharmacies")
        containerView = contentView as? ViewGroup

        val selectorView = valdaLor.values.find { it is FieldSelectorView } as? FieldSelectorView
        val mapViewField = valdaLor.values.find { it is TextFieldView } as? TextFieldView

        // Index range of the map view and the item after it
        rangeStart = mapViewField?.let { container.indexOfChild(it) } ?: -1
        rangeEnd = if (rangeStart >= 0) rangeStart + 1 else rangeStart

        val isAccessibilityEnabled = SdkCore.isVoiceAssistantEnabled() || SdkCore.enabled
        if (mapViewField != null && SdkUtils.isMapsLibraryPresent() && SdkUtils.isPlayServicesAvailable(activity) && (!isAccessibilityEnabled)) {
            enterMapMode(mapViewField)
        } else {
            selectorView?.apply { visibility = View.GONE }
            (rangeStart..rangeEnd).also { if ((0..container.childCount).containsRange(it)) {
                for (index in it) container.getChildAt(index).let { view ->
                    view.visibility = View.GONE}
                bottomLayout?.visibility = View.GONE
            } }
        }

        selectorView?.let { bindSelectionListener(it) }
    }

    /**
     * Sends erx_vendor_id and erx_vendor_code only when both exist, otherwise pharmacy_id. Missing
     * or non-string address parts become "". A phone that is not exactly 10 characters, such as
     * "15551234567", becomes "" in pharmacy_view.
     */
    override fun fillRequestParams(request: RequestParams) {
        super.fillRequestParams(request)
        if (sharedState.containsKey("erx_vendor_id") && sharedState.containsKey("erx_vendor_code")) {
            request.params["erx_vendor_id"] = sharedState["erx_vendor_id"]
            request.params["erx_vendor_code"] = sharedState["erx_vendor_code"]
        } else {
            request.params["pharmacy_id"] = sharedState["pharmacy_id"]
        }
        val storeName = sharedState["StoreName"] as? String ?: ""
        val addressLine1 = sharedState["Address|AddressLine1"] as? String ?: ""
        val addressLine2 = sharedState["Address|AddressLine2"] as? String ?: ""
        val city = sharedState["Address|City"] as? String ?: ""
        val state = sharedState["Address|State"] as? String ?: ""
        val zipCode = sharedState["Address|ZipCode"] as? String ?: ""
        // Format a 10-digit phone number as (XXX) XXX-XXXX
        val phone = (sharedState["PrimaryPhone"] as? String ?: "").takeIf { it.length == 10 }?.let {
            "(" + it.substring(0, 3) + ") " + it.substring(3, 6) + "-" + it.substring(6, it.length)
        }
        val pharmacyView = format(storeName, addressLine1, addressLine2, city, state, zipCode, phone ?: "")
        request.params["pharmacy_view"] = pharmacyView
    }

    /**
     * Shows loading unless running standalone, and turns off my-location before super handles the
     * response.
     */
    override fun onUrlResponse(response: UrlResponse) {
        if (!SdkUtils.isStandaloneSdk()) {
            activity.setLoading(true)
        }
        if (LocationPermissionHelper.hasFineLocationPermission(activity))
            googleMap?.setMyLocationEnabled(false)
        super.onUrlResponse(response)
    }

    /**
     * Only "selectMarker" with a field is handled here; every other action goes to super.
     */
    override fun onAction(action: Action?, field: Field?) {
        if (action?.value == "selectMarker" && field != null) {
            selectPharmacyFromField(field)
        } else {
            super.onAction(action, field)
        }
    }

    /**
     * Each view returned follows the current mode and loses any slide offsets, so views rebuilt in
     * the middle of a mode switch match the current mode.
     */
    override fun findViewForField(field: Field): View? {
        val v = super.findViewForField(field)?.apply {
            visibility = if (isMapShown) View.GONE else View.VISIBLE
            translationY = 0f; translationX = 0f
        }
        return v
    }

    /**
     * Each converted item gets the hidden option that matches the current mode.
     */
    override fun convert(dataModel: JSONObject, itemField: JSONObject, position: Int, dataModelIndex: Int) {
        super.convert(dataModel, itemField, position, dataModelIndex)
        updateHiddenParam(itemField)
    }

    /**
     * List items are inserted right after the first mapViewField. Example: a map at field index 2
     * gives 3; with no map, super decides.
     */
    override fun findInsertIndex(screen: Screen): Int {
        return screen.fields.indexOfFirst { it.type == "mapViewField" }.takeIf { it != -1 }?.let { it + 1 } ?: super.findInsertIndex(screen)
    }

    /**
     * Adds every view inside bottomLayout, so the state handler also covers the card and buttons.
     */
    override fun provideViewsForFieldStateHandler(): MutableSet<View> {
        val views = super.provideViewsForFieldStateHandler()
        views.addAll(bottomLayout?.descendants ?: emptySequence())
        return views
    }

    /**
     * bottomLayout's children are added only while it is visible and not empty.
     */
    override fun getAnimatedViews(): ArrayList<View>? {
        val combined = super.getAnimatedViews()
        bottomLayout?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }?.let { layout ->
            combined!!.addAll(layout.children)
        }
        return combined!!
    }

    /**
     * Map lifecycle calls follow the screen's, after super in each case.
     */
    override fun onScreenDestroyed() {
        super.onScreenDestroyed()
        mapView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onScreenStarted() {
        super.onScreenStarted()
        mapView?.onStart()
    }
}

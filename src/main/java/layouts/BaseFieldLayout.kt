package layouts

/** The map a map field (TextFieldView, "mapViewField") is built on. */
typealias BaseFieldLayout = com.google.android.gms.maps.MapView

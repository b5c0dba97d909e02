package app.palette

import app.json.FactoryRegistry
import app.json.JsonConverter
import app.palette.parser.PaletteParser
import app.palette.source.PaletteDataSource
import app.ui.Logger2
import app.ui.getScreenDataValue
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.palette.TDPalette
import org.json.JSONObject

/**
 * Provides access to all [TDPalette] available. See [init] before using this object.
 */
object PaletteFactory {
    /**
     * getPalette works before init against an empty map; loadFromJson touches this first and
     * throws until init runs.
     */
    private lateinit var paletteDataSource: PaletteDataSource
    /**
     * Insertion order keeps the logged id list in data source order; a repeated paletteId keeps
     * the later palette.
     */
    private val palettesById = LinkedHashMap<String, TDPalette>()
    private val converter = PaletteParser()

    /**
     * Initialize this object, see [PaletteDataSource] for more details.
     */
    @JvmStatic
    fun init(paletteDataSource: PaletteDataSource) {
        // Only the first call takes effect; later data sources are ignored.
        if (isInitialized) {
            return
        }
        this.paletteDataSource = paletteDataSource
        reloadPalettes()
    }

    /**
     * @return true if [PaletteFactory] is ready to use, false otherwise.
     */
    @JvmStatic
    val isInitialized
        get() = this::paletteDataSource.isInitialized

    private fun reloadPalettes() {
        // Cleared first so ids no longer returned by the source don't linger.
        palettesById.clear()
        val palettes = paletteDataSource.loadPalettes().map {
            Pair(it.paletteId, it)
        }
        palettesById.putAll(palettes)
    }

    private fun loadFromJson(json: JSONObject) {
        val palettes = converter.parse(json)
        // Saves and then reloads, so the map holds what the source returns, not the freshly parsed
        // list.
        paletteDataSource.savePalettes(palettes)
        reloadPalettes()
    }

    fun loadFromScreen(screen: Screen) {
        // An absent or non-JSONObject value returns early and leaves stored palettes unchanged.
        val screenData = screen.getScreenDataValue("palettes")
        // A registered deserializer for JSONObject may replace the value; a missing one is logged.
        val screenPalettes = if (screenData is JSONObject) {
            // runCatching turns a missing deserializer into a failure that is logged, not thrown;
            // the cast itself is unchecked.
            val deserializer = runCatching {
                FactoryRegistry.factories[JSONObject::class] as JsonConverter<JSONObject>?
                    ?: throw IllegalStateException(
                        "No [${JsonConverter::class.simpleName}] found for class ${JSONObject::class}. " +
                                "It should be added manually to ${FactoryRegistry::class.qualifiedName}" +
                                ".factories"
                    )
            }
            deserializer.exceptionOrNull()?.let { Logger2.logError(FactoryRegistry, it.message) }
            // Without a deserializer, or if it yields null, the raw JSONObject is used.
            deserializer.getOrNull()?.fromJsonOrNull(screenData) ?: screenData
        } else {
            null
        } ?: return
        loadFromJson(screenPalettes)
    }

    fun loadSettings(settings: JSONObject) {
        // A missing or non-object "palettes" entry leaves stored palettes unchanged.
        val palettes = settings.optJSONObject("palettes") ?: return
        loadFromJson(palettes)
    }

    /**
     * @param screen The object of properties that contains the desired palette
     *
     * @return The palette defined in [screen] if found, or a default palette.
     */
    private fun resolvePalette(
        screen: Screen,
        paletteIdField: String
    ): TDPalette {
        val paletteInfo = screen.getScreenDataValue("paletteInfo")
        // A registered deserializer for JSONObject may replace the value; a missing one is logged.
        val palettes = if (paletteInfo is JSONObject) {
            val deserializer = runCatching {
                FactoryRegistry.factories[JSONObject::class] as JsonConverter<JSONObject>?
                    ?: throw IllegalStateException(
                        "No [${JsonConverter::class.simpleName}] found for class ${JSONObject::class}. " +
                                "It should be added manually to ${FactoryRegistry::class.qualifiedName}" +
                                ".factories"
                    )
            }
            deserializer.exceptionOrNull()?.let { Logger2.logError(FactoryRegistry, it.message) }
            deserializer.getOrNull()?.fromJsonOrNull(paletteInfo) ?: paletteInfo
        } else {
            null
        }
        // optString gives "" for a missing field; a missing paletteInfo also ends as "" below.
        val id = palettes?.optString(paletteIdField)
        return getPalette(id ?: "")
    }

    /**
     * For the [screen], returns a palette mapped to a json block with the following property:
     * "paletteInfo" -> "screen" = "custom palette id".
     *
     * @return The palette for screen if found, [TDPalette.DEFAULT] if not found, or if
     * there was any errors.
     */
    fun getScreenPalette(screen: Screen): TDPalette {
        return resolvePalette(screen, "screen")
    }

    /**
     * For the [screen], returns a palette mapped to a json block with the following property:
     * "paletteInfo" -> "header" = "custom palette id".
     *
     * @return The palette for the header if found, [TDPalette.DEFAULT] if not found, or if
     * there was any errors.
     */
    fun getHeaderPalette(screen: Screen): TDPalette {
        return resolvePalette(screen, "header")
    }

    /**
     * For the [screen], returns a palette mapped to a json block with the following property:
     * "paletteInfo" -> "footer" = "custom palette id".
     *
     * @return The palette for the footer if found, [TDPalette.DEFAULT] if not found, or if
     * there was any errors.
     */
    fun getFooterPalette(screen: Screen): TDPalette {
        return resolvePalette(screen, "footer")
    }

    /**
     * @param paletteId The id of the palette that should be returned
     *
     * @return The palette mapped to [paletteId] if found, [TDPalette.DEFAULT]
     * if not found, or if there are any errors.
     */
    @JvmStatic
    fun getPalette(paletteId: String): TDPalette {
        // Misses are logged with every known id and return DEFAULT.
        val palette = palettesById[paletteId]
        if (palette == null) {
            Logger2.logInfo(
                this, "No palette found with id=[$paletteId]. Available ids=" +
                        "${palettesById.keys}"
            )
        }
        return palette ?: TDPalette.DEFAULT
    }

}

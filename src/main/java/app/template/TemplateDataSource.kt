package app.template

import com.gardafen.members.sdk.data.Field
import org.json.JSONObject

interface TemplateDataSource {
    fun getRange(range: IntRange?): List<Field?>

    fun getItems(): List<JSONObject>
}

/*
 * Builds a time picker's bounds and starting value from a JSON object, parsing each of three
 * string keys into a TimePickerFormat or null. The three flags are computed once at construction
 * from those nullable values.
 */
package com.gardafen.members.sdk.data.timepicker

import app.json.JsonConverter
import org.json.JSONArray
import org.json.JSONObject

data class TimePickerData(
  val minTime: TimePickerFormat?,
  val maxTime: TimePickerFormat?,
  val initialValue: TimePickerFormat?
) {

  val isThereMinTime: Boolean = minTime != null
  val isThereMaxTime: Boolean = maxTime != null
  /**
   * True only when both bounds exist and share AM or PM; the hours are not compared, so 9.00.AM
   * and 11.30.AM counts.
   */
  val isSameDayTime: Boolean = minTime != null && maxTime != null
      && minTime.dayTime == maxTime.dayTime

  companion object Factory: JsonConverter<TimePickerData> {

    private const val MIN_TIME = "min_hour"
    private const val MAX_TIME = "max_hour"
    private const val INITIAL_TIME = "value"

    override fun fromJson(rawData: JSONObject): TimePickerData {
      return TimePickerData(
          parseToAMPMOrNull(rawData.optString(MIN_TIME)),
          parseToAMPMOrNull(rawData.optString(MAX_TIME)),
          parseToAMPMOrNull(rawData.optString(INITIAL_TIME)))
    }

    // Expects "hours.minutes.AM" or "hours.minutes.PM"
    private fun parseToAMPMOrNull(timePickerParam: String?): TimePickerFormat? {
      // optString returns an empty string for a missing key, and a JSON null reads as the text
      // "null", so both give no value.
      if (timePickerParam.isNullOrEmpty() || timePickerParam == "null") return null

      val hours = timePickerParam.substringBefore(".")
      val minutes = timePickerParam.substringAfter(".").substringBefore(".")
      // Any suffix other than exactly "AM" becomes PM, so "7.45.am" gives hours 7, minutes 45, PM.
      val dayTime = if (timePickerParam.substringAfterLast(".") == "AM") {
        TimePickerFormat.DayTime.AM } else TimePickerFormat.DayTime.PM

      return TimePickerFormat(hours, minutes, dayTime)
    }
  }
}

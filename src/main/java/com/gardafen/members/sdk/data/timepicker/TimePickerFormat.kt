/*
 * Holds a 12-hour time as string hours and minutes plus an AM/PM marker, mutable so it can be
 * overwritten in place. It maps the hour to an index and turns the time, placed on today's date in
 * the device zone, into a UTC timestamp ending in Z.
 */
package com.gardafen.members.sdk.data.timepicker

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

data class TimePickerFormat(
    var hours: String,
    var minutes: String,
    var dayTime: DayTime
){

  enum class DayTime {
    AM, PM
  }

  fun getHourIndex(): Int {
    // Hour 12 maps to -1 and hours 1 to 11 map to 0 to 10; a non-numeric hour throws
    // NumberFormatException.
    return if (hours.toInt() == 12) -1 else hours.toInt() -1
  }

  fun setCurrentTimeValues(hours: String , minutes: String , dayTime: String){
    this.hours = hours
    this.minutes = minutes
    this.dayTime = if(dayTime == "AM") DayTime.AM else DayTime.PM
  }

  fun getUTCFormat(): String {
    // Converts to 24-hour time: 12 AM becomes 0, 12 PM stays 12, and other PM hours gain 12, so 3
    // PM gives 15.
    val mHours = when(hours.toInt()){
        12 -> {
          when(dayTime) {
            DayTime.AM -> 0
            DayTime.PM -> 12
          }
        }
        else -> if (dayTime == DayTime.PM) 12 + hours.toInt() else hours.toInt()
    }
    val today = Calendar.getInstance()

    // Calendar months start at 0, hence the +1 for LocalDateTime; seconds are fixed at 0.
    val formatter = LocalDateTime.of(today.get(Calendar.YEAR),today.get(Calendar.MONTH)+1,
      today.get(Calendar.DAY_OF_MONTH),
      mHours,
      minutes.toInt(),
      0)
      .atZone(ZoneId.systemDefault())

    val date = Date.from(formatter.toInstant())
    val tz = TimeZone.getTimeZone("UTC")
    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    // Formatting in UTC makes the appended Z accurate; 15:30 in a UTC+2 zone yields 13:30:00Z.
    df.timeZone = tz
    df.format(date)
    val nowAsISO = df.format(date)
    return "${nowAsISO}Z"
  }



  companion object {

    val defaultValue = TimePickerFormat("1", "00", DayTime.AM)
  }

}

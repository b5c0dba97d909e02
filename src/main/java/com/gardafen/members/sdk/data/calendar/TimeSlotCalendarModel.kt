package com.gardafen.members.sdk.data.calendar

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.TimeZone
import org.json.JSONObject

internal class TimeSlotCalendarModel(fieldData: JSONObject, timezone: TimeZone) : CalendarDataModel(fieldData, timezone) {
    /**
     * Slot times are shown as short local times in the model's timezone, not the offset of the
     * source string.
     */
    val timeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    private val dateFormat: SimpleDateFormat
    private val timesMap: MutableMap<String, List<String>>

    init {
        timesMap = LinkedHashMap()
        timeFormat.timeZone = timezone
        // Keys are built in the model's timezone, so a Date matches the "date" key for the day it
        // falls on in that zone.
        dateFormat = SimpleDateFormat("yyyy-MM-dd")
        dateFormat.timeZone = timezone

        // Unlike the base class, a missing key or an unparsable time here throws out of the
        // constructor.
        val timeSlots = fieldData.getJSONArray("time_slots")
        for (i in 0 until timeSlots.length()) {
            val group = timeSlots.getJSONObject(i)
            val times = ArrayList<String>()
            val timesSlotsArray = group.getJSONArray("times")
            for (j in 0 until timesSlotsArray.length()) {
                val timeString = timesSlotsArray.getString(j)
                val date = iso8601Format.parse(timeString)
                val localTimeFormat = timeFormat.format(date)
                times.add(localTimeFormat)
            }
            val dateKey = group.getString("date")
            // A repeated "date" key replaces the earlier list but keeps its original position in
            // the map.
            timesMap[dateKey] = times
        }
    }

    fun getTimesForDay(date: Date): List<String>? {
        val dateKey = dateFormat.format(date)
        return timesMap[dateKey]
    }

    override fun isDateSelectable(date: Date): Boolean {
        // The Date gets converted to a String, then matched against timesMap's keys to see if it exists.
        // The result of that match (boolean) is used to determine if the Date is selectable in the calendar.
        val dateKey = dateFormat.format(date)
        return timesMap.containsKey(dateKey)
    }
}

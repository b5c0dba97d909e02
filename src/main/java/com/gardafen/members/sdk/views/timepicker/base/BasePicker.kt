/*
 * A WheelStyle base that adds no members; subclasses supply the value mapping.
 */
package com.gardafen.members.sdk.views.timepicker.base

abstract class BasePicker : WheelStyle

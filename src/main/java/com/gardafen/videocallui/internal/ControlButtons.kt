/*
 * Row of five CircleButtons for a call: camera swap, camera on/off, leave, mute and more options,
 * inflated from a layout and bound by id in init. initialize must run before use. It stores the
 * string formatter and styles each button, and the mute and camera buttons read that formatter
 * every time their state changes. Every click is forwarded to the ControlListener as a
 * ControlAction together with the clicked view.
 */
package com.gardafen.videocallui.internal

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.format.FormatFunction
import uk.DialogLayouts
import uk.DialogResIds
import uk.Drawables
import videocall.ControlAction

private const val ICON_COLOR = -1
private const val ICON_COLOR_PRESSED = -1644826
/**
 * The IN_STATE colors mark the icon of a muted microphone or a camera that is turned off.
 */
private const val ICON_COLOR_IN_STATE = -8632
private const val ICON_COLOR_IN_STATE_PRESSED = -869843
/**
 * Regular buttons share this circle color pair, while the leave button uses the LEAVE pair.
 */
private const val BUTTON_COLOR_REGULAR = -870835943
private const val BUTTON_COLOR_PRESSED_REGULAR = -2013265920
private const val BUTTON_COLOR_LEAVE = -3591910
private const val BUTTON_COLOR_PRESSED_LEAVE = -7335168

class ControlButtons(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: ControlListener? = null
    /**
     * lateinit: setting publishAudio or publishVideo before initialize reaches
     * stringResource.format and throws UninitializedPropertyAccessException.
     */
    private lateinit var stringResource: FormatFunction
    private lateinit var talkBackCheck: () -> Boolean?
    private val moreOptionsButton: CircleButton
    private val cameraSwapButton: CircleButton
    private val leaveCallButton: CircleButton
    private val cameraToggleButton: CircleButton
    private val muteButton: CircleButton

    /**
     * After initialize, false shows the mic-off icon in IN_STATE colors until a click or the
     * caller changes it.
     */
    var publishAudio = false
        set(value) {
            field = value
            updateMuteStyle()
        }

    var publishVideo = false
        set(value) {
            field = value
            updateCameraToggleStyle()
        }

    private fun setupCameraSwapButton() {
        val button: CircleButton = cameraSwapButton
        button.setImageResource(Drawables.cameraSwap)
        setRegularButtonStyling(button)
        button.contentDescription = stringResource.format("Switch to [Front/Back] Camera")
        button.setOnClickListener { view -> listener?.onControlAction(ControlAction.CAMERA_SWAP, view) }
    }

    private fun setupCameraToggleButton() {
        val button: CircleButton = cameraToggleButton
        setRegularButtonStyling(button)
        // This has to run after setRegularButtonStyling, because it overrides the icon colors with
        // the ones for the current publishVideo. In the reverse order, the regular colors would
        // hide the off state.
        updateCameraToggleStyle()
        button.setOnClickListener { view ->
            publishVideo = !publishVideo
            listener?.onControlAction(ControlAction.CAMERA_TOGGLE, view)
        }
    }

    private fun updateCameraToggleStyle() {
        val button: CircleButton = cameraToggleButton
        if (publishVideo) {
            button.setImageResource(Drawables.cameraOn)
            button.iconColor = Color.WHITE
            button.iconColorPressed = ICON_COLOR_PRESSED
            button.contentDescription = stringResource.format("Turn Off Camera")
        } else {
            button.setImageResource(Drawables.cameraOff)
            button.iconColor = ICON_COLOR_IN_STATE
            button.iconColorPressed = ICON_COLOR_IN_STATE_PRESSED
            button.contentDescription = stringResource.format("Turn On Camera")
        }
    }

    private fun setupHangupButton() {
        val button: CircleButton = leaveCallButton
        button.setImageResource(Drawables.hangup)
        // The leave button skips setRegularButtonStyling and sets all four colors itself.
        button.buttonColor = BUTTON_COLOR_LEAVE
        button.buttonColorPressed = BUTTON_COLOR_PRESSED_LEAVE
        button.iconColor = ICON_COLOR
        button.iconColorPressed = ICON_COLOR_PRESSED
        button.contentDescription = stringResource.format("Leave Call")
        button.setOnClickListener { view -> listener?.onControlAction(ControlAction.HANGUP, view) }
    }

    private fun setupMenuButton() {
        val button: CircleButton = moreOptionsButton
        button.setImageResource(Drawables.menu)
        setRegularButtonStyling(button)
        button.contentDescription = stringResource.format("More Options")
        button.setOnClickListener { view -> listener?.onControlAction(ControlAction.MENU, view) }
    }

    private fun setupMuteButton() {
        val button: CircleButton = muteButton
        setRegularButtonStyling(button)
        // As with the camera toggle, this runs after the regular styling so that the state colors
        // win.
        updateMuteStyle()
        button.setOnClickListener { view ->
            publishAudio = !publishAudio
            listener?.onControlAction(ControlAction.MUTE, view)
        }
    }

    private fun updateMuteStyle() {
        val button: CircleButton = muteButton
        if (publishAudio) {
            button.setImageResource(Drawables.micOn)
            button.iconColor = Color.WHITE
            button.iconColorPressed = ICON_COLOR_PRESSED
            button.contentDescription = stringResource.format("Turn Off Microphone")
        } else {
            button.setImageResource(Drawables.micOff)
            button.iconColor = ICON_COLOR_IN_STATE
            button.iconColorPressed = ICON_COLOR_IN_STATE_PRESSED
            button.contentDescription = stringResource.format("Turn On Microphone")
        }
    }

    private fun setRegularButtonStyling(button: CircleButton) {
        button.iconColor = ICON_COLOR
        button.iconColorPressed = ICON_COLOR_PRESSED
        button.buttonColor = BUTTON_COLOR_REGULAR
        button.buttonColorPressed = BUTTON_COLOR_PRESSED_REGULAR
    }

    /**
     * Each setup step touches only its own button, so their order does not matter.
     * isTalkBackActivated is stored in talkBackCheck.
     */
    fun initialize(
        stringResource: FormatFunction,
        isTalkBackActivated: () -> Boolean?
    ) {
        this.stringResource = stringResource
        talkBackCheck = isTalkBackActivated
        setupCameraSwapButton()
        setupCameraToggleButton()
        setupHangupButton()
        setupMuteButton()
        setupMenuButton()
    }

    /**
     * This replaces any earlier listener. Before it is set, clicks still flip the toggles' own
     * state, but nothing is notified.
     */
    fun setEventListener(listener: ControlListener) {
        this.listener = listener
    }

    interface ControlListener {
        fun onControlAction(action: ControlAction, view: View)
    }

    init {
        // attachToRoot true adds the inflated buttons as children of this LinearLayout, where the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(DialogLayouts.controlButtons, this, true)
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        moreOptionsButton = findViewById(DialogResIds.moreOptions)
        cameraSwapButton = findViewById(DialogResIds.cameraSwap)
        leaveCallButton = findViewById(DialogResIds.leaveCall)
        cameraToggleButton = findViewById(DialogResIds.cameraToggle)
        muteButton = findViewById(DialogResIds.mute)
        if (isInEditMode) {
            // The layout editor has no caller, so the preview uses plain String.format and a
            // TalkBack check of false to show styled buttons.
            initialize({ format, params -> String.format(format, params) }) { false }
        }
    }
}

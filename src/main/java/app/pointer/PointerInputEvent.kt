package app.pointer

import android.view.MotionEvent

/**
 * The pointer event that is given to [PointerInputProcessor].
 */
class PointerInputEvent(private val timestamp: Long,
                        val pointers: List<PointerInputEventData>,
                        val motionEvent: MotionEvent)

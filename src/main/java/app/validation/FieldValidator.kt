package app.validation

import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.fields.StringFormats
import app.screens2.BaseScreen
import app.ui.SdkUtils
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.data.Field
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * FieldValidator
 * ---------------
 * Asynchronously validates [Field] values by talking to the backend validation endpoint.
 *
 * Threading model
 * ---------------
 *  - Executes the blocking network call on a lazily created single background thread pool
 *    (see [executor] -> `ThreadPoolExecutor(0, 1, …)`).
 *  - The results are posted back to the main thread by [handler] for UI-safe callback delivery.
 *
 * Debounce / races
 * ----------------
 *  - `onValueEntered` waits ~750ms before kicking off a validation so users can type continuously.
 *  - `startValidation` assigns a monotonic `requestCounter` so we can ignore stale results.
 *
 * Детальне пояснення (людською мовою)
 * -----------------------------------
 *  - Коли користувач вводить текст у поле, викликається [onValueEntered]. Якщо поле має
 *    спеціальний параметр (`TDFieldOptionAsyncValidation`), ми *спочатку* скасовуємо будь-який
 *    попередній pending‑запуск валідації, а після 750 мс запускаємо нову.
 *  - Для вже запущеного запиту ми присвоюємо унікальний ідентифікатор (`requestCounter`). Коли
 *    результат повертається, ми перевіряємо, що він усе ще актуальний (і що значення не змінилось).
 *    Таким чином ми ігноруємо «застарілі» результати і не перезаписуємо нові помилки старими.
 *  - Сам мережевий виклик відбувається у фоновому потоці, а результат доставляємо у головний потік
 *    і лише після всіх перевірок.
 */
class FieldValidator(
    private val tdField: Field,
    private val page: BaseScreen?,
    private val onPreValidation: (Long, String?) -> Unit,
    private val onFailedToValidate: (Long, String?) -> Unit,
    private val onValidationSuccess: (Long, String?) -> Unit,
    private val onValidationError: (Long, String?) -> Unit
) {
    /**
     * Handler that delivers callbacks on the **main (UI) thread**.
     * This guarantees it is safe to manipulate Views in the callback lambdas.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Monotonically increasing id for each validation attempt.
     * Lets us ignore stale results if the user types more characters while
     * a previous request is still in flight.
     */
    private var requestCounter: Long = 0

    /** Human-readable error message returned by the server, if any. */
    private var errorMessage: String? = null

    /** Returns the current error message (if validation failed). */
    fun getErrorMessage(): String? = errorMessage

    /** Last value that was submitted to the validator; helps skip duplicate validations. */
    private var lastValue: String = ""

    /**
     * Entry point invoked by the view when the field's text changes.
     *
     * Behavior:
     *  - Only proceeds if the [Field] has the `TDFieldOptionAsyncValidation` flag.
     *  - Clears any scheduled runnables (`handler.removeCallbacksAndMessages(null)`) to avoid
     *    running stale delayed validations.
     *  - Schedules a delayed validation (~750ms) as a debounce window, only when text is non-empty.
     */
    fun onValueEntered(value: String?) {
        // A null params list disables async validation entirely; no callback fires and nothing is
        // scheduled.
        tdField.params?.let {
            if (it.contains("TDFieldOptionAsyncValidation")) {
                // Resetting lastValue lets a retyped value that equals the last submitted one be
                // validated again, and makes an in-flight result for the old text fail the
                // staleness check below.
                lastValue = ""

                if (value != null && value.isNotEmpty()) {
                    // Pending debounce runnables and queued result posts on this handler are both
                    // dropped, so only the newest keystroke can schedule work or deliver a result.
                    handler.removeCallbacksAndMessages(null)
                    // Small delay before firing (750ms).
                    scheduleValidation(value)
                } else {
                    // Clearing the field cancels pending work without starting a request, so no
                    // callback reports the empty value.
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * Starts an asynchronous validation for the given [value].
     * The network call runs on a background thread; results are delivered back to
     * the main thread via [handler] (see [runValidation]).
     */
    fun startValidation(value: String) {
        // Create a unique token for this validation attempt.
        val requestId = ++requestCounter

        // Inform caller we are starting a validation (typically to reset UI/error state).
        onPreValidation(requestId, value)

        // Run the actual work off the UI thread.
        executor.execute {
            // The shared executor has one thread and an unbounded queue, so requests from all
            // validators run strictly in submission order.
            runValidation(value, requestId)
        }
    }

    /**
     * When the view knows the text has changed and wants to explicitly validate,
     * this de-duplicates by skipping values identical to the last validated value.
     */
    fun validateIfChanged(value: String?) {
        // Null, empty and already-submitted values are skipped; the debounce in onValueEntered
        // clears lastValue first, so this check mostly filters direct calls.
        if (value != null && value.isNotEmpty() && lastValue != value) {
            startValidation(value)
        }
    }

    /**
     * Schedules a delayed validation. The delay improves UX while the user is
     * still typing, preventing a request on every character.
     */
    fun scheduleValidation(value: String?, timeout: Long = 750) {
        // Runs on the main looper, so validateIfChanged and startValidation execute on the main
        // thread and requestCounter is only incremented there.
        handler.postDelayed({ validateIfChanged(value) }, timeout)
    }

    /**
     * Performs the blocking network call and evaluates the response.
     * This method runs on the background executor. It must not touch UI.
     */
    private fun runValidation(value: String, id: Long) {
        // Build POST body for the validation endpoint.
        val body = HashMap<String, Any?>().apply {
            put("field_name", tdField.name)
            put("value", value)
            put("type", tdField.type)
            tdField.screen?.let { put("screen_name", it.name) }
            SdkCore.currentUser?.let { put("logged_in_member_id", it.memberID) }
            // member_id is sent only when the page state holds that key, even if its stored value
            // is null.
            if (page != null && page.requestParams.params.containsKey("member_id")) {
                put("member_id", page.requestParams.params["member_id"])
            }
            // Values copied from the action data are written after the standard keys and can
            // overwrite them, for example "value" or "field_name".
            tdField.action?.data?.let { data ->
                SdkUtils.copyJsonToMap(this, data)
            }
        }

        // Update the last submitted value before the network call completes.
        lastValue = value

        // Determine endpoint: field-specific action override or default validation endpoint.
        val action = tdField.action
        // Only a "url" action supplies a custom endpoint; any other action type falls back to the
        // default path.
        val endPoint: String? = if (action != null && action.type == "url") {
            action.value
        } else {
            "/field_validation"
        }

        // Perform the blocking web call (ONLY in background).
        val result: Pair<Boolean, Any?> = SdkCore.apiConfig.makeApiCall(
            ApiClient.HttpMethod.POST,
            endPoint,
            body,
            false
        )

        // If the screen under this field is not the top-most one anymore, ignore the result.
        val screen = page?.screenStackController?.topScreen
        // A result is dropped when another screen sits on top; with no page or an empty stack it
        // is still delivered.
        if (screen != null && screen !== page) {
            return
        }

        // If value changed since we started, or this is no longer the latest request, ignore.
        if (lastValue.isEmpty() || lastValue != value) {
            // lastValue is cleared by onValueEntered, so an empty or different lastValue means the
            // user edited the field after this request was sent.
            return
        }
        // A newer startValidation bumped the counter, so this response is superseded even if the
        // text is identical.
        if (requestCounter != id) {
            return
        }

        // Prepare user-facing error message (if present).
        errorMessage = ApiClient.extractErrorMessage(result)

        // Deliver callbacks on the main thread — this is required because
        // the callbacks will likely update Views.
        handler.post { postResult(result, id) }
    }

    /**
     * Converts backend result into one of the 3 outcomes and triggers the corresponding callback.
     * Runs on the **main thread**.
     */
    private fun postResult(result: Pair<Boolean, Any?>, id: Long) {
            // result.first reports transport success; a successful call can still carry a server
            // error message, which counts as a validation error.
            if (result.first) {
            if (errorMessage != null) {
                    onValidationError(id, errorMessage)
                } else {
                    onValidationSuccess(id, null)
                }
            } else {
            // The request itself did not succeed.
            errorMessage = StringFormats.localize("Your request could not be completed. Please try again.")
            // The generic localized message replaces any extracted one, so getErrorMessage returns
            // it after a failed request.
            onFailedToValidate(id, errorMessage)
        }
    }

    /**
     * Shared by every instance, so one slow request delays validation on all fields.
     */
    companion object {
        // --- Background executor (single-threaded, shared across validators) -----
        //
        // At most one worker thread serves all FieldValidator instances; it is created
        // lazily on first use and released after 3 seconds without work.
        private val executor: ExecutorService by lazy {
            // Zero core threads with keep-alive 3 lets the single worker exit after 3 seconds idle
            // and be recreated on the next task.
            ThreadPoolExecutor(
                0,                       // core threads
                1,                       // max threads
                3,                       // keep-alive
                TimeUnit.SECONDS,        // unit for keep-alive
                LinkedBlockingQueue()    // pending validations
            )
        }
    }
}

/*
 * A TextWatcher that also holds a selected country option. Two watcher callbacks are no-ops, which
 * leaves afterTextChanged to implementers.
 */
package phonecode

import android.text.TextWatcher
import com.gardafen.members.sdk.data.FieldOption

interface CountryChangeListener : TextWatcher {
    val selectedOption: FieldOption?
    fun setCountryOption(option: FieldOption?)
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

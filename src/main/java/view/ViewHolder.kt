/*
 * Wraps an Android View and exposes it through ViewContract, declaring no members.
 */
package view

import android.view.View

class ViewHolder(
    private val view: View
) : ViewContract

/*
 * Outcome of a panel call: the decoded reply, or a message for the user.
 */
package com.telvitor.app.data.panel

sealed class PanelResult<out T> {
    data class Success<T>(val data: T) : PanelResult<T>()
    data class Error(val message: String) : PanelResult<Nothing>()
}

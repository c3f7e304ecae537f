/*
 * Editor-action callback that hides the keyboard for any action or event.
 */
package app.coverage.ui

import android.view.KeyEvent
import android.widget.TextView
import app.common.Utils

val hideKeyboardOnEditorAction: (TextView, Int, KeyEvent?) -> Unit = { v, actionId, event -> Utils.hideKeyboard(v) }

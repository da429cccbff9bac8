package com.obvitro.extensions

import android.content.SharedPreferences

/**
 * Edits the preferences in block and applies the changes.
 */
inline fun SharedPreferences.use(block: (SharedPreferences.Editor) -> Unit) {
  val editor = edit()
  block(editor)
  editor.apply()
}

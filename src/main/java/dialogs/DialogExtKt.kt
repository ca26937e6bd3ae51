package dialogs

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Runs the callbacks in list order. An empty list does nothing.
 */
fun List<(MaterialDialog) -> Unit>.invokeAll(
  dialog: MaterialDialog
) {
  for (fn in this) {
    fn.invoke(dialog)
  }
}

inline fun MaterialDialog.onCancel(
        noinline callback: (MaterialDialog) -> Unit
): MaterialDialog {
  g().add(callback)
  // The listener reads g() when the dialog is cancelled, so callbacks added after this call also
  // run.
  setOnCancelListener { g().invokeAll(this) }
  return this
}

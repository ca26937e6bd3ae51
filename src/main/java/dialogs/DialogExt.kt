@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")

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
  cancelListeners.add(callback)
  // The listener reads cancelListeners when the dialog is cancelled, so callbacks added after this call also
  // run.
  setOnCancelListener { cancelListeners.invokeAll(this) }
  return this
}

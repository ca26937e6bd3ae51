package filepicker

/**
 * Result key of a file picker: a String ArrayList of the chosen file paths.
 */
object FilePickerConstants {
    const val RESULT_PATHS = "result_paths"
}

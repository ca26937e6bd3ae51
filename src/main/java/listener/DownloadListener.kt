package listener

/**
 * Progress of a file being saved: start, percent, then the saved path or the failure.
 */
interface DownloadListener {
    fun onStart()

    fun onProgress(progress: Int)

    fun onFail(message: String?)

    fun onSuccess(savePath: String?)
}

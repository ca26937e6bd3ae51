package upload

/**
 * What QiniuUploader reports: onStart, per file onProgress and then onBlockComplete or onFailed, and onCompleted
 * after the last file.
 */
interface UploadCallback {
    fun onStart()

    fun onProgress(key: String, progress: Double)

    fun onBlockComplete(key: String)

    fun onFailed(key: String, errorMsg: String)

    fun onCancel()

    fun onCompleted()
}

package upload

/**
 * One file to upload to Qiniu: its local path, the upload token and the key it is stored under.
 */
data class UploadTask(val filePath: String, val token: String, val key: String)

/*
 * Uploads a list of files to Qiniu one after another through a single UploadManager that init
 * builds, so init has to run before upload or the lateinit manager is unset. upload reports
 * onStart, then each file's progress and its success or failure, and finally onCompleted. Each
 * next file starts from inside the previous file's completion handler, so a failed file does not
 * stop the rest of the list.
 */
package upload

import android.content.Context
import app.network.StandInServer
import com.qiniu.android.common.FixedZone
import com.qiniu.android.common.Zone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

/**
 * The app's wrapper over Qiniu's UploadManager: init once with the zone, then upload task lists one file after
 * another.
 */
class QiniuUploader private constructor() {
    companion object {
        private val instance = QiniuUploader()

        fun getInstance() = instance
    }

    private lateinit var uploadManager: UploadManager

    /**
     * With the stand-in server set (StandInServer), its host takes the zone's place.
     */
    fun init(context: Context, zone: Zone) {
        val server = StandInServer.url
        uploadManager = UploadManager(
            Configuration.Builder()
                .zone(if (server == null) zone else FixedZone(arrayOf(server.substringAfter("://"))))
                .useHttps(server == null || server.startsWith("https:"))
                .build()
        )
    }

    fun upload(tasks: List<UploadTask>, callback: UploadCallback) {
        callback.onStart()
        uploadFrom(tasks, 0, callback)
    }

    private fun uploadFrom(tasks: List<UploadTask>, index: Int, callback: UploadCallback) {
        // Reaching index == size ends the chain, so an empty list goes straight from onStart to
        // onCompleted.
        if (index == tasks.size) {
            callback.onCompleted()
            return
        }
        val task = tasks[index]
        uploadManager.put(task.filePath, task.key, task.token, { key, info, _ ->
            if (info.isOK) callback.onBlockComplete(key) else callback.onFailed(key, info.error ?: "")
            // Runs whether or not the file succeeded; a null error text reaches onFailed as an
            // empty string.
            uploadFrom(tasks, index + 1, callback)
        }, UploadOptions(null, null, false, { key, percent -> callback.onProgress(key, percent) }, null))
    }
}

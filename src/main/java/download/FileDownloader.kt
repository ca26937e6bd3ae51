/*
 * Streams a download response into a file while reporting to a DownloadListener. The Response
 * overload takes the body's byte stream and content length and hands them to the File overload.
 * That overload calls onStart and makes sure the file exists. It then copies the stream in 8 KiB
 * chunks through a buffered output stream, reporting progress after each chunk. It ends with
 * onSuccess and the absolute path, or with onFail on an IOException, and it closes both streams in
 * every case.
 */
package download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import listener.DownloadListener
import okhttp3.ResponseBody
import retrofit2.Response

object FileDownloader {

    private val bufferSize = 8 * 1024

    private fun getBufferSize(): Int {
        return bufferSize
    }

    fun saveResponse(path: String, response: Response<ResponseBody>, downloadListener: DownloadListener) {
        val file = File(path)
        // A null body throws a NullPointerException here, before the listener receives onStart.
        val inputStream = response.body()!!.byteStream()
        saveResponse(file, inputStream, response.body()!!.contentLength(), downloadListener)
    }

    fun saveResponse(
        file: File,
        inputStream: InputStream,
        length: Long,
        downloadListener: DownloadListener
    ) {
        downloadListener.onStart()
        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdir()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                downloadListener.onFail("createNewFile IOException")
            }

        }
        var bos: OutputStream? = null
        try {
            // FileOutputStream opens the file for overwriting, so any earlier content is replaced
            // rather than appended to.
            bos = BufferedOutputStream(FileOutputStream(file))
            val data = ByteArray(getBufferSize())
            var total: Long = 0
            var count: Int
            while (true) {
                count = inputStream.read(data, 0, getBufferSize())
                if (count == -1) {
                    break
                }
                bos.write(data, 0, count)
                total += count.toLong()
                // Percent of the expected length, reported after each chunk. For example, 4096 of
                // 16384 bytes gives 25. An unknown length (-1) reports none.
                if (length > 0) {
                    val progress = (100 * total / length).toInt()
                    downloadListener.onProgress(progress)
                }
            }
            // The last chunk is written out before the listener reads the file.
            bos.flush()
            downloadListener.onSuccess(file.absolutePath)

        } catch (e: IOException) {
            downloadListener.onFail("IOException")
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output
            // close.
            try {
                inputStream.close()
            } catch (e: IOException) {
                // Ignore
            }

            try {
                bos?.close()
            } catch (e: IOException) {
                // Ignore
            }

        }
    }
}

package utils

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import java.io.File

/**
 * Turns a file path into a file Uri and a shared Uri back into a readable file path.
 */
object UriUtil {
    fun pathToUri(path: String?): Uri = Uri.fromFile(File(path!!))

    fun uriToPath(context: Context, uri: Uri?): String? = uri?.let { UriUtils.uri2File(it)?.absolutePath }
}

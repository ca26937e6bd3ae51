/*
 * Wraps a result for observers with a numeric status, optional data and optional message; each
 * companion factory fixes the status for its case, and code(), data() and message() return the
 * constructor values unchanged.
 */
package resource

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

/**
 * A result for LiveData observers. status: 0 success, 1 error, 2 loading.
 */
class Resource<out T>(val status: Int, val data: T?, val message: String?) {

    fun code() = status

    fun data() = data

    fun message() = message

    companion object {
        fun <T> success(data: T?) = Resource(0, data, null)

        fun <T> error(msg: String, data: T?) = Resource(1, data, msg)

        fun <T> loading(msg: String?) = Resource<T>(2, null, msg)

        fun <T> loading(@StringRes msgId: Int) = Resource<T>(2, null, Utils.getApp().getString(msgId))
    }
}

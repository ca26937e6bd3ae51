package startup

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * App-level start-up after the base application: hands the application to the utility library
 * that the screens use for preferences, toasts and files.
 */
object AppStartup {

    fun init(app: Application) {
        Utils.init(app)
    }
}

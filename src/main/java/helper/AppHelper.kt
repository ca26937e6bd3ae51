package helper

import android.app.Activity
import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The app's router helper: builds the route table once, fills each screen's @Autowired fields and
 * frees the router when the app ends.
 */
class AppHelper private constructor() {

    fun register(activity: Activity) {
        ARouter.getInstance().inject(activity)
    }

    fun release() {
        ARouter.getInstance().destroy()
    }

    companion object {
        private val instance = AppHelper()

        fun init(app: Application) {
            ARouter.init(app)
        }

        fun getInstance() = instance
    }
}

package tracker

import android.app.Activity
import android.util.Log

/**
 * Records each screen as it is created, in the log.
 */
class ActivityTracker private constructor() {

    fun track(activity: Activity) {
        Log.d("ActivityTracker", "created ${activity.javaClass.name}")
    }

    companion object {
        val shared by lazy { ActivityTracker() }
    }
}

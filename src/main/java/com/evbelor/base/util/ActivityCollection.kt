package com.evbelor.base.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack
import kotlin.system.exitProcess

/**
 * Activity管理工具
 *
 */

class ActivityCollection private constructor() {

    // 通过java.util包中的Stack类来作为一个栈存放Activity
    val activities: Stack<Activity> = Stack()

    /**
     * Single shared instance, built on the first getInstanceLazy() call. Kotlin's default lazy mode is
     * synchronized, so racing first calls still get one instance.
     */
    companion object {
        private val instance by lazy { ActivityCollection() }
        fun getInstanceLazy() = instance
    }

    // 添加Activity到容器中
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    // 遍历所有的Activity并finish
    fun finishAll() {
        // Finishes every activity first and clears once afterwards, because removing from the
        // stack inside this loop would invalidate the iterator.
        for (activity in activities) {
            activity.finish()
        }
        activities.clear()
    }

    // 通过finishAll()方法，拿到每一个活动，执行.finish()方法，最后清除。
    // 添加退出功能
    fun killApp(context: Context) {
        finishAll()
        val activityMgr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityMgr.killBackgroundProcesses(context.packageName)
        // 退出程序。
        exitProcess(0)
    }

    /**
     * Does nothing for an activity that was never added.
     */
    fun finishActivity(activity: Activity) {
        if (activities.contains(activity)) {
            activity.finish()
            activities.remove(activity)
        }
    }
}

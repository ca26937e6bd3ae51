/*
 * Application base that creates each registered module by class name and calls its onCreate. On
 * startup it also registers activity lifecycle callbacks, sets up AutoSize for multiple processes
 * and initialises AppHelper, which it releases on termination. The callbacks track each created
 * activity in ActivityTracker and ActivityCollection, and pass destroyed ones to
 * ActivityCollection.finishActivity.
 */
package com.evbelor.base.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.evbelor.base.util.ActivityCollection
import helper.AppHelper
import me.jessyan.autosize.AutoSize
import module.AppModule
import registry.ModuleRegistry
import tracker.ActivityTracker

open class BaseApp : Application() {

    val lifecycleCallbacks : LifecycleCallbacks = LifecycleCallbacks()

    // 按类名实例化已登记的模块并回调其 onCreate,失败的模块被忽略
    fun loadModules(){
        ModuleRegistry.instance.getModuleClassNames().forEach {
            try {
                // newInstance needs an accessible no-argument constructor. A name that cannot be
                // loaded or built is skipped by the empty catch, and an object that is not an
                // AppModule is ignored, so the loop always goes on to the next name.
                val mod  = Class.forName(it).newInstance()
                if (mod is AppModule){
                    mod.onCreate(this)
                }
            }catch (e:Exception){

            }
        }
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install runs as soon as the base context is attached and before onCreate, so
        // classes in secondary dex files can load during startup.
        MultiDex.install(base)
    }

    fun initLibraries(){
        AppHelper.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        loadModules()

        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        AutoSize.initCompatMultiProcess(this)

        initLibraries()
    }

    override fun onTerminate() {
        super.onTerminate()
        AppHelper.getInstance().release()
    }

    class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            ActivityTracker.shared.track(activity)
            ActivityCollection.getInstanceLazy().addActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            ActivityCollection.getInstanceLazy().finishActivity(activity)
        }
    }
}

// Stand-in for Umeng remote config (com.umeng.cconfig.UMRemoteConfig, not served). There is no config
// server: a fetch brings no new values and completes at once; with auto update off the listener is told
// and activates it, with auto update on it is activated directly.
package com.umeng.cconfig

import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class UMRemoteConfig private constructor() {
    private var settings = RemoteConfigSettings.Builder().build()
    private var listener: OnConfigStatusChangedListener? = null

    fun setConfigSettings(settings: RemoteConfigSettings) {
        this.settings = settings
    }

    fun setOnNewConfigfecthed(listener: OnConfigStatusChangedListener) {
        this.listener = listener
    }

    internal fun fetch() {
        if (settings.isAutoUpdateModeEnabled) activeFetchConfig() else listener?.onFetchComplete()
    }

    fun activeFetchConfig() {
        listener?.onActiveComplete()
    }

    companion object {
        private val instance = UMRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

// Stand-in for Umeng remote config's settings (com.umeng.cconfig, not served), see UMRemoteConfig.
package com.umeng.cconfig

class RemoteConfigSettings private constructor(val isAutoUpdateModeEnabled: Boolean) {
    class Builder {
        private var autoUpdate = true

        fun setAutoUpdateModeEnabled(enabled: Boolean) = apply { autoUpdate = enabled }

        fun build() = RemoteConfigSettings(autoUpdate)
    }
}

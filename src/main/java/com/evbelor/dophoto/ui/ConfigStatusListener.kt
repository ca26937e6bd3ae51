/*
 * Listener that activates freshly fetched remote config as soon as a fetch completes, and ignores
 * activation completion.
 */
package com.evbelor.dophoto.ui

import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class ConfigStatusListener : OnConfigStatusChangedListener {

    override fun onFetchComplete() {
        UMRemoteConfig.getInstance().activeFetchConfig()
    }

    override fun onActiveComplete() {
    }

}

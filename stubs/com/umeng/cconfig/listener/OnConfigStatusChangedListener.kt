// Stand-in for Umeng remote config's listener (com.umeng.cconfig, not served), see UMRemoteConfig.
package com.umeng.cconfig.listener

interface OnConfigStatusChangedListener {
    fun onFetchComplete()
    fun onActiveComplete()
}

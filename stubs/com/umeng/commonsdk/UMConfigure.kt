// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure, not served): no analytics are
// collected or sent and nothing is logged; preInit starts the remote-config stand-in's fetch.
package com.umeng.commonsdk

import android.content.Context
import com.umeng.cconfig.UMRemoteConfig

object UMConfigure {
    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
    }

    @JvmStatic
    fun preInit(context: Context, appkey: String?, channel: String?) {
        UMRemoteConfig.getInstance().fetch()
    }
}

/*
 * Passes the printer's version string to the app as a plain, unordered broadcast under the version
 * extra; onError sends nothing.
 */
package com.evbelor.modulemt53.service

import android.content.Intent
import callback.VersionCallback

class VersionListener(private val srv: MT53PrintService) :VersionCallback {
    override fun onVersion(version: String) {
        val intent = Intent("com.evbelor.modulemt53.service.PRINTER_VERSION")
        intent.putExtra("version", version)
        srv.sendBroadcast(intent, null)
    }

    override fun onError(errstr: String) {
    }
}

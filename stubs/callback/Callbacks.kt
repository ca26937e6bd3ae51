// Stand-in for the callback interfaces of the MT53 printer SDK (package callback, vendor library,
// not served): what MT53Helper reports through, as the app's listeners implement them.
package callback

interface BatteryCallback {
    /** Battery level in percent, as text. */
    fun onBattery(electricity: String)
    fun onError(msg: String)
}

interface VersionCallback {
    fun onVersion(version: String)
    fun onError(errstr: String)
}

interface StatusCallback {
    /** 0 standby, 1 cover opened, 2 paper missing, 3 ribbon missing, 4 data error, 5 paper error, 6 print fail,
     *  7 ribbon error, 8 power low, 9 printer error, 10 head too hot, 11 battery too hot, 12 ribbon not matching. */
    fun onStatus(status: Int)
    fun onError(msg: String)
}

interface AutoPrintCallback {
    /** 0 idle, 1 ready, 2 start, 3-6 printing Y/M/C/overcoat, 7 finish, 8 failed, 9 ribbon failed, 10 paper failed,
     *  11 paper jam, 12 data timeout, 13 smart set, 14 paper feed, 15 preheat, 16 over temperature. */
    fun onAutoPrintState(mode: Byte)
}

interface UpdateCallback {
    /** Update progress 0..100, -1 when the update failed. */
    fun onProgress(p: Int)
    fun onState(i: Int)
    fun onError(e: Exception?)
}

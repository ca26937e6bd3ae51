package app.network

/**
 * The one setting that points the vendor API, the Qiniu upload host and the firmware server at a stand-in server
 * (stubs/stubserver): the system property "dophoto.server", e.g. http://127.0.0.1:8090. Unset: the hosts as written.
 */
object StandInServer {
    val url: String?
        get() = System.getProperty("dophoto.server")
}

package registry

/**
 * The module entry classes the application creates at start, by class name.
 */
class ModuleRegistry private constructor() {

    fun getModuleClassNames(): List<String> = listOf(
        "com.evbelor.lib_colorprt.app.ColorPrtLike",
        "com.evbelor.modulemt53.app.MT53Like"
    )

    companion object {
        val instance by lazy { ModuleRegistry() }
    }
}

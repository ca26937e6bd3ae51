package config

import com.evbelor.lib_colorprt.app.ColorPrtConstant

/**
 * The Atlas API credentials the signed requests carry.
 */
object SignConfig {

    fun getAppId() = ColorPrtConstant.APP_ID

    fun getAppKey() = ColorPrtConstant.APP_KEY
}

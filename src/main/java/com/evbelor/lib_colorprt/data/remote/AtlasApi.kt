/*
 * Constant hosts and URLs for the service: the default API host that NetworkManager uses as its
 * Retrofit base URL, plus CDN, update and help addresses.
 */
package com.evbelor.lib_colorprt.data.remote

interface AtlasApi {
    companion object {
        const val APP_DEFAULT_DOMAIN = "https://api.vendor.example"
        const val APP_QINIU_DOMAIN = "http://cdn.vendor.example"//七牛云
        const val FeedBack_DOMAIN_NAME = "feedback"
        const val CP4L_UPDATE_DOMAIN = "http://www.vendor.example"
        const val URL_CP4L_HELP="http://help.vendor.example/help/android"
    }
}

/*
 * Collects route path constants for the colorprt module's activities. Each path is module_colorprt
 * plus a slash and an activity name, so changing the prefix moves every route at once.
 */
package com.evbelor.lib_colorprt.app

/**
 * Used only as a namespace: the interface has no members, only companion constants.
 */
interface ColorPrintRouteHub {

    companion object {

        /**
         * This is a compile-time constant, so every template below is also a const value that
         * annotations can use. For example, cut resolves to /colorprt/ColorPrtCutActivity.
         */
        const val module_colorprt = "/colorprt"

        /**
         * Filter 滤镜
         */
        const val filter = "${module_colorprt}/ColorPrtFilterActivity"

        /**
         * LOMO
         */
        const val lomo = "${module_colorprt}/ColorPrtLOMOActivity"
        const val lomo_prview = "${module_colorprt}/ColorPrtLOMOPreviewActivity"

        /**
         * Cut
         */
        const val cut = "${module_colorprt}/ColorPrtCutActivity"

        /**
         * ar扫描
         */
        const val arScan = "${module_colorprt}/ColorPrtARScanActivity"

        /**
         * ar历史记录
         */
        const val arHistory = "${module_colorprt}/ColorPrtARHistoryActivity"

        /**
         * ar图片预览
         */
        const val arImgPreview = "${module_colorprt}/ColorPrtARImagePreviewActivity"

        /**
         * ar视频播放预览
         */
        const val arVideoPreview = "${module_colorprt}/ColorPrtARVideoPreviewActivity"

        /**
         * 视频预览
         */
        const val videPreview = "${module_colorprt}/ColorPrtVideoPreviewActivity"

        /**
         * 视频剪辑
         */
        const val videoCut = "${module_colorprt}/ColorPrtVideoCutActivity"

        /**
         * 扫码取货码
         */
        const val scanAuthCode = "${module_colorprt}/ScanAuthCodeActivity"

        /**
         * 测试页面
         */
        const val test = "${module_colorprt}/CropImageTestActivity"

        /**
         * h5 界面
         */
        const val webShow = "${module_colorprt}/WebActivity"

        /**
         * 意见反馈
         */
        const val feedback = "${module_colorprt}/FeedbackActivity"

    }
}

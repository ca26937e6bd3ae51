/*
 * Holds shared constants: photo type codes, LOMO layout modes, ID-photo sizes, printer pixel and
 * paper sizes, and service identifiers.
 */
package com.evbelor.lib_colorprt.app

class ColorPrtConstant {

    companion object {


        /**
         * Distinct codes 1 to 9 naming photo types; the size pairs below use matching name
         * prefixes.
         */
        const val CARD_SMALL_ONE = 1
        const val CARD_ONE = 2
        const val CARD_BIG_ONE = 3
        const val CARD_SMALL_TWO = 4
        const val CARD_TWO = 5
        const val CARD_JP = 6
        const val CARD_USA = 7
        const val CARD_PASSPORT = 8
        const val CARD_OTHER = 9


        /**
         * LOMO
         */
        const val LOMO_EQUIDISTANCE = 0
        const val LOMO_UNEQUIDISTANCE = 1


        /**
         * 证件照尺寸
         */
        // 一寸证件照
        const val ONE_HEIGHT = 35f
        const val ONE_WIDTH = 25f

        //小一寸证件照
        const val SMALL_ONE_HEIGHT = 32f
        const val SMALL_ONE_WIDTH = 22f

        //大一寸证件照
        const val BIG_ONE_HEIGHT = 48f
        const val BIG_ONE_WIDTH = 33f

        //护照
        const val PASSPORT_HEIGHT = 48f
        const val PASSPORT_WIDTH = 33f

        //日本证件照
        const val JP_HEIGHT = 45f
        const val JP_WIDTH = 45f

        //美国证件照
        const val USA_HEIGHT = 51f
        const val USA_WIDTH = 51f

        //小二寸证件照
        const val SMALL_TWO_HEIGHT = 45f
        const val SMALL_TWO_WIDTH = 35f

        //二寸证件照
        const val TWO_HEIGHT = 49f
        const val TWO_WIDTH = 35f

        //其他证件照
        const val OTHER_HEIGHT = 45f
        const val OTHER_WIDTH = 35f


        /**
         * 打印规格尺寸
         */

        //CP2000
        const val CP2000 = "CP2000"
        /**
         * Pixel dimensions of the printed image are Ints, kept apart from the Float paper sizes.
         */
        const val CP2000_WIDTH = 640
        const val CP2000_HEIGHT = 1024
        const val CP2000_PAPER_HEIGHT = 90f
        const val CP2000_PAPER_WIDTH = 56.2f

        //CP4000 default
        const val CP4000 = "CP4000"
        const val CP4000_WIDTH = 1232
        const val CP4000_HEIGHT = 1786


        //CP4000_0
        const val CP4000_PAPER_HEIGHT_0 = 90f
        const val CP4000_PAPER_WIDTH_0 = 56.2f

        //CP4000_L
        const val CP4000L = "CP4000L"
        const val CP4000_PAPER_HEIGHT_L = 119f
        const val CP4000_PAPER_WIDTH_L = 89f

        //CP4000_****
        const val CP4000_PAPER_HEIGHT_STAR = 153.9f
        const val CP4000_PAPER_WIDTH_STAR = 108.47f

        //MT53
        const val MT53 = "MT53"
        const val MT53_WIDTH = 640
        const val MT53_HEIGHT = 960
        const val MT53_PAPER_HEIGHT = 76f
        const val MT53_PAPER_WIDTH = 50f


        /**
         * 云制作服务ID
         */
        const val APP_ID = "YOUR_APP_ID"
        const val APP_KEY = "YOUR_APP_KEY"
        const val USER_ID = "YOUR_USER_ID"
    }
}

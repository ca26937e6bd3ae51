/*
 * Holds printer and size helpers shared through a companion object. Photo sizes come from a 1–9
 * table of millimetre dimensions and are formatted in mm or inches according to the saved "unit"
 * preference, where 0 follows the device language and English means inches. The chosen printer is
 * kept in memory and also Java-serialized to Base64 in SharedPreferences, so getPrinter can
 * restore it after a restart.
 */
package com.evbelor.lib_colorprt.utils

import android.util.Base64
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.evbelor.lib_colorprt.data.model.IdCardModel
import com.evbelor.lib_colorprt.data.model.PRTPrinter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale

class ColorPrintUtil {

    companion object{

        /**
         * Preference key under which setPrinter stores the serialized printer; currentPrinterType
         * is the key for the plain type string written by saveType.
         */
        val curprinter = "cur_printer"
        val currentPrinterType = "last_printer"

        /**
         * In-memory copy shared by setPrinter and getPrinter; once it is set, getPrinter no longer
         * reads preferences.
         */
        private var printer: PRTPrinter? = null
        val CP2000 = "CP2000"
        val MT53 = "GG-PP023"
        val CP4000 = "CP4000"
        val CP4000L = "CP4000L"
        /**
         * 证件照片尺寸
         */
        fun getIdCard(size: Int): IdCardModel {
            var idCardModel:IdCardModel? = null
            // Codes 3 and 8 both map to 33x48 mm, and codes 4 and 9 both map to 35x45 mm.
            when (size) {
                1 -> {
                    idCardModel = IdCardModel(22f, 32f)
                }
                2 -> {
                    idCardModel = IdCardModel(25f, 35f)
                }
                3 -> {
                    idCardModel = IdCardModel(33f, 48f)
                }
                4 -> {
                    idCardModel = IdCardModel(35f, 45f)
                }
                5 -> {
                    idCardModel = IdCardModel(35f, 49f)
                }
                6 -> {
                    idCardModel = IdCardModel(45f, 45f)
                }
                7 -> {
                    idCardModel = IdCardModel(51f, 51f)
                }
                8 -> {
                    idCardModel = IdCardModel(33f, 48f)
                }
                9 -> {
                    idCardModel = IdCardModel(35f, 45f)
                }
            }
            // Any size outside 1..9 leaves the model null, so this line throws.
            return idCardModel!!
        }

        fun getIdCardSize(idCardModel: IdCardModel):String{
            val locale: String = Locale.getDefault().language
            // Defaults to whole millimetres, so 22x32 gives "22*32mm"; a unit value other than 0,
            // 1 or 2 keeps this default.
            var mSize = "${idCardModel.width.toInt()}*${idCardModel.height.toInt()}mm"
            when(getUnit()){
                0 -> {
                    // With unit 0 and an English locale, 22x32 mm becomes "0.9*1.3\"" through
                    // getInch.
                    mSize = if (locale.trim().equals("en", ignoreCase = true)){
                        "${ColorPrintUtil.getInch(idCardModel.width)}*${ColorPrintUtil.getInch(idCardModel.height)}\""
                    }else "${idCardModel.width.toInt()}*${idCardModel.height.toInt()}mm"
                }
                1 -> {
                    mSize = "${idCardModel.width.toInt()}*${idCardModel.height.toInt()}mm"
                }
                2 -> {
                    mSize = "${ColorPrintUtil.getInch(idCardModel.width)}*${ColorPrintUtil.getInch(idCardModel.height)}\""
                }
            }
            return mSize
        }

        fun getImgSize(width:Int, height:Int):String{
            val locale: String = Locale.getDefault().language
            // Unlike getIdCardSize, the fallback here for an unknown unit value is inches.
            var mSize = "${getInch(width.toFloat())}*${getInch(height.toFloat())}\""
            when(getUnit()){
                0 -> {
                    mSize = if (locale.trim().equals("en", ignoreCase = true)){
                        "${getInch(width.toFloat())}*${getInch(height.toFloat())}\""
                    }else "$width*${height}mm"
                }
                1 -> {
                    mSize = "$width*${height}mm"
                }
                2 -> {
                    mSize = "${getInch(width.toFloat())}*${getInch(height.toFloat())}\""
                }
            }
            return mSize
        }

        /**
         * 获取尺寸单位
         */
        fun getUnitString():String{
            var unit = "mm"
            val locale: String = Locale.getDefault().language
            when(getUnit()){
                0 -> {
                    unit = if (locale.trim().equals("en", ignoreCase = true)){
                        "inch"
                    }else "mm"
                }
                1 -> {
                    unit = "mm"
                }
                2 -> {
                    unit = "inch"
                }
            }
            return unit
        }

        /**
         * mm 转 inch
         */
        fun getInch(mm: Float):Float{
            val inch = 25.4f
            // Rounds to one decimal through a formatted string. Locale.ENGLISH keeps the decimal
            // point a dot so toFloat can parse it; for example 35/25.4=1.378 gives 1.4.
            return String.format(Locale.ENGLISH, "%.1f",mm / inch).toFloat()
        }

        /**
         * 缓存视频目录
         */
        fun getVideoCache():String{
            val path = Utils.getApp().externalCacheDir?.absolutePath + "/videocache"
            // Creates the videocache folder under the app's external cache directory if it is
            // missing.
            FileUtils.createOrExistsDir(path)
            return path
        }
        /**
         * 缓存打印机型号类型
         */
        fun saveType(type: String) {
            // true asks SPUtils to commit synchronously rather than apply.
            SPUtils.getInstance().put(currentPrinterType, type, true)
        }

        /**
         * 缓存打印机信息
         */
        fun setPrinter(printer: PRTPrinter) {
            // The memory copy is updated first, so it stays set even if serialization below fails
            // and the exception is swallowed.
            this.printer = printer
            try {
                val baos = ByteArrayOutputStream()
                val oos = ObjectOutputStream(baos)
                oos.writeObject(printer)
                // Base64 turns the serialized bytes into a string that can be stored as a
                // preference; getPrinter decodes it with the same DEFAULT flags.
                val base64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT)
                SPUtils.getInstance().put(curprinter, String(base64,Charsets.UTF_8), true)
                oos.close()
                baos.close()
            } catch (e: IOException) {

            }
        }

        /**
         * 单位
         * @return 0:系统默认；1：mm；2：inch
         */
        fun getUnit():Int = SPUtils.getInstance().getInt("unit", 0)

        /**
         * 获取打印机型号类型
         */
        fun getType():String = SPUtils.getInstance().getString(currentPrinterType)

        /**
         * 获取已缓存的打印机信息
         */
        fun getPrinter(): PRTPrinter? {
            // Preferences are read only while nothing has been restored yet, such as on the first
            // call after the process starts.
            if (printer == null) {
                try {
                    val string = SPUtils.getInstance().getString(curprinter, "")
                    // An empty or missing entry leaves printer null, and any decoding or
                    // deserialization error is swallowed, so the next call tries again.
                    if (!StringUtils.isEmpty(string)) {
                        val base64 = Base64.decode(string.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                        val bais = ByteArrayInputStream(base64)
                        val ois = ObjectInputStream(bais)
                        printer = ois.readObject() as PRTPrinter
                    }
                } catch (e: Exception) {

                }
            }
            return printer
        }
    }
}

package download

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils

object StoragePaths {

    /**
     * getExternalFilesDir(null) can be null when shared storage is unavailable, and the !! then
     * throws.
     */
    fun getFirmwareDir(): String {
        val filePath = Utils.getApp().getExternalFilesDir(null)!!.absolutePath
        val path = "$filePath/mt53_firm"
        // Returns the mt53_firm subfolder only if it exists or can be created.
        return if (FileUtils.createOrExistsDir(path)){
            path
        }else{
            // Falls back to the external files dir itself
            filePath
        }
    }
    fun getPicDir(): String {
        val filePath = Utils.getApp().getExternalFilesDir(null)!!.absolutePath
        val path = "$filePath/mt53_pic"
        return if (FileUtils.createOrExistsDir(path)){
            path
        }else{
            // Falls back to the external files dir itself
            filePath
        }
    }
}

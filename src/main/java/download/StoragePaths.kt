package download

import com.blankj.utilcode.util.b0_2
import com.blankj.utilcode.util.j_2

object StoragePaths {

    /**
     * getExternalFilesDir(null) can be null when shared storage is unavailable, and the !! then
     * throws.
     */
    fun getFirmwareDir(): String {
        val filePath = b0_2.a().getExternalFilesDir(null)!!.absolutePath
        val path = "$filePath/mt53_firm"
        // Returns the mt53_firm subfolder only if j_2.i accepts it.
        return if (j_2.i(path)){
            path
        }else{
            // Falls back to the external files dir itself
            filePath
        }
    }
    fun getPicDir(): String {
        val filePath = b0_2.a().getExternalFilesDir(null)!!.absolutePath
        val path = "$filePath/mt53_pic"
        return if (j_2.i(path)){
            path
        }else{
            // Falls back to the external files dir itself
            filePath
        }
    }
}

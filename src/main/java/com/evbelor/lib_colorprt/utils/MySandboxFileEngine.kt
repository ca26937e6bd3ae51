package com.evbelor.lib_colorprt.utils

import android.content.Context
import android.net.Uri
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.PictureFileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

/**
 * Copies picked media into the app cache, named by content hash. The private constructor means the
 * only instance is the one from createEngine.
 */
class MySandboxFileEngine private constructor() : UriToFileTransformEngine {

    /**
     * 将原始路径，拷贝到我们自定义的目录下，文件名可以自行修改
     * <br />
     * Copy the original path to our customized directory,
     * and the file name can be modified by yourself
     *
     * @param context        上下文
     * @param srcPath        原始url：uri or url or file path
     * @param mineType       类型 url image audio video
     * @param customFileName 自定义文件名
     * @return 自定义目录
     */
    private fun copyPathToSandbox(
        context: Context,
        srcPath: String,
        mineType: String,
        customFileName: String = ""
    ) = try {
        // http(s) sources are not copied, and the callback receives null.
        if (PictureMimeType.isHasHttp(srcPath)) {
            null
        } else {
            // Only the extension of this path is used. The copy itself goes to the PictureSelector
            // cache folder.
            val outPutPath = PictureFileUtils.createFilePath(context, mineType, customFileName)
            val extension = outPutPath.substringAfterLast('.')
            val inputStream = if (PictureMimeType.isContent(srcPath)) {
                // content://... 格式的 Uri
                context.contentResolver.openInputStream(Uri.parse(srcPath))
            } else {
                // 可能是本地文件路径如 /storage/emulated/0/Pictures/xxx.jpg
                FileInputStream(srcPath)
            }
            // The copy is written under a random name first, because the final name is the content
            // hash, known only after the copy.
            val tempFile = File(
                DirHolder.getPictureSelectorSandboxCacheDir(context),
                "${UUID.randomUUID()}.${extension}"
            )
            val tempPath = tempFile.absolutePath
            val result = PictureFileUtils.writeFileFromIS(
                inputStream,
                FileOutputStream(tempPath)
            )
            if (result) {
                // 以内容的 SHA-1 命名，相同文件只保留一份
                val sha1 = File(tempPath).sha1()
                val targetFile =
                    File(DirHolder.getPictureSelectorSandboxCacheDir(context), "${sha1}.${extension}")
                // If identical content is already stored, the existing file is kept and the temp
                // copy is deleted.
                if (!targetFile.exists()) {
                    tempFile.renameTo(targetFile)
                } else {
                    tempFile.delete()
                }
                targetFile.absolutePath
            } else {
                null
            }
        }
    } catch (e: Exception) {
        // Any failure, such as an unreadable source, yields null instead of a path.
        null
    }


    /**
     * 外部传入原始路径处理回调
     *
     * @param context  上下文
     * @param srcPath  原始url：uri or url or file path
     * @param mineType 类型 image audio video
     * @param call     处理完成回调
     */
    override fun onUriToFileAsyncTransform(
        context: Context, srcPath: String, mineType: String,
        call: OnKeyValueResultCallbackListener?
    ) {
        // The key is the original srcPath; the value is the sandbox path or null.
        call?.onCallback(srcPath, copyPathToSandbox(context, srcPath, mineType))
    }

    /**
     * The nested object is initialized on the first createEngine call, so the instance is created
     * once.
     */
    object InstanceHolder {
        val instance = MySandboxFileEngine()
    }

    companion object {
        fun createEngine(): MySandboxFileEngine {
            return InstanceHolder.instance
        }
    }

}

package com.evbelor.lib_colorprt.utils

import com.luck.picture.lib.entity.LocalMedia

object PathUtil {
    /**
     * A local file path for a picked item: the cut or compressed copy when there is one, else the
     * sandbox copy made by MySandboxFileEngine, else the item's real path, else its path.
     */
    fun getRealPath(media: LocalMedia): String {
        return when {
            media.isCut && !media.cutPath.isNullOrEmpty() -> media.cutPath
            media.isCompressed && !media.compressPath.isNullOrEmpty() -> media.compressPath
            !media.sandboxPath.isNullOrEmpty() -> media.sandboxPath
            !media.realPath.isNullOrEmpty() -> media.realPath
            else -> media.path
        }
    }
}

package com.evbelor.lib_colorprt.utils

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

object PictureSelectorProxy {
    /**
     * Query filter for every picker: true hides the item. Empty files and GIFs cannot be printed.
     */
    fun queryFilter(media: LocalMedia): Boolean {
        return media.size <= 0 || PictureMimeType.isHasGif(media.mimeType)
    }
}

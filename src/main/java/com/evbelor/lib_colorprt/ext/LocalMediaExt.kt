/*
 * Picks the path to use: the cut path if the media was only cut, the compressed path whenever it
 * was compressed, otherwise the original path.
 */
package com.evbelor.lib_colorprt.ext

import com.luck.picture.lib.entity.LocalMedia

fun LocalMedia.getFinalPath(): String {
    return if (this.isCut && !this.isCompressed) {
        this.cutPath
    } else if (this.isCompressed || (this.isCut && this.isCompressed)) {
        this.compressPath
    } else {
        this.originalPath
    }
}

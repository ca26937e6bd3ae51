package com.evbelor.modulemt53.data.model

import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * One ID photo size: list icon, texts, preview picture, layout type (1..9), size in mm and the
 * crop mask shown over the photo.
 */
data class SelectSize(
    @DrawableRes val img: Int,
    val title: String,
    val subTitle: String,
    @DrawableRes val bg: Int,
    val sizeType: Int,
    val width: Float,
    val height: Float,
    @DrawableRes val cropImage: Int
) : Serializable

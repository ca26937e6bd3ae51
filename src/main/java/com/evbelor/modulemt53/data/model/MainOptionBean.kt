/*
 * Pairs a display name with a drawable resource id for one option.
 */
package com.evbelor.modulemt53.data.model

import androidx.annotation.DrawableRes

data class MainOptionBean(val name: String, @DrawableRes val drawableId: Int)

/*
 * Immutable pair of width and height floats, compared and copied by value.
 */
package com.evbelor.lib_colorprt.data.model

data class IdCardModel(val width: Float, val height: Float)

/*
 * Holds one firmware entry: a version, two address strings, a force flag and a message.
 */
package com.evbelor.modulemt53.data.model

data class Firmware(
    var version: String? = null,
    var srcAddr: String? = null,
    var configAddr: String? = null,
    var isForce: Int = 0,
    var message: String? = null
)

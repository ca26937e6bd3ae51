/*
 * Groups a machine string with its list of Firmware entries; the list has no default.
 */
package com.evbelor.modulemt53.data.model

data class UpdateModel(
    var machine: String? = null,
    var firmwareList: ArrayList<Firmware>,
)

package com.evbelor.lib_colorprt.data.model

/**
 * The Data object of the cpAddConsume reply. No field of it is read; it is only passed on.
 */
class Consume

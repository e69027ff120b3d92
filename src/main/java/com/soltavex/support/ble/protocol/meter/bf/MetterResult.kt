package com.soltavex.support.ble.protocol.meter.bf

/**
 * Outcome of a meter request: success holds the reply, error the failure text.
 */
class MetterResult<T>(val success: T? = null, val error: String? = null)

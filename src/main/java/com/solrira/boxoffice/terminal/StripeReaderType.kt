package com.solrira.boxoffice.terminal

/**
 * The kind of reader to discover and connect: a Bluetooth card reader, or this device's own NFC.
 */
enum class StripeReaderType {
    BLUETOOTH,
    LOCAL
}

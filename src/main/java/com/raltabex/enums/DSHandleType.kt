/*
 * Declares four handle types as plain constants that carry no value.
 */
package com.raltabex.enums

enum class DSHandleType {
    ConfigurationJSONThread,
    TelraVioService,
    DSForzeSendData,
    SQLReportThread
}

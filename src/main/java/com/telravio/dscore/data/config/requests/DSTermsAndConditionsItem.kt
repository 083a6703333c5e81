package com.telravio.dscore.data.config.requests

data class DSTermsAndConditionsItem(
    var id: Int,
    var urlText: String? = null,
    var url: String? = null
)

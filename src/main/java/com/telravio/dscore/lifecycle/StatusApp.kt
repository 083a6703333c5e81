package com.telravio.dscore.lifecycle

interface StatusApp {
    fun statusApp(status: AppStatus)
}

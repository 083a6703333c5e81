/*
 * Declares a class implementing CommonDataSourceDbI, constructed from an Android Context.
 */
package com.telravio.dscore.data.user

import android.content.Context

import com.telravio.dscore.interfaces.challenge.CommonDataSourceDbI

class CommonDataSourceDb(context: Context): CommonDataSourceDbI

/*
 * Declares a class implementing ChallengeDataSourceDbI, constructed from an Android Context.
 */
package com.telravio.dscore.data.user

import android.content.Context

import com.telravio.dscore.interfaces.challenge.ChallengeDataSourceDbI

class ChallengeDataSourceDb(context: Context): ChallengeDataSourceDbI

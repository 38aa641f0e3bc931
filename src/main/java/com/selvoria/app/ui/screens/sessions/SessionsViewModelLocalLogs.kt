/*
 * Gives the view model the local logger's stored records as a suspending call.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.local.LocalLogger

internal suspend fun SessionsViewModel.loadLocalLogRecords(): List<LocalLogger.Record> = LocalLogger.listLogs()

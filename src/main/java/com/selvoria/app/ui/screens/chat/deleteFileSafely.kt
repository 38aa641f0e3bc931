/*
 * Deletes a file, ignoring any thrown exception and the false result delete returns on failure.
 */
package com.selvoria.app.ui.screens.chat

import java.io.File

internal suspend fun deleteFileSafely(f: File) { runCatching { f.delete() } }

/*
 * Reads a whole file into memory as one byte array. Errors such as a missing file propagate to the
 * caller.
 */
package com.selvoria.app.ui.screens.chat

import java.io.File

internal suspend fun readAudioBytes(file: File): ByteArray = file.readBytes()

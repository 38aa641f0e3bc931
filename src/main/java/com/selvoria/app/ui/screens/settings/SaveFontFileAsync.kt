package com.selvoria.app.ui.screens.settings

import android.content.Context
import android.net.Uri

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope

/** Runs [saveFontFile] for the picked font [uri]. */
suspend fun CoroutineScope.saveFontFileAsync(context: Context, uri: Uri): Pair<String, String> =
    saveFontFile(context, uri)

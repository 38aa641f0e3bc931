package com.selvoria.app.ui.screens.characters

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the picked file on the IO dispatcher and hands its bytes and name to the view model.
 */
class CharactersImportAction(
  private val viewModel: CharactersViewModel,
  private val context: Context,
  private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    // The read runs on the IO dispatcher; importCharacter runs back on the caller's dispatcher
    // after it completes.
    val data = withContext(Dispatchers.IO) { readUriToBytes(context, uri) }
    viewModel.importCharacter(data.first, data.second)
  }
}

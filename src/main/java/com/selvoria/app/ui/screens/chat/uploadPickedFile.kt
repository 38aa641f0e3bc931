/*
 * Uploads a picked file to the session workspace and updates chat state from the result. The name
 * and bytes are read on the IO dispatcher and sent as a multipart "file" part, with a MIME type
 * guessed from the name. In "send" mode, images join pendingImageAttachments and other files add
 * an inline reference to the input, while other modes only show a toast. fileBusy is reset however
 * the call ends.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.uploadWorkspaceFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun uploadPickedFile(
    context: Context,
    uri: Uri,
    mode: String,
    sessionId: String,
    input: MutableState<String>,
    pendingImageAttachments: MutableState<List<Map<String, Any>>>,
    fileBusy: MutableState<Boolean>,
) {
    try {
        // Reading runs on Dispatchers.IO so it does not block the calling coroutine's thread.
        val (fileName, bytes) = withContext(Dispatchers.IO) {
            readPickedFile(context, uri)
        }
        val mimeType = modernGuessMime(fileName)

        // If the guessed type cannot be parsed, toMediaTypeOrNull yields null and the part has no
        // content type.
        val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        val multipartBody = MultipartBody.Part.createFormData("file", fileName, requestBody)
        val result = ServiceContainer.unified.uploadWorkspaceFile(sessionId, multipartBody)

        when (result) {
            is Resource.Success -> {
                if (mode == "send") {
                    val uploadedAttachment = buildWorkspaceChatAttachment(
                        uploadResult = result.data,
                        sessionId = sessionId,
                        originalName = fileName,
                        fallbackMime = mimeType,
                    )
                    // The name and type come from the built attachment, with the original name and
                    // the guessed MIME as fallbacks when those keys are missing.
                    val uploadedFileName = uploadedAttachment["name"]?.toString() ?: fileName
                    val attachmentType = uploadedAttachment["type"]?.toString()
                        ?: modernGuessMime(uploadedFileName)

                    if (attachmentType.startsWith("image/")) {
                        // A local file path is included only in local mode.
                        val localPath = if (ServiceContainer.prefs.isLocalMode) {
                            resolveLocalWorkspaceFile(context, sessionId, uploadedFileName)?.absolutePath
                        } else {
                            null
                        }
                        // The attachment is rebuilt with the returned name and the local path,
                        // then appended so that earlier pending images stay queued.
                        pendingImageAttachments.value = pendingImageAttachments.value +
                            buildWorkspaceChatAttachment(
                                uploadResult = result.data,
                                sessionId = sessionId,
                                originalName = uploadedFileName,
                                fallbackMime = attachmentType,
                                localPath = localPath,
                            )
                        toast(context, context.getString(R.string.chat_image_attached, uploadedFileName))
                    } else {
                        val currentInput = input.value
                        val refText = context.getString(R.string.chat_file_uploaded_ref_inline, uploadedFileName)
                        // Blank input is replaced by the reference. Otherwise the reference is
                        // added on a new line, so "hi" becomes "hi\n" followed by the reference.
                        val newInput = if (currentInput.isBlank()) {
                            refText
                        } else {
                            "$currentInput\n$refText"
                        }
                        input.value = newInput
                        toast(context, context.getString(R.string.chat_file_uploaded_ref))
                    }
                } else {
                    toast(context, context.getString(R.string.chat_uploaded_to_workspace_colon, fileName))
                }
            }
            is Resource.Error -> {
                toast(context, context.getString(R.string.chat_upload_failed, result.message))
            }
            is Resource.Loading -> {}
        }
    } catch (e: Exception) {
        // Failures while reading or uploading end here. A null message falls back to the
        // unknown-error text.
        toast(context, context.getString(R.string.chat_operation_failed, e.message ?: context.getString(R.string.common_unknown_error)))
    } finally {
        // Cleared in finally so the flag does not stay set after an error.
        fileBusy.value = false
    }
}

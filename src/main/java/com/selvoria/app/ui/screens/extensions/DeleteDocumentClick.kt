/*
 * Stores the clicked document in deleteTarget; nothing is deleted here, since only the shared
 * state changes.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState

import com.selvoria.app.data.model.KnowledgeDocument

fun DeleteDocumentClick(doc: KnowledgeDocument, deleteTarget: MutableState<KnowledgeDocument?>) {
    deleteTarget.value = doc
}

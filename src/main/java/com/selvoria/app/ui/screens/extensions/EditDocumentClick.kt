/*
 * Puts the clicked document into editingItem and then sets showForm to true, so anyone watching
 * both states sees the same document alongside an open form.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState

import com.selvoria.app.data.model.KnowledgeDocument

// ── Document row helpers ─────────────────────────────────────────

fun EditDocumentClick(doc: KnowledgeDocument, editingItem: MutableState<KnowledgeDocument?>, showForm: MutableState<Boolean>) {
    editingItem.value = doc
    showForm.value = true
}

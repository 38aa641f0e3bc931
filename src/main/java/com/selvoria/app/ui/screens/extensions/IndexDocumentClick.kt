/*
 * Asks the view model to index the document, but skips documents whose id is null.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.KnowledgeDocument

fun IndexDocumentClick(doc: KnowledgeDocument, vm: KnowledgeViewModel) {
    doc.id?.let { vm.indexDoc(it) }
}

/*
 * Checks three things about a knowledge document: it is chunked and embedded when saved, search
 * finds it, and chat adds the matching text to the prompt. It also checks that editing the
 * document removes its old chunks until it is indexed again. The first test works through
 * KnowledgeScreen with the shared compose helpers show, str and awaitText, while the second calls
 * the repository functions directly through repo. Both need an embedding-purpose model row in the
 * fixture's repository before any indexing or search.
 */
package com.selvoria.app.extensions

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.characters.awaitText
import com.selvoria.app.characters.repo
import com.selvoria.app.characters.show
import com.selvoria.app.characters.str
import com.selvoria.app.data.model.KnowledgeDocument
import com.selvoria.app.data.repository.createKnowledgeDocument
import com.selvoria.app.data.repository.indexKnowledgeDocument
import com.selvoria.app.data.repository.listKnowledgeDocuments
import com.selvoria.app.data.repository.searchKnowledge
import com.selvoria.app.data.repository.updateKnowledgeDocument
import com.selvoria.app.ui.screens.extensions.KnowledgeScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 12, job 4: a document indexed with the embedding model is found by search and by the chat pipeline. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Created together with the test instance and closed after each test.
     */
    private val fixture = AiFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun aDocumentIndexedOnSaveIsFoundBySearchAndInChat() = runBlocking {
        // A chat model for the pipeline; the next line stores a second row under e1 and upserts it
        // again with the embedding purpose, overwriting the first version.
        fixture.model("m1", "stub-chat")
        fixture.repo.aiModelDao.upsert(fixture.model("e1", "stub-embedding").copy(purpose = "embedding"))
        compose.show { KnowledgeScreen(onBack = {}) }
        compose.onNodeWithContentDescription(compose.str(R.string.knowledge_new_doc)).performClick()
        compose.onNodeWithText(compose.str(R.string.knowledge_title_required)).performTextInput("猫的习性")
        compose.onNodeWithText(compose.str(R.string.knowledge_content_required)).performTextInput("猫每天睡十几个小时，喜欢晒太阳。")
        compose.onNodeWithText(compose.str(R.string.common_save)).performClick()
        // The indexed count reaching 1 shows that indexing ran on save, before any search is
        // tried.
        compose.awaitText(compose.str(R.string.knowledge_stat_indexed, 1))

        compose.onNodeWithText(compose.str(R.string.knowledge_search_placeholder)).performTextInput("猫喜欢晒太阳吗")
        compose.onNodeWithContentDescription(compose.str(R.string.knowledge_search_docs)).performClick()
        compose.awaitText(compose.str(R.string.knowledge_search_count, 1))
        // Only the part of the similarity label before its first space is matched, as a substring,
        // so the check does not depend on the actual score; 0.0 only fills the format argument.
        compose.awaitText(compose.str(R.string.knowledge_similarity, 0.0).substringBefore(" "), substring = true)

        // The chat pipeline's knowledge search puts the chunk into the system prompt.
        fixture.session("s1")
        // lastMessages holds the messages of the latest chat request, and the first of them is the
        // system prompt, where the matched chunk must appear.
        fixture.chat("s1", "猫喜欢什么")
        assertTrue(fixture.lastMessages().first()["content"].toString().contains("喜欢晒太阳"))
        // Makes Unit the value of the runBlocking block, so the test method returns Unit as JUnit
        // expects.
        Unit
    }

    @Test
    fun editingADocumentDropsItsOldChunksUntilReindexed() = runBlocking {
        fixture.repo.aiModelDao.upsert(fixture.model("e1", "stub-embedding").copy(purpose = "embedding"))
        // The stored document comes back with its id, which every later call uses.
        val doc = repo { createKnowledgeDocument(KnowledgeDocument(title = "天气", content = "今天下雨")) }
        repo { indexKnowledgeDocument(doc.id!!) }
        // single() also proves that exactly one chunk matched.
        assertEquals("今天下雨", repo { searchKnowledge("下雨") }.single().content)

        // Saving replaces the row: the old chunks go, the document is pending until indexed again.
        repo { updateKnowledgeDocument(doc.id!!, doc.copy(content = "明天晴天")) }
        assertFalse(repo { listKnowledgeDocuments() }.single().indexed)
        assertTrue(repo { searchKnowledge("下雨") }.isEmpty())
        // Reindexing the same id builds chunks from the new content, so 晴天 now matches and the old
        // text does not.
        repo { indexKnowledgeDocument(doc.id!!) }
        assertEquals("明天晴天", repo { searchKnowledge("晴天") }.single().content)
    }
}

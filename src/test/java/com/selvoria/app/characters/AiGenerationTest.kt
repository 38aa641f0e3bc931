/*
 * Runs the AI generation flows of the character list, the character editor and the world book page
 * against the local server of an AiFixture. That server echoes the prompt back, so JSON typed into
 * the idea or topic field returns as the model's answer. Each test first seeds models, characters
 * or sessions through the fixture. It then shows a screen and clicks through it. Finally it checks
 * both the repository and the last request the server received. The fixture's server is closed
 * after every test.
 */
package com.selvoria.app.characters

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.repository.createWorldBook
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listWorldBookEntries
import com.selvoria.app.ui.screens.characters.CharacterDetailScreen
import com.selvoria.app.ui.screens.characters.CharactersScreen
import com.selvoria.app.ui.screens.worldbook.WorldBookDetailScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * AI jobs of issue 8 through the model stand-in (its reply repeats the prompt, so the idea or topic
 * carries the JSON the "model" answers with); then the world book's entries recalled in a chat turn.
 */
@RunWith(RobolectricTestRunner::class)
class AiGenerationTest {
    /**
     * Launches MainActivity; each test replaces its content through show.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Created on first use. stop reads ai.server, so every test ends by closing the fixture's
     * server.
     */
    private val ai by lazy { AiFixture() }

    @After
    fun stop() = ai.server.close()

    @Test
    fun characterFromAnIdeaIsGeneratedSavedAndOpened() {
        // Registers chat model m1 before the screen loads, so the generation dialog has a model to
        // call.
        runBlocking { ai.model("m1", "stand-in") }
        val opened = mutableListOf<String>()
        // Collects the ids passed to onSelectCharacter; generation is expected to select the new
        // card.
        compose.show { CharactersScreen(onSelectCharacter = { opened += it }, onOpenDetail = {}) }
        compose.onNodeWithContentDescription(compose.str(R.string.common_add)).performClick()
        // The add button opens a menu; this item opens the AI generation dialog.
        compose.onNodeWithText(compose.str(R.string.characters_ai_generate)).performClick()
        // The idea starts with plain text and ends with a JSON object. The saved card takes its
        // name, description and tags from that object, as the asserts below show.
        compose.onNodeWithText(compose.str(R.string.character_ai_placeholder))
            .performTextInput("""一个女巫 {"name":"Mira","description":"森林里的女巫","tags":["witch"]}""")
        compose.onNodeWithText(compose.str(R.string.character_ai_generate_card)).performClick()
        compose.awaitText("Mira")
        // single also proves generation saved exactly one character.
        val mira = repo { listCharacters() }.single()
        // tags is nullable; single asserts the card has exactly the one tag given in the JSON.
        assertEquals(listOf("森林里的女巫", "witch"), listOf(mira.description, mira.tags?.single()))
        // Polled with awaitTrue because the select callback runs after the save completes on the
        // main thread.
        compose.awaitTrue { opened == listOf(mira.id) }
        // The request held exactly one message, and that message carried the typed idea.
        assertTrue(ai.lastMessages().single()["content"].toString().contains("一个女巫"))
    }

    @Test
    fun portraitIsDrawnByTheImageModel() {
        runBlocking {
            // The image model is inserted straight into the DAO with purpose image, pointing at
            // the fixture's server, so the portrait button finds an image model.
            ai.repo.aiModelDao.upsert(
                LocalAiModelEntity(id = "img", name = "画师", protocol = "openai", baseUrl = ai.server.baseUrl(), model = "pic", purpose = "image", createdAt = AiFixture.NOW),
            )
        }
        // The id new opens an empty editor.
        compose.show { CharacterDetailScreen("new", onBack = {}) }
        compose.onNodeWithText(compose.str(R.string.character_name_label)).performTextReplacement("Mira")
        compose.onNodeWithContentDescription(compose.str(R.string.character_ai_generate_portrait)).performScrollTo().performClick()
        // Once drawn, the portrait field shows a path containing portraits.
        compose.awaitText("portraits", substring = true)
        // Reads the field's editable text, which is the stored URI of the image.
        val url = compose.onNodeWithText("portraits", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text
        // The URI is a file URI, so its path is a local file that can be read back directly.
        val png = File(android.net.Uri.parse(url).path!!).readBytes()
        // Bytes 1 to 3 of any PNG file spell PNG, so this proves a PNG image was written.
        assertEquals("PNG", String(png, 1, 3))
    }

    @Test
    fun entriesAreGeneratedIntoTheBookAndRecalledInAChat() {
        runBlocking {
            ai.model("m1", "stand-in")
            ai.character("c1", "Alice")
            ai.session("s1", characterId = "c1")
        }
        // The book is bound to c1 and enabled, which lets a chat in session s1 (on c1) recall its
        // entries.
        val book = repo { createWorldBook(WorldBook(name = "北境", characterIds = listOf("c1"), enabled = true)) }
        compose.show { WorldBookDetailScreen(book.id!!, onBack = {}) }
        // Waiting for the empty-entries text ensures the book has loaded before the generate
        // button is clicked.
        compose.awaitText(compose.str(R.string.worldbook_entries_empty))
        compose.onNodeWithText(compose.str(R.string.worldbook_ai_generate)).performClick()
        // The topic holds a JSON array of two entries. The second entry has no comment, and the
        // test expects it to be saved all the same.
        compose.onNodeWithText(compose.str(R.string.worldbook_field_topic_optional)).performTextInput(
            """[{"keys":["dragon"],"content":"Dragons rule the north","comment":"龙"},{"keys":["castle"],"content":"The castle is old"}]""",
        )
        compose.onNodeWithText(compose.str(R.string.worldbook_generate)).performClick()
        compose.awaitText("Dragons rule the north")
        // Keys from both generated entries reach the repository.
        assertEquals(setOf("dragon", "castle"), repo { listWorldBookEntries(book.id!!) }.flatMap { it.keys.orEmpty() }.toSet())

        // A chat turn that names one key gets that entry, and only that one, in its system prompt.
        runBlocking { ai.chat("s1", "Tell me about the dragon") }
        // The system message of the last chat request holds the recalled world book entries.
        val system = ai.lastMessages().first { it["role"] == "system" }["content"].toString()
        assertTrue(system, system.contains("Dragons rule the north"))
        // The castle entry is left out because its key does not appear in the user's message.
        assertTrue(system, !system.contains("The castle is old"))
    }
}

/*
 * Covers the character list and the character view, with characters created straight in the
 * repository from JSON. The list test switches the layout to a grid and searches by tag. It then
 * checks that a tap selects a character while the add menu opens the editor. The view test checks
 * the shown fields, the edit callback, session creation and JSON export. The last test goes
 * through the app's own tabs: it opens, edits and saves a character, and expects the view to
 * reload.
 */
package com.selvoria.app.characters

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonParser
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.ui.screens.characters.CharacterViewScreen
import com.selvoria.app.ui.screens.characters.CharactersScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 1 and 2 of issue 8: the character list (grid, search, open, new) and the character view. */
@RunWith(RobolectricTestRunner::class)
class CharactersListTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Parses the JSON into a Gson element for createCharacter; repo returns the created character
     * or fails the test.
     */
    private fun character(json: String) = repo { createCharacter(JsonParser.parseString(json)) }

    @Test
    fun listSearchesSwitchesToGridAndOpensViewOrEditor() {
        // Only Alice has the tag hero; her name and description do not contain it.
        val alice = character("""{"name":"Alice","description":"A knight","tags":["hero"]}""")
        character("""{"name":"Bob","description":"A thief"}""")
        val opened = mutableListOf<String>()
        val edited = mutableListOf<String>()
        compose.show { CharactersScreen(onSelectCharacter = { opened += it }, onOpenDetail = { edited += it }) }
        // Bob shows once the list has loaded.
        compose.awaitText("Bob")

        // Grid mode is kept in prefs.
        compose.onNodeWithContentDescription(compose.str(R.string.characters_view_grid)).performClick()
        // The layout choice is stored in prefs as the string GRID right after the click.
        assertEquals("GRID", ServiceContainer.prefs.characterViewMode)
        // The toggle now offers the list layout instead.
        compose.onNodeWithContentDescription(compose.str(R.string.characters_view_list)).assertExists()

        // Search matches names, descriptions and tags.
        compose.onNodeWithText(compose.str(R.string.common_search)).performTextInput("hero")
        // Bob has no hero anywhere, so he drops out, while Alice stays on her tag alone.
        compose.awaitNoText("Bob")
        // A tap on a card calls onSelectCharacter, not onOpenDetail.
        compose.onNodeWithText("Alice").performClick()
        assertEquals(listOf(alice.id), opened)

        // The add menu's "new character" opens the editor with the id "new".
        compose.onNodeWithContentDescription(compose.str(R.string.common_add)).performClick()
        compose.onNodeWithText(compose.str(R.string.characters_new)).performClick()
        // Only the add menu's item reached onOpenDetail, with the id new.
        assertEquals(listOf("new"), edited)
    }

    @Test
    fun viewShowsTheCharacterStartsASessionAndExports() {
        val alice = character("""{"name":"Alice","description":"A knight","first_message":"Hello there","tags":["hero","brave"]}""")
        val chats = mutableListOf<String>()
        val edits = mutableListOf<String>()
        compose.show { CharacterViewScreen(alice.id!!, onBack = {}, onEdit = { edits += it }, onChat = { chats += it }) }
        // The first message shows once the view has loaded the character.
        compose.awaitText("Hello there")
        compose.onNodeWithText("A knight").assertExists()
        // Each tag is shown as its own text node.
        compose.onNodeWithText("brave").assertExists()

        compose.onNodeWithContentDescription(compose.str(R.string.common_edit)).performClick()
        assertEquals(listOf(alice.id), edits)

        // A new session is created for the character and handed to the chat route.
        compose.onNodeWithText(compose.str(R.string.character_new_session_button)).performScrollTo().performClick()
        // Creating the session is asynchronous, so the test polls until the chat callback fires.
        compose.awaitTrue { chats.isNotEmpty() }
        // Exactly one session exists: the one the button made.
        val session = repo { listSessions() }.single()
        assertEquals(chats.single(), session.id)
        assertEquals(alice.id, session.characterId)
        // The session takes the character's name as its display name.
        assertEquals("Alice", session.displayName)

        // Export writes a JSON file that names the character; the dialog shows its path.
        compose.onNodeWithContentDescription(compose.str(R.string.character_export_json)).performClick()
        compose.awaitText(compose.str(R.string.character_export_success))
        // Exports go to exports/ under the external files dir, named after the character.
        val file = File(compose.activity.getExternalFilesDir(null), "exports/Alice.json")
        // The check expects pretty-printed JSON, with a space after the colon.
        assertTrue(file.readText().contains("\"first_message\": \"Hello there\""))
        // The success message is formatted with the file's absolute path.
        compose.onNodeWithText(compose.str(R.string.character_export_success_msg, file.absolutePath)).assertExists()
    }

    @Test
    fun throughTheAppTabsTheViewShowsWhatTheEditorSaved() {
        // The pager composed the characters page at start; once its first read is in (no characters),
        // a change notice makes it read again; a stale first read could otherwise land after the second.
        compose.awaitText(compose.str(R.string.characters_empty_title))
        // Creates Alice and posts a change notice with her id, so the already composed page reads
        // again.
        ServiceContainer.notifyCharacterChanged(character("""{"name":"Alice","description":"A knight"}""").id!!)
        // Switches to the characters tab through the app's own navigation.
        compose.onNodeWithText(compose.str(R.string.nav_characters)).performClick()
        compose.awaitText("Alice")
        compose.onNodeWithText("Alice").performClick()
        compose.awaitText("A knight")
        compose.onNodeWithContentDescription(compose.str(R.string.common_edit)).performClick()
        // The editor's title confirms the edit route opened.
        compose.awaitText(compose.str(R.string.character_edit_title))
        // The loaded description must show before it is replaced; otherwise the replace has no
        // field text to act on.
        compose.awaitText("A knight")
        // The node showing A knight is now the editor's description field.
        compose.onNodeWithText("A knight").performTextReplacement("A queen")
        compose.onNodeWithContentDescription(compose.str(R.string.common_save)).performClick()
        // Back on the view (the editor has no edit button), which reloads the edited character.
        compose.awaitDescription(compose.str(R.string.common_edit))
        // The old description is gone, so the view has read the character again.
        compose.awaitNoText("A knight")
        compose.onNodeWithText("A queen").assertExists()
    }
}

/*
 * Fills every field of the new-character editor, including sliders and a picked avatar, then saves
 * and checks each stored value. It reopens the saved character, clears four fields, and checks
 * that they are stored as null. A chat prompt must then omit the labels of those empty fields.
 * Last, it deletes the character. The backs counter records onBack calls. Save and delete each end
 * with one such call, so waiting for backs to reach 1, 2 and 3 marks each step as finished.
 */
package com.selvoria.app.characters

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.data.repository.getCharacter
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.ui.screens.characters.CharacterDetailScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 3 of issue 8: the character editor saves every field and reads it back; delete. */
@RunWith(RobolectricTestRunner::class)
class CharacterEditorTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Finds a field by its label text, scrolls it into view in the long form, and replaces its
     * whole text.
     */
    private fun type(label: Int, text: String) =
        compose.onNodeWithText(compose.str(label)).performScrollTo().performTextReplacement(text)

    @Test
    fun everyFieldIsSavedAndReadBackThenTheCharacterIsDeleted() {
        // Incremented by every onBack call; save and delete each call it once.
        var backs = 0
        compose.show { CharacterDetailScreen("new", onBack = { backs++ }) }
        // The default mood text appears once the editor has composed.
        compose.awaitText(compose.str(R.string.character_default_mood))
        type(R.string.character_name_label, "Alice")
        type(R.string.character_description_field, "A knight")
        type(R.string.character_portrait_path_label, "file:///none/portrait.png")
        type(R.string.character_basic_info_label, "Age 20")
        type(R.string.character_personality, "Brave")
        type(R.string.character_first_message_label, "Hello")
        // One greeting per line becomes a list of two entries, Hi and Greetings.
        type(R.string.character_alternate_greetings_label, "Hi\nGreetings")
        type(R.string.character_scenario, "A castle")
        type(R.string.character_dialog_examples_label, "<START> hi")
        type(R.string.character_response_format_label, "Short")
        type(R.string.character_rules_label, "No lies")
        type(R.string.character_system_prompt_label, "You are Alice")
        // Comma-separated tags are saved as the list hero, brave, without the spaces.
        type(R.string.character_tags_label, "hero, brave")
        type(R.string.character_initial_mood_label, "happy")
        // Slider nodes are collected in composition order. The state assert below maps them to
        // affection, trust, familiarity, dependency, security and jealousy.
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // Index i gets value v; for example, slider 0 set to 70 is saved as affection 70.
        listOf(70f, 60f, 55f, 40f, 30f, 20f).forEachIndexed { i, v ->
            sliders[i].performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(v) }
        }
        // The avatar comes from the document picker and is copied into the app's files.
        val picked = File(compose.activity.cacheDir, "face.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Index 0 is the upload button whose result lands in avatar, as the avatar assert below
        // shows.
        compose.onAllNodesWithContentDescription(compose.str(R.string.character_upload_image))[0].performScrollTo().performClick()
        compose.pickDocument(picked)
        // Waiting for the copied path to appear ensures the copy has finished before save is
        // clicked.
        compose.awaitText("portraits", substring = true)

        compose.onNodeWithContentDescription(compose.str(R.string.common_save)).performClick()
        compose.awaitTrue { backs == 1 }
        val saved = repo { listCharacters() }.single()
        assertEquals("Alice", saved.name)
        assertEquals("A knight", saved.description)
        // avatar is a file URI to the copy, and the copy holds exactly the picked bytes.
        assertTrue(File(android.net.Uri.parse(saved.avatar).path!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertEquals("file:///none/portrait.png", saved.portrait)
        assertEquals("Age 20", saved.basicInfo)
        assertEquals("Brave", saved.personality)
        assertEquals("Hello", saved.firstMessage)
        assertEquals(listOf("Hi", "Greetings"), saved.alternateGreetings)
        assertEquals("A castle", saved.scenario)
        assertEquals("<START> hi", saved.exampleDialogues)
        assertEquals("Short", saved.responseFormat)
        assertEquals("No lies", saved.rules)
        assertEquals("You are Alice", saved.systemPrompt)
        assertEquals(listOf("hero", "brave"), saved.tags)
        // state is a JSON object: mood first, then each slider value as an integer.
        assertEquals(
            """{"mood":"happy","affection":70,"trust":60,"familiarity":55,"dependency":40,"security":30,"jealousy":20}""",
            saved.state.toString(),
        )

        // Opened again, the editor shows the saved values; cleared fields stay editable and are stored as none.
        compose.show { CharacterDetailScreen(saved.id!!, onBack = { backs++ }) }
        // The system prompt text shows once the saved character has reloaded.
        compose.awaitText("You are Alice")
        compose.onNodeWithText("Hi\nGreetings").assertExists()
        compose.onNodeWithText("hero, brave").assertExists()
        // The first slider's value is also shown as text.
        compose.onNodeWithText("70").assertExists()
        // Clears system prompt, personality, scenario and rules, so each field ends empty.
        listOf("You are Alice", "Brave", "A castle", "No lies").forEach { compose.onNodeWithText(it).performScrollTo().performTextClearance() }
        // The system prompt label still shows after clearing, so the empty field is still on
        // screen and editable.
        compose.onNodeWithText(compose.str(R.string.character_system_prompt_label)).assertExists()
        compose.onNodeWithContentDescription(compose.str(R.string.common_save)).performClick()
        compose.awaitTrue { backs == 2 }
        // An empty field is saved as null, not as an empty string.
        assertNull(repo { getCharacter(saved.id!!) }.systemPrompt)
        // A chat with the character: its prompt carries no label of an empty field.
        val f = AiFixture()
        // Registers a model, opens a session on the saved character, and sends one turn, in that
        // order.
        runBlocking { f.model("m1", "stub-chat"); f.session("s1", characterId = saved.id); f.chat("s1", "你好") }
        // The first message of the request is the prompt built from the character's fields.
        val prompt = f.lastMessages().first()["content"] as String
        // The description still appears after its label, but the labels of the cleared
        // personality, scenario and rules fields are gone.
        assertTrue(prompt, "设定：A knight" in prompt && listOf("性格：", "场景：", "规则：").none { it in prompt })
        // Closed here, because this test has no After hook for the second fixture.
        f.server.close()

        // The delete icon opens a confirm dialog whose button has the same text.
        compose.onNodeWithContentDescription(compose.str(R.string.common_delete)).performClick()
        compose.onNodeWithText(compose.str(R.string.common_delete)).performClick()
        // Deleting also navigates back, which is the third onBack call.
        compose.awaitTrue { backs == 3 }
        assertTrue(repo { listCharacters() }.isEmpty())
    }
}

/*
 * Walks world books through their whole life, using one composition that switches between the list
 * and the detail page. It creates a book and toggles it on the list, then adds a full entry and a
 * plain entry. It edits one entry and deletes the other, and finally renames, disables and binds
 * the book, then deletes it. Each step is checked in the repository. Because labels such as save,
 * delete and enabled appear both on the page and inside dialogs, the node, text and click helpers
 * prefer a node inside an open dialog.
 */
package com.selvoria.app.characters

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonParser
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.getWorldBook
import com.selvoria.app.data.repository.listWorldBookEntries
import com.selvoria.app.data.repository.listWorldBooks
import com.selvoria.app.ui.screens.worldbook.WorldBookDetailScreen
import com.selvoria.app.ui.screens.worldbook.WorldBooksScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5 of issue 8: world books and their entries, from the list page to the detail page. */
@RunWith(RobolectricTestRunner::class)
class WorldBookTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The node showing [label]: the one in the open dialog when a dialog is open. */
    private fun node(label: Int): SemanticsNodeInteraction {
        // Matches a node with the label's text that sits inside a dialog.
        val inDialog = hasText(compose.str(label)) and hasAnyAncestor(isDialog())
        // When a dialog is open, its node wins over the page's node with the same label; otherwise
        // the page's node is used.
        return if (compose.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty()) compose.onNode(inDialog)
        else compose.onNodeWithText(compose.str(label))
    }

    /**
     * Replaces a field's text, scrolling first where the field can scroll.
     */
    private fun text(label: Int, value: String) = node(label).scrolled().performTextReplacement(value)

    /**
     * Clicks a labelled control, scrolling first where it can.
     */
    private fun click(label: Int) = node(label).scrolled().performClick()

    @Test
    fun booksAndEntriesAreCreatedEditedBoundAndDeleted() {
        // A character that the book is bound to near the end of the test.
        val alice = repo { createCharacter(JsonParser.parseString("""{"name":"Alice"}""")) }
        // null shows the list, and a book id shows that book's detail page. The callbacks set this
        // value, and recomposition switches the screen.
        var openBook by mutableStateOf<String?>(null)
        compose.show {
            val id = openBook
            if (id == null) WorldBooksScreen(onOpenDetail = { openBook = it }) else WorldBookDetailScreen(id, onBack = { openBook = null })
        }
        // The empty-list title shows once the first load has finished.
        compose.awaitText(compose.str(R.string.worldbook_empty_title))

        // Create a book from the list page, switch it off and on there, open it.
        compose.onNodeWithContentDescription(compose.str(R.string.worldbook_new)).performClick()
        text(R.string.worldbook_field_book_name, "Lore")
        text(R.string.worldbook_field_description_optional, "The realm")
        click(R.string.common_create)
        compose.awaitText("Lore")
        // Exactly one book exists after the create.
        val bookId = repo { listWorldBooks() }.single().id!!
        // The switch shows the state read back after the change (no repository call while it runs).
        compose.onNode(isToggleable()).performClick()
        // The switch turns off only after the changed book is read back.
        compose.waitUntil(TIMEOUT) { compose.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().size == 1 }
        // The repository agrees that the book is disabled.
        assertEquals(false, repo { getWorldBook(bookId) }.enabled)
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(TIMEOUT) { compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Lore").performClick()
        // An empty entry list shows that the detail page has loaded.
        compose.awaitText(compose.str(R.string.worldbook_entries_empty))

        // An entry with every field, then a plain one.
        click(R.string.worldbook_new_entry)
        text(R.string.worldbook_field_keys, "dragon, wyrm")
        text(R.string.worldbook_field_content, "Dragons live in the north")
        text(R.string.worldbook_field_comment, "dragons")
        // Constant, selective and case sensitive each start off, so one click sets each on, as the
        // asserts below show.
        click(R.string.worldbook_constant)
        click(R.string.worldbook_selective)
        click(R.string.worldbook_case_sensitive)
        text(R.string.worldbook_field_order, "5")
        text(R.string.worldbook_field_priority, "10")
        // Position is free text and is stored as typed.
        text(R.string.worldbook_field_position, "before_char")
        // Match all sets the match mode to all.
        click(R.string.worldbook_match_all)
        text(R.string.worldbook_field_entry_type, "rule")
        // Comma-separated sources become a JSON array of two strings.
        text(R.string.worldbook_field_trigger_sources, "user, assistant")
        // State triggers are stored as the typed JSON object.
        text(R.string.worldbook_field_state_triggers, """{"affection":60}""")
        click(R.string.common_save)
        // The dialog title matches the button text, so a count of one means the dialog has closed.
        compose.awaitCount(compose.str(R.string.worldbook_new_entry), 1)
        click(R.string.worldbook_new_entry)
        text(R.string.worldbook_field_keys, "castle")
        text(R.string.worldbook_field_content, "The castle")
        click(R.string.common_save)
        compose.awaitCount(compose.str(R.string.worldbook_new_entry), 1)
        compose.awaitText("castle")

        // The comment tells the full entry apart from the castle entry.
        val dragon = repo { listWorldBookEntries(bookId) }.single { it.comment == "dragons" }
        assertEquals(listOf("dragon", "wyrm"), dragon.keys)
        assertEquals("Dragons live in the north", dragon.content)
        // enabled holds its default of true; the other three come from the clicks above.
        assertEquals(listOf(true, true, true, true), listOf(dragon.enabled, dragon.constant, dragon.selective, dragon.caseSensitive))
        assertEquals(listOf(5, 10), listOf(dragon.insertionOrder, dragon.priority))
        assertEquals(listOf("before_char", "all", "rule"), listOf(dragon.position, dragon.matchMode, dragon.entryType))
        // Compared as JSON text: an array of the two trimmed sources.
        assertEquals("""["user","assistant"]""", dragon.triggerSources.toString())
        assertEquals("""{"affection":60}""", dragon.stateTriggers.toString())

        // Edit the first entry: its editor shows the saved values.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("dragon, wyrm"))
        compose.onNodeWithText("dragon, wyrm").performClick()
        // before_char shows once the edit dialog holds the saved values.
        compose.awaitText("before_char")
        text(R.string.worldbook_field_content, "Dragons sleep")
        // With the dialog open, this flips the entry's enabled switch, not the book's.
        click(R.string.worldbook_enabled)
        click(R.string.common_save)
        // The edit dialog's title has gone, so the dialog has closed.
        compose.awaitNoText(compose.str(R.string.worldbook_edit_entry))
        compose.awaitText("Dragons sleep")
        val edited = repo { listWorldBookEntries(bookId) }.single { it.id == dragon.id }
        assertEquals("Dragons sleep", edited.content)
        assertEquals(false, edited.enabled)
        // Keys the edit did not touch keep their saved value.
        assertEquals(listOf("dragon", "wyrm"), edited.keys)

        // Delete the castle entry (listed first: insertion order 0) after confirming.
        compose.onAllNodesWithContentDescription(compose.str(R.string.common_delete))[0].performClick()
        // This is the confirm button inside the dialog.
        click(R.string.common_delete)
        compose.awaitNoText("castle")
        // Only the dragon entry remains.
        assertEquals(listOf(dragon.id), repo { listWorldBookEntries(bookId) }.map { it.id })

        // Rename, switch off and bind the book to a character.
        compose.onNodeWithContentDescription(compose.str(R.string.worldbook_edit_book)).performClick()
        text(R.string.worldbook_field_book_name, "Lore of the North")
        click(R.string.common_save)
        // The book dialog's title has gone, so the rename was saved.
        compose.awaitNoText(compose.str(R.string.worldbook_edit_book_title))
        compose.awaitText("Lore of the North")
        // No dialog is open now, so this flips the page's book switch.
        click(R.string.worldbook_enabled)
        // The page's switch alone is now off.
        compose.waitUntil(TIMEOUT) { compose.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().size == 1 }
        // Opens the character picker, selects Alice, and confirms.
        click(R.string.worldbook_select_character)
        compose.onNodeWithText("Alice").performClick()
        click(R.string.common_confirm)
        // The page lists bound characters after the label and a full-width colon.
        compose.awaitText(compose.str(R.string.worldbook_bound_characters) + "：Alice")
        val book = repo { getWorldBook(bookId) }
        // The description set at creation survives the rename.
        assertEquals(listOf("Lore of the North", "The realm"), listOf(book.name, book.description))
        assertEquals(false, book.enabled)
        assertEquals(listOf(alice.id), book.characterIds)

        // Deleting the book goes back to the list, which is empty again.
        compose.onNodeWithContentDescription(compose.str(R.string.worldbook_delete_book)).performClick()
        click(R.string.common_delete)
        compose.awaitText(compose.str(R.string.worldbook_empty_title))
        // The book is gone from the repository too.
        assertTrue(repo { listWorldBooks() }.isEmpty())
    }
}

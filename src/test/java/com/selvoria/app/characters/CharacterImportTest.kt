/*
 * Imports character cards through the list page's import button and the document picker, in three
 * formats: a PNG with the card in a text chunk, a ZIP with character.json and a portrait, and a
 * JSON card in v3 form. Test PNGs are built in memory by png, and files are written to the cache
 * dir. Each import clicks the button, then answers the picker. After the valid imports, the test
 * checks the stored fields and portraits. Two bad files must then show their error text and add no
 * character.
 */
package com.selvoria.app.characters

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.ui.screens.characters.CharactersScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Job 4 of issue 8: character cards imported from the list page (.png, .zip, .json) and their errors. */
@RunWith(RobolectricTestRunner::class)
class CharacterImportTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** A 1x1 grey PNG; [text] adds tEXt chunks (keyword to text) before the image data. */
    private fun png(vararg text: Pair<String, String>): ByteArray {
        // Chunks are written through the DataOutputStream into out, which holds the finished file.
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        // Writes one chunk: the body length, the type, the body, and then a CRC over the type and
        // body, as the PNG format requires.
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }
            // The CRC fits in 32 bits, so toInt keeps exactly its bits for writeInt.
            data.write(type.toByteArray()); data.write(body); data.writeInt(crc.value.toInt())
        }
        // The fixed file header comes before every chunk.
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", byteArrayOf(0, 0, 0, 1, 0, 0, 0, 1, 8, 0, 0, 0, 0))
        // Each tEXt body is the keyword, a NUL separator, then the text in Latin-1. A Base64 card
        // is plain ASCII, so it passes through unchanged.
        text.forEach { (k, v) -> chunk("tEXt", (k + "\u0000" + v).toByteArray(Charsets.ISO_8859_1)) }
        // Deflates the image data into a 64-byte buffer, then trims the buffer to the byte count
        // that deflate returned.
        chunk("IDAT", java.util.zip.Deflater().run { setInput(byteArrayOf(0, 127)); finish(); ByteArray(64).let { it.copyOf(deflate(it)) } })
        // IEND has an empty body and ends the file.
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /**
     * Files live in the activity's cache dir, so pickDocument can hand over a file URI to them.
     */
    private fun file(name: String, bytes: ByteArray) = File(compose.activity.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * Clicks the first import button, then answers the picker it opened with file.
     */
    private fun import(file: File) {
        compose.onAllNodesWithContentDescription(compose.str(R.string.characters_import_card))[0].performClick()
        compose.pickDocument(file)
    }

    @Test
    fun pngZipAndJsonCardsAreImportedAndBadCardsShowTheirError() {
        compose.show { CharactersScreen(onSelectCharacter = {}, onOpenDetail = {}) }
        // The empty-list title shows that the first load has finished.
        compose.awaitText(compose.str(R.string.characters_empty_title))

        // PNG: the card is Base64 JSON in a "chara" tEXt chunk; the PNG itself becomes the portrait.
        val card = Base64.getEncoder().encodeToString("""{"name":"Pia","description":"From a PNG"}""".toByteArray())
        import(file("pia.png", png("chara" to card)))
        compose.awaitText("Pia")

        // ZIP: character.json plus portrait.*.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { z ->
                z.putNextEntry(ZipEntry("character.json")); z.write("""{"name":"Zed","first_message":"Hi"}""".toByteArray())
                // The portrait is a plain PNG with no card chunk.
                z.putNextEntry(ZipEntry("portrait.png")); z.write(png())
            }
        }.toByteArray()
        import(file("zed.zip", zip))
        compose.awaitText("Zed")

        // JSON: a SillyTavern v3 card is unwrapped from "data" (first_mes is the first message).
        import(file("jay.json", """{"spec":"chara_card_v3","spec_version":"3.0","data":{"name":"Jay","first_mes":"Yo"}}""".toByteArray()))
        compose.awaitText("Jay")

        // Keying by name works because the three imported names differ.
        val byName = repo { listCharacters() }.associateBy { it.name }
        assertEquals("From a PNG", byName.getValue("Pia").description)
        assertEquals("Hi", byName.getValue("Zed").firstMessage)
        assertEquals("Yo", byName.getValue("Jay").firstMessage)
        // Pia's portrait is the imported PNG itself, and Zed's comes from the ZIP. Both must start
        // with the same four header bytes as png(). Jay has no portrait to check.
        for (name in listOf("Pia", "Zed")) {
            val portrait = byName.getValue(name).portrait!!
            assertTrue(portrait, File(android.net.Uri.parse(portrait).path!!).readBytes().copyOf(4).contentEquals(png().copyOf(4)))
        }

        // A card without a name and a PNG without a card are refused with their reasons.
        import(file("noname.json", """{"spec":"chara_card_v3","data":{"description":"nobody"}}""".toByteArray()))
        // The exact error text for a missing name is shown.
        compose.awaitText("角色卡缺少 name 字段")
        import(file("plain.png", png()))
        // Matched as a substring, since the message may include more than this text.
        compose.awaitText("PNG 文件中未找到角色卡数据", substring = true)
        // Both refused files added nothing; only Pia, Zed and Jay remain.
        assertEquals(3, repo { listCharacters() }.size)
    }
}

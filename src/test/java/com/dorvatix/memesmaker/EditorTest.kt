/*
 * Drives the editor activity under Robolectric with native graphics and checks what the user sees
 * after each action: edit mode, theme, credits, image picking, saving and the back dialog. Each
 * test gets its activity from start(), reaches views through the v and tap helpers, and answers
 * dialogs through answer(). Saved memes go to the memes folder under external storage, and the
 * save and back tests read that folder to check the results.
 */
package com.dorvatix.memesmaker

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.AlertDialog.*
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.*
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.*
import com.dorvatix.memesmaker.R.id.*
import com.dorvatix.memesmaker.activities.editor
import com.google.android.gms.ads.AdView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    private val dark = Color.parseColor("#221F1C")
    private val memes get() = File(Environment.getExternalStorageDirectory(), "Pictures/Memes Maker")

    private fun start(): editor {
        val app = RuntimeEnvironment.getApplication()
        // Fails early unless the app's launcher intent points at the editor, so every test runs
        // the activity users actually open.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(editor::class.java.name, launch.component!!.className)
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and its listeners are attached before any tap.
        return Robolectric.buildActivity(editor::class.java, launch).setup().get()
    }

    private fun <T : View> editor.v(id: Int): T = findViewById(id)

    private fun editor.tap(id: Int) = v<View>(id).performClick()

    /**
     * Checks the newest dialog's title, clicks the given button, then idles the main looper so
     * posted work from the click finishes before the caller asserts.
     */
    private fun answer(title: String, button: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(title, shadowOf(dialog).title)
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startOpensEveryViewAndRequestsTheBannerAd() {
        val a = start()
        listOf(meme_bg, tools_layout, meme_text, meme_credits, meme_input, meme_img, btn_ok, tool_credits,
            tool_save, tool_theme).forEach { assertNotNull(a.v(it)) }
        // AdView.loadAd only stores its request, so a non-null request shows the editor called
        // loadAd on the banner.
        assertNotNull(a.v<AdView>(editor_ad).request)
    }

    @Test
    fun editStartsEmptyThenFromTheTextAndOkOrBackCopiesTheInput() {
        val a = start()
        val text = a.v<TextView>(meme_text)
        val input = a.v<EditText>(meme_input)
        // Edit mode means the text is hidden, the input and OK button are shown, and the tools are
        // hidden. Outside edit mode all four flip.
        fun assertEditing(editing: Boolean) = assertEquals(listOf(!editing, editing, editing, !editing),
            listOf<View>(text, input, a.v(btn_ok), a.v(tools_layout)).map { it.visibility == View.VISIBLE })
        text.performClick()
        assertEditing(true)
        assertEquals("", input.text.toString())
        input.setText("Monday")
        a.tap(btn_ok)
        assertEditing(false)
        assertEquals("Monday", text.text.toString())

        text.performClick()
        assertEquals("Monday", input.text.toString())
        input.setText("Friday")
        a.onBackPressed()
        assertEditing(false)
        assertEquals("Friday", text.text.toString())
        assertFalse(a.isFinishing)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun themeToggleSwitchesDarkAndLight() {
        val a = start()
        fun assertScheme(background: Int, text: Int) {
            assertEquals(background, (a.v<View>(meme_bg).background as ColorDrawable).color)
            listOf(meme_text, meme_input, meme_credits).forEach { assertEquals(text, a.v<TextView>(it).currentTextColor) }
        }
        a.tap(tool_theme)
        assertScheme(dark, Color.WHITE)
        a.tap(tool_theme)
        assertScheme(Color.WHITE, dark)
    }

    @Test
    fun creditsOkGivesAtAndTheNameWhileDismissKeepsThem() {
        val a = start()
        // Trace: "Ann" with OK gives "@Ann". Dismissing the dialog (null) keeps "@Ann". Empty
        // input with OK gives "@".
        for ((name, credits) in listOf("Ann" to "@Ann", null to "@Ann", "" to "@")) {
            a.tap(tool_credits)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (name == null) dialog.dismiss() else {
                (shadowOf(dialog).view as EditText).setText(name)
                answer("Your Name", BUTTON_POSITIVE)
            }
            assertEquals(credits, a.v<TextView>(meme_credits).text.toString())
        }
    }

    @Test
    fun pickedImageIsShownAndOtherResultsShowTheError() {
        val a = start()
        val img = a.v<ImageView>(meme_img)
        img.performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        // 203 and "ON" come from CropImage's request code and the name of Guidelines.ON, which its
        // builder sends with ACTION_GET_CONTENT.
        assertEquals(listOf(203, Intent.ACTION_GET_CONTENT, "ON"),
            listOf(pick.requestCode, pick.intent.action, pick.intent.getStringExtra("guidelines")))

        val placeholder = img.drawable
        shadowOf(a).receiveResult(pick.intent, RESULT_CANCELED, null)
        // The cancelled pick and an OK result under an unrelated request code each show the error
        // toast, which makes two in all. The placeholder image stays unchanged.
        a.startActivityForResult(Intent("other"), 7)
        shadowOf(a).receiveResult(Intent("other"), RESULT_OK, Intent())
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        assertSame(placeholder, img.drawable)

        val picked = File(a.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(pick.intent, RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Width 30 matches the generated 30x20 bitmap, which shows the image was decoded from the
        // returned uri.
        assertEquals(30, (img.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun saveWritesMemeBgAsDrawnToANewFileEachTime() {
        val a = start()
        val bg = a.v<View>(meme_bg)
        a.tap(tool_theme)
        a.tap(tool_save)
        // Advances the main looper clock before the second save. The test then expects two
        // separate files.
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS)
        a.tap(tool_save)

        val files = memes.listFiles()!!.sorted()
        assertEquals(2, files.size)
        for (file in files) {
            assertTrue(file.name.matches(Regex("golden_meme\\d+\\.png")))
            val saved = BitmapFactory.decodeFile(file.path)
            assertEquals(listOf(bg.width, bg.height), listOf(saved.width, saved.height))
            // The theme was switched to dark before saving, so a low red value at pixel (0,0)
            // shows the file holds meme_bg as currently drawn.
            assertTrue(Color.red(saved.getPixel(0, 0)) < 0x30) // dark, as meme_bg is drawn now
        }
        assertEquals("Meme saved in: $memes", ShadowToast.getTextOfLatestToast())
        val scan = shadowOf(a.application).broadcastIntents.last()
        assertEquals(listOf(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(files.last())), listOf(scan.action, scan.data))
    }

    @Test
    fun saveWhereTheFolderCannotBeMadeShowsThePermissionError() {
        val a = start()
        // A plain file named Pictures makes the memes folder impossible to create, which triggers
        // the permission error toast.
        File(Environment.getExternalStorageDirectory(), "Pictures").writeText("not a folder")
        a.tap(tool_save)
        assertTrue(ShadowToast.showedToast("Error: Check the permissions"))
        assertFalse(memes.exists())
    }

    @Test
    fun backDialogYesSavesAndClosesNoClosesAndCancelStays() {
        fun back(button: Int): editor {
            val a = start()
            a.onBackPressed()
            assertEquals("Would you like to save current meme?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            answer("You are in Editor mode", button)
            return a
        }
        // Order matters here. The neutral and negative answers run first and must leave no folder,
        // so the later positive answer accounts for exactly one saved file.
        assertFalse(back(BUTTON_NEUTRAL).isFinishing)
        assertTrue(back(BUTTON_NEGATIVE).isFinishing)
        assertFalse(memes.exists())
        assertTrue(back(BUTTON_POSITIVE).isFinishing)
        assertEquals(1, memes.listFiles()!!.size)
    }
}

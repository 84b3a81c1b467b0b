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
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(editor::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(editor::class.java, launch).setup().get()
    }

    private fun <T : View> editor.v(id: Int): T = findViewById(id)

    private fun editor.tap(id: Int) = v<View>(id).performClick()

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
        assertNotNull(a.v<AdView>(editor_ad).request)
    }
}

/*
 * Gives the editor two helpers: a dialog that asks for one line of text and writes it into a given
 * TextView with an "@" prefix, and a renderer that draws a LinearLayout onto a new bitmap of the
 * same size.
 */
package com.dorvatix.memesmaker.classes

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class ClassHelper(c:Context) {
    var context:Context = c

    fun input(message: String,txt:TextView) {
        val editTextInput = EditText(context)
        with(AlertDialog.Builder(context)) {
            setTitle(message)
            setView(editTextInput)
            setPositiveButton("OK") { dialog, which ->
                val text = editTextInput.text.toString()
                txt.setText("@${text}")
            }

            create().show()
        }
    }

    fun layoutToBitmap(v: LinearLayout): Bitmap {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        var b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(b)
        v.draw(canvas)
        return b
    }
}

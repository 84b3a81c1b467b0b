/*
 * Runs a meme editor screen. It holds an image that can be replaced by a cropped picture, a
 * caption that switches between a text view and an edit box, a credits line and a colour toggle,
 * all inside the meme_bg layout. Saving renders that layout to a bitmap through ClassHelper,
 * writes it as a PNG under the external Pictures folder and asks the media scanner to index it.
 * Caption editing goes through showInput, which opens the edit box, then backToEdit, which copies
 * the typed text back. A back press either ends that editing or offers to save before leaving.
 */
package com.dorvatix.memesmaker.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dorvatix.memesmaker.R
import com.dorvatix.memesmaker.classes.ClassHelper
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class editor : AppCompatActivity() {
    /**
     * Holds this activity as the context its input dialogs are built on.
     */
    val helper = ClassHelper(this)
    var txtList:ArrayList<TextView> = ArrayList()
    /**
     * Set and closed inside each createFile call.
     */
    var fos:FileOutputStream? = null

    /**
     * Stays false until the first showInput call, so only that first call clears the edit box.
     */
    var textChanged:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.editor_ad).loadAd(adRequest)


        // Checked and unchecked apply the same two colours in reverse roles: one is the background
        // and the other is the caption, input and credits text.
        findViewById<ToggleButton>(R.id.tool_theme).setOnCheckedChangeListener { v, b ->  
            if(b){
                findViewById<LinearLayout>(R.id.meme_bg).setBackgroundColor(Color.parseColor("#221F1C"))
                findViewById<TextView>(R.id.meme_text).setTextColor(Color.parseColor("#ffffff"))
                findViewById<EditText>(R.id.meme_input).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.meme_credits).setTextColor(Color.parseColor("#ffffff"))
            }else{
                findViewById<TextView>(R.id.meme_text).setTextColor(Color.parseColor("#221F1C"))
                findViewById<EditText>(R.id.meme_input).setTextColor(Color.parseColor("#221F1C"))
                findViewById<LinearLayout>(R.id.meme_bg).setBackgroundColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.meme_credits).setTextColor(Color.parseColor("#221F1C"))
            }
        }

        findViewById<Button>(R.id.tool_credits).setOnClickListener {
            helper.input("Your Name",findViewById<TextView>(R.id.meme_credits))
        }
        findViewById<ImageView>(R.id.meme_img).setOnClickListener {
            // Launches the crop screen, whose result comes back through onActivityResult.
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this)
        }

        findViewById<Button>(R.id.tool_save).setOnClickListener {

            createFile()
        }
    }

    fun createFile(){
        // The bitmap copies the layout's current size and content, so the saved image matches the
        // screen, theme colours included.
        val bitm = helper.layoutToBitmap(findViewById<LinearLayout>(R.id.meme_bg))
        val dir = Environment.getExternalStorageDirectory().toString() + "/Pictures/Memes Maker"
        val file_dir = File(dir)
        if (!file_dir.exists()){
            // mkdirs also creates missing parent folders; a false result only raises a toast here.
            if (!file_dir.mkdirs()){
                Toast.makeText(this, "Error: Check the permissions", Toast.LENGTH_LONG).show()
            }
        }
        // The millisecond timestamp gives each save its own name, so earlier memes are kept unless
        // two saves fall in the same millisecond.
        val filename = "golden_meme" + System.currentTimeMillis()+ ".png"
        val file = File(file_dir,filename)
        try {
            fos = FileOutputStream(file)
            // compress returns false when it cannot write, and that is turned into an exception so
            // the error toast appears; PNG is lossless, so the quality value of 100 has no effect.
            if (!bitm.compress(Bitmap.CompressFormat.PNG,100,fos)) throw IOException("not written")
            fos?.flush()
            Toast.makeText(this, "Meme saved in: $dir", Toast.LENGTH_SHORT).show()
        }catch (e:Exception){
            Toast.makeText(this, "Error $e ", Toast.LENGTH_LONG).show()
        }finally {
            // Runs on success and failure alike, so the stream is closed either way.
            fos?.close()
        }
        // Frees the bitmap's pixels; it cannot be drawn again after this.
        bitm.recycle()
        // The scan broadcast lets gallery apps list the new file without waiting for a rescan.
        val mediaScan = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScan.data = Uri.fromFile(file)
        sendBroadcast(mediaScan)

    }

    /**
     * Enters caption editing by hiding the caption and tool bar, showing the input box and OK
     * button, and pointing OK at backToEdit.
     */
    fun showInput(view: View){
        // The first edit starts from an empty input; later edits start from the current meme text
        if(!textChanged){
            textChanged = true
            findViewById<EditText>(R.id.meme_input).setText("")
        }else{
            findViewById<EditText>(R.id.meme_input).setText(findViewById<TextView>(R.id.meme_text).text.toString())
        }
        findViewById<TextView>(R.id.meme_text).visibility = View.GONE
        findViewById<EditText>(R.id.meme_input).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_ok).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.tools_layout).visibility = View.GONE

        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            backToEdit()
        }

    }

    /**
     * Reverses every visibility change made in showInput and copies the input text into the
     * caption, so an empty input leaves an empty caption.
     */
    fun backToEdit(){
        findViewById<LinearLayout>(R.id.tools_layout).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_ok).visibility = View.GONE
        findViewById<TextView>(R.id.meme_text).visibility = View.VISIBLE
        findViewById<EditText>(R.id.meme_input).visibility = View.GONE
        findViewById<TextView>(R.id.meme_text).setText(findViewById<EditText>(R.id.meme_input).text.toString())
    }

    override fun onBackPressed() {
        // A visible OK button means caption editing is open, so back only ends editing.
        if(findViewById<Button>(R.id.btn_ok).visibility == View.VISIBLE)
            backToEdit()
        else{
            with(AlertDialog.Builder(this)){
                setTitle("You are in Editor mode")
                setMessage("Would you like to save current meme?")

                setPositiveButton("Yes"){d,i->

                    createFile()
                    // Calls the superclass handler, because calling this override would show the
                    // dialog again.
                    super.onBackPressed()
                }

                // No closes without saving, while Cancel only dismisses the dialog and stays in
                // the editor.
                setNegativeButton("no"){d,i->
                    finish()
                }
                setNeutralButton("Cancel") { dialog, which ->
                    dialog.dismiss()
                }

                create().show()

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop result that carries data updates the image; a cancelled crop or
        // any other result shows the error toast.
        if(resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null){
            findViewById<ImageView>(R.id.meme_img).setImageURI(CropImage.getActivityResult(data).uri)
        }else{
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }
}

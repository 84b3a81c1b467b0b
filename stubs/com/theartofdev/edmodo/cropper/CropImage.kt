// Small replacement for the image cropper, with only the members the editor calls: it lets the
// user pick an image and hands back its uri, with no crop screen.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val GUIDELINES_EXTRA = "guidelines"

    fun activity() = ActivityBuilder()

    fun getActivityResult(data: Intent) = ActivityResult(data.data)

    class ActivityBuilder {
        private var guidelines = CropImageView.Guidelines.ON

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            this.guidelines = guidelines
            return this
        }

        fun start(activity: Activity) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(GUIDELINES_EXTRA, guidelines.name)
            activity.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri?)
}

class CropImageView {
    enum class Guidelines { ON }
}

/*
 * Opens the Matisse image picker from an activity for up to maxSelectable images (four by
 * default), with numbered selection, no camera and portrait orientation.
 */
package com.company.makmak.util

import android.app.Activity
import android.content.pm.ActivityInfo
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

object ChoiceImageUtils {

    /**
     * The picked images come back to the activity's result callback under this request code.
     */
    const val REQUEST_CODE_CHOOSE = 1

    fun choiceImage(activity: Activity,maxSelectable:Int = 4) {
        Matisse.from(activity)
            .choose(MimeType.ofImage())
            .countable(true)
            .capture(false)
            .maxSelectable(maxSelectable)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.8f)
            .forResult(REQUEST_CODE_CHOOSE)
    }

}

/*
 * Edits one text block of a post and hands it back to the launching screen. The incoming "content"
 * extra fills the editor. "完成" returns the non-empty text with result code 1003 when text was
 * passed in and 1002 when none was, so the caller can tell replacing from adding. The delete
 * control is shown only for passed-in text and returns 2000.
 */
package com.company.makmak.ui.release

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.company.makmak.R
import com.company.makmak.mvp.MvpActivity

class IReleaseContentActivity : MvpActivity<IReleaseDirectoryView, IReleaseDirectoryPresenter<IReleaseDirectoryView>>(), IReleaseDirectoryView {

    override fun createPresenter(): IReleaseDirectoryPresenter<IReleaseDirectoryView> {

        return IReleaseDirectoryPresenter(this)
    }

    var content = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_view_content)

        // A missing extra becomes the string "null" in this template, and the next check turns it
        // back into empty; a passed text of exactly "null" is cleared as well.
        content = "${getIntent().getStringExtra("content")}"

        if (content == "null") {
            content = ""
        }


        createUI()

        onClick()
    }

    private fun createUI() {
        val nav_text_view: TextView = findViewById(R.id.nav_text_view)

        nav_text_view.setText(this@IReleaseContentActivity.getResources().getString(R.string.release_travel_nav_text))

        val right_text_view: TextView = findViewById(R.id.right_text_view)

        right_text_view.setText("完成")

        val nav_back_view: ImageView = findViewById(R.id.nav_back_view)

        nav_back_view.setOnClickListener {
            finish()
        }

        val contentView: EditText = findViewById(R.id.content_edit_view)
        contentView.setText(content)

        if(content.length>0){
            val release_del_txt_view: TextView = findViewById(R.id.release_del_txt_view)
            release_del_txt_view.visibility = View.VISIBLE
        }
    }

    private fun onClick() {

        val right_text_view: TextView = findViewById(R.id.right_text_view)

        right_text_view.setOnClickListener {

            val contentView: EditText = findViewById(R.id.content_edit_view)

            // Empty text sets no result and keeps the screen open.
            if (contentView.getText().length > 0) {

                val intent = Intent()
                intent.putExtra("content", contentView.getText().toString())


                // Chooses the code by the text passed in, not the edited one: opened with "abc"
                // and changed to "xyz", it returns 1003.
                if( this@IReleaseContentActivity.content.length > 0){
                    setResult(1003, intent)
                }else{
                    setResult(1002, intent)
                }

                finish()
            }

        }

        val release_del_txt_view: TextView = findViewById(R.id.release_del_txt_view)
        release_del_txt_view.setOnClickListener {
            // Returns the launching intent itself, so the caller gets back its own extras.
            setResult(2000, getIntent())

            finish()

        }
    }
}

/*
 * Lets the user write or edit one piece of text that arrives in the "content" extra, then reports
 * back through result codes. It returns 1001 when existing text was changed, 1000 when new text
 * was entered, and 2000 for delete. The returned text goes back in the activity's own incoming
 * intent under the "content" key. onCreate reads the extra before createUI and onClick, because
 * both use content to fill the editor, show the delete button and pick the result code.
 */
package com.company.makmak.ui.release

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.company.makmak.R
import com.company.makmak.mvp.MvpActivity

/**
 * 旅行记忆文本详情
 */
class IReleaseDirectoryActivity: MvpActivity<IReleaseDirectoryView,IReleaseDirectoryPresenter<IReleaseDirectoryView>>(), IReleaseDirectoryView {
    override fun createPresenter(): IReleaseDirectoryPresenter<IReleaseDirectoryView> {
       return  IReleaseDirectoryPresenter(this)
    }
    //获取点击位置数据
    var content: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_view_directory)

        //获取点击数据
        val intent: Intent = getIntent()
        // getStringExtra gives null when the extra is absent, and the template turns that into the
        // text "null".
        content = "${intent.getStringExtra("content")}"
        // This turns the "null" text back into empty, so a missing extra counts as new text; an
        // extra that really holds "null" is treated the same way.
        if (content == "null"){ content = "" }

        createUI()
        onClick()
    }

    private fun createUI(){
        //导航条
        val navTxt: TextView = findViewById<TextView>(R.id.nav_text_view)
        navTxt.text = resources.getString(R.string.release_travel_nav_text)

        val rightTxt: TextView = findViewById<TextView>(R.id.right_text_view)
        rightTxt.text = "完成"

        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener { this.finish() }

        //主界面
        val contentView = findViewById<EditText>(R.id.release_content_edit_view)
        contentView.setText(content)

        // Only text that already existed gets the delete button made visible.
        if (content.length > 0){
            //可删除

            val delTxt: TextView = findViewById<TextView>(R.id.del_txt_view)
            delTxt.visibility = View.VISIBLE
        }

    }

    private fun onClick(){

        findViewById<TextView>(R.id.right_text_view).setOnClickListener {

            val contentView = findViewById<EditText>(R.id.release_content_edit_view)

            val text: Editable = contentView.text
            // When the editor is empty, tapping "完成" does nothing and the screen stays open.
            if (text.length > 0){

                // This overwrites "content" in the incoming intent, so the caller gets the edited
                // text under the same key it sent.
                intent.putExtra("content", contentView.text.toString())

                //已有内容时为修改，否则为新增
                if (content.length > 0){

                    setResult(1001,intent)
                }else {

                    setResult(1000,intent)
                }

                finish()
            }
        }

        //删除
        findViewById<TextView>(R.id.del_txt_view).setOnClickListener {

            // The intent still carries the original "content" extra, so the caller receives the
            // deleted text with code 2000.
            setResult(2000,intent)
            finish()

        }

    }


}

/*
 * Callbacks through which the presenter hands the activity the upload result and the article
 * confirmation.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpView

interface IReleaseNotesView: MvpView {
    fun setImageData(bean: FileUpload)
    fun setArticleAdd(bean: EmptyBean)
    
    
}

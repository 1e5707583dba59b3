/*
 * Marker view contract for the release screens that adds nothing to MvpView.
 */
package com.company.makmak.ui.release

import com.company.makmak.mvp.MvpView

interface IReleaseDirectoryView: MvpView{

}

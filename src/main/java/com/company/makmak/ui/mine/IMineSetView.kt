/*
 * Marker view type that adds no members to MvpView and serves as the view given to
 * IMineSetPresenter.
 */
package com.company.makmak.ui.mine

import com.company.makmak.mvp.MvpView

interface IMineSetView : MvpView

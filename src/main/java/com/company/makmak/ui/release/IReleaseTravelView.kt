/*
 * Contract the travel release screen implements; it adds nothing to MvpView.
 */
package com.company.makmak.ui.release

import com.company.makmak.mvp.MvpView

interface IReleaseTravelView : MvpView {}

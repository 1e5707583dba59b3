/*
 * Declares a view interface that adds nothing beyond MvpView.
 */
package com.company.makmak.ui.message

import com.company.makmak.mvp.MvpView

interface IMessageView: MvpView

package com.company.makmak.mvp

/**
 * Marker for the view side of a screen; each screen's view interface extends it.
 */
interface MvpView

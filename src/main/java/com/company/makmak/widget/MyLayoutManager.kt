package com.company.makmak.widget

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Two vertical columns of staggered height.
 */
class MyLayoutManager : StaggeredGridLayoutManager(2, VERTICAL)

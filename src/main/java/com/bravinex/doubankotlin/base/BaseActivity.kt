/*
 * Declares an empty abstract AppCompatActivity base for screens to extend.
 */
package com.bravinex.doubankotlin.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()

/*
 * Declares item count, positional lookup and reverse index lookup over items of type T.
 */
package com.company.makmak.adapter

interface WheelAdapter<T> {
    fun getItemsCount() : Int
    fun getItem(index:Int) : T
    fun indexOf(o:T) : Int
}

/*
 * Result callback: onNext takes a parsed reply, and onError takes a message that callers may omit.
 */
package com.company.makmak.net

interface Rcb<T> {
    fun onNext(t: T)
    fun onError(msg: String = "")
}

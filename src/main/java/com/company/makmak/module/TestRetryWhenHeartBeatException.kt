/*
 * Retry handler for retryWhen: an IOException (UnknownHostException is one) resubscribes after a
 * five-second timer once, then any further or other error is passed downstream.
 */
package com.company.makmak.module

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class TestRetryWhenHeartBeatException : Function<Observable<out Throwable>, ObservableSource<*>> {
    companion object {
        /**
         * 我设置的重试间隔时间是5秒
         */
        private val DELAY = 5.toLong()
        /**
         * 我设置的重试次数是1次
         */
        private val trycount = 1

        /**
         * Lives in the companion object, so every instance and stream shares this count.
         */
        private var retrycount = 0

    }
    override fun apply(t: Observable<out Throwable>): ObservableSource<*> {
        return t.flatMap(Function {
            throwable ->
            if ((throwable is IOException || throwable is UnknownHostException) && retrycount < trycount) {
                retrycount++
                Observable.timer(DELAY, TimeUnit.SECONDS)
            } else {
                // Reset before failing so a later error gets its one retry again.
                retrycount = 0
                Observable.error<Any>(throwable)
            }
        })
    }

}

/*
 * Keeps one shared, ordered list of activities that callers add and remove themselves, and
 * finishes all of them or the most recent ones on demand. Finishing does not take an activity out
 * of the list; only removeActivity does.
 */
package com.company.makmak.ui.login

import android.app.Activity
import com.company.makmak.R

/**
 * activity管理类
 */
class PopActivityCollector private constructor() {
    companion object {
        @JvmField
        var activities: MutableList<Activity> = ArrayList()

        /**
         * activity集合中添加activity
         */
        fun addActivity(activity: Activity) {
            activities.add(activity)
        }

        /**
         * activity集合中移除activity
         */
        fun removeActivity(activity: Activity) {
            activities.remove(activity)
        }

        /**
         * 关闭全部activity
         */
        @JvmStatic
        fun finishAll() {
            for (activity in activities) {
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }

        /**
         * 关闭activity
         * 参数 index 为从尾到头关闭页面的下标： 1表示只关闭当前页面， 2表示关闭当前页面和上一个页面，以此类推 ··· ···
         */
        fun back(index: Int) {
            for ((i, activity) in activities.withIndex()) {
                // Finishes the last index entries: with five activities and index 2, i >= 3 picks
                // positions 3 and 4. Each one closes with no enter animation and a slide-out exit.
                if (i >= activities.size - index && !activity.isFinishing) {
                    activity.finish()
                    activity
                        .overridePendingTransition(0, R.anim.slide_out_right)
                }
            }
        }

        /**
         * 获取当前页面
         */
        @JvmStatic
        fun getCurActivity(): Activity {
            // Returns the most recently added activity; on an empty list lastIndex is -1 and the
            // lookup throws.
            return activities[activities.lastIndex]
        }
    }
}

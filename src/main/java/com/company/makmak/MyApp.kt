package com.company.makmak

import android.app.Application
import android.content.Context
import com.company.makmak.db.dao.DataDao
import com.company.makmak.db.gen.DaoMaster
import com.company.makmak.db.gen.DaoSession
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.service.ChatMessageReceiver
import com.company.makmak.util.AppUtils

/**
 * The application: holds the chat database session and, while a user is logged in, the chat
 * service connection (started here when a login is stored, and after each login).
 */
class MyApp : Application() {

    private lateinit var mDaoSession: DaoSession
    private val mDataDao = DataDao()
    private var chatServiceBound = false

    val daoSession: DaoSession
        @JvmName("daoSessionProperty") get() = mDaoSession

    fun getDaoSession(): DaoSession = mDaoSession

    val dataDao: DataDao
        @JvmName("dataDaoProperty") get() = mDataDao

    fun getDataDao(): DataDao = mDataDao

    override fun onCreate() {
        super.onCreate()
        instance = this
        val helper = DaoMaster.DevOpenHelper(this, "makmak.db")
        mDaoSession = DaoMaster(helper.writableDb).newSession()
        if (AppUtils().getLoginStateNoLogin()) {
            bindChatService()
        }
    }

    /**
     * Registers the chat receiver, then starts and binds the WebSocket service. Does nothing while
     * already bound.
     */
    fun bindChatService() {
        if (chatServiceBound) {
            return
        }
        chatMessageReceive.doRegisterReceiver(this)
        chatMessageReceive.startJWebSClientService(this)
        chatMessageReceive.bindService(this)
        chatServiceBound = true
    }

    /**
     * Undoes bindChatService and drops the socket; does nothing when the service was never bound.
     */
    fun unbindChatService() {
        if (!chatServiceBound) {
            return
        }
        chatServiceBound = false
        val receiver = chatMessageReceive
        receiver.unRegisterReceiver(this)
        receiver.client?.close()
        chatMessageReceive = ChatMessageReceiver()
    }

    /**
     * Removes the push alias of the user. This build has no push SDK, so there is none to remove.
     */
    fun delAlias(userInfo: UserInfo?) {
    }

    companion object {
        lateinit var instance: MyApp

        var chatMessageReceive = ChatMessageReceiver()

        @JvmName("instanceOf")
        fun getInstance(): MyApp = instance

        fun getContext(): Context = instance
    }
}

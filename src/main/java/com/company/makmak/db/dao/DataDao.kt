/*
 * Reads and writes the greenDAO DataBean table through the app-wide daoSession, which is fetched
 * from MyApp on every call. The add, delete and clear methods turn any exception into false, while
 * the query and update methods pass exceptions to the caller.
 */
package com.company.makmak.db.dao

import com.company.makmak.MyApp
import com.company.makmak.db.bean.DataBean
import org.greenrobot.greendao.query.WhereCondition

class DataDao {
    /**
     * insertOrReplace overwrites a row with the same key instead of failing, so adding a duplicate
     * still returns true.
     */
    fun add(data: DataBean): Boolean {
        return try {
            val daoSession = MyApp.getInstance().daoSession
            daoSession.dataBeanDao.insertOrReplace(data)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun queryAll(): List<DataBean> {
        val daoSession = MyApp.getInstance().daoSession
        return daoSession.dataBeanDao.loadAll()
    }
    /**
     * greenDAO appends this string directly after its select-all statement, so it must include its
     * own WHERE keyword.
     */
    fun queryFilter(where: String): List<DataBean> {
        val daoSession = MyApp.getInstance().daoSession
        return daoSession.dataBeanDao.queryRaw(where)
    }
    fun update(dataBean: DataBean){
        val daoSession = MyApp.getInstance().daoSession
        daoSession.dataBeanDao.update(dataBean)
    }
    /**
     * Returns null when no row matches. When several rows match, only the first returned row is
     * kept.
     */
    fun queryOne(where: String): DataBean? {
        val daoSession = MyApp.getInstance().daoSession
        return daoSession.dataBeanDao.queryRaw(where)?.firstOrNull()
    }

    /**
     * Loads every matching row, sets isRead, then writes each row back with its own update call.
     */
    fun queryUpdateIsRead(condition: WhereCondition) {
        val daoSession = MyApp.getInstance().daoSession
        daoSession.dataBeanDao.queryBuilder().where(condition).list().map {
            it.isRead = true
            val daoSession = MyApp.getInstance().daoSession
            daoSession.dataBeanDao.update(it)
        }
    }

    /**
     * true only means no exception was thrown, so an id that has no row also gives true.
     */
    fun deleteById(id:Long): Boolean {
        return try {
            val daoSession = MyApp.getInstance().daoSession
            daoSession.dataBeanDao.deleteByKey(id)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun clear(): Boolean {
        return try {
            val daoSession = MyApp.getInstance().daoSession
            daoSession.dataBeanDao.deleteAll()
            true
        } catch (e: Exception) {
            false
        }
    }


}

/*
 * Gives one database a session that owns a single DataBeanDao. The constructor copies the DAO's
 * config from the map DaoMaster built, gives the copy an entity cache of the requested scope type,
 * and registers the DAO for DataBean so the base session's generic calls reach it.
 */
package com.company.makmak.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.company.makmak.db.bean.DataBean;

import com.company.makmak.db.gen.DataBeanDao;

// Laid out as greenDAO 3.3.0's generator writes it (the generator, a Gradle plugin, is not run by
// this build).

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dataBeanDaoConfig;

    private final DataBeanDao dataBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the cache set up next belongs to this session alone, not to the map entry that
        // other sessions from the same DaoMaster read.
        dataBeanDaoConfig = daoConfigMap.get(DataBeanDao.class).clone();
        dataBeanDaoConfig.initIdentityScope(type);

        dataBeanDao = new DataBeanDao(dataBeanDaoConfig, this);

        registerDao(DataBean.class, dataBeanDao);
    }

    public void clear() {
        // Only forgets cached entities; the table's rows stay.
        dataBeanDaoConfig.clearIdentityScope();
    }

    public DataBeanDao getDataBeanDao() {
        return dataBeanDao;
    }

}

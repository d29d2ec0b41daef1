/*
 * Holds one DAO per contacts table over a single database. The constructor builds each DAO from
 * its own config and registers it by entity class, so the session's generic calls on a Friend,
 * GroupDynamic or ExternalUser reach the matching DAO.
 */
package com.syvonix.finochat.model.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The contacts tables' DAOs over one database, as greenDAO's generator writes it. */
public class DaoSession extends AbstractDaoSession {
    private final FriendDao friendDao;
    private final GroupDynamicDao groupDynamicDao;
    private final ExternalUserDao externalUserDao;

    public DaoSession(Database db, IdentityScopeType type) {
        super(db);
        friendDao = new FriendDao(config(db, FriendDao.class, type), this);
        groupDynamicDao = new GroupDynamicDao(config(db, GroupDynamicDao.class, type), this);
        externalUserDao = new ExternalUserDao(config(db, ExternalUserDao.class, type), this);
        registerDao(Friend.class, friendDao);
        registerDao(GroupDynamic.class, groupDynamicDao);
        registerDao(ExternalUser.class, externalUserDao);
    }

    /**
     * Each DAO gets its own DaoConfig, read from its Properties class, with the identity scope the
     * session was opened with. Under IdentityScopeType.None nothing is cached, so every load
     * builds new objects.
     */
    private static DaoConfig config(Database db, Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>> dao, IdentityScopeType type) {
        DaoConfig config = new DaoConfig(db, dao);
        config.initIdentityScope(type);
        return config;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public GroupDynamicDao getGroupDynamicDao() {
        return groupDynamicDao;
    }

    public ExternalUserDao getExternalUserDao() {
        return externalUserDao;
    }
}

/*
 * Maps DataBean to the table DATA_BEAN. Properties, the CREATE TABLE text, bindValues and
 * readEntity each walk the same 18 columns in the same order, so a column added or moved must
 * change in all of them together. Writes go through bindValues, which fills an insert or update
 * statement from the entity's getters; reads go through readEntity and readKey, which take one
 * cursor row starting at a given column offset. After an insert, updateKeyAfterInsert copies the
 * new row id into the entity, and getKey and hasKey report that id back to the base DAO.
 */
package com.company.makmak.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.company.makmak.db.bean.DataBean;

// Laid out as greenDAO 3.3.0's generator writes it (the generator, a Gradle plugin, is not run by
// this build).
/**
 * DAO for table "DATA_BEAN".
 */
public class DataBeanDao extends AbstractDao<DataBean, Long> {

    /**
     * Matches the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "DATA_BEAN";

    /**
     * Properties of entity DataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal equals the column's place in CREATE TABLE and its cursor offset in readEntity.
         * Rid is the only property flagged as key, and it maps to _id rather than an upper-case
         * name.
         */
        public final static Property Rid = new Property(0, Long.class, "rid", true, "_id");
        public final static Property User_avatarUrl = new Property(1, String.class, "user_avatarUrl", false, "USER_AVATAR_URL");
        public final static Property User_nickname = new Property(2, String.class, "user_nickname", false, "USER_NICKNAME");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property AvatarUrl = new Property(4, String.class, "avatarUrl", false, "AVATAR_URL");
        /**
         * Mid, Event, IsRead and User_id are primitives, so their columns are NOT NULL, they are
         * bound unconditionally and read without a null check.
         */
        public final static Property Mid = new Property(5, int.class, "mid", false, "MID");
        public final static Property Gby = new Property(6, String.class, "gby", false, "GBY");
        public final static Property SentStatus = new Property(7, String.class, "sentStatus", false, "SENT_STATUS");
        public final static Property Nickname = new Property(8, String.class, "nickname", false, "NICKNAME");
        public final static Property Receive_user_id = new Property(9, Integer.class, "receive_user_id", false, "RECEIVE_USER_ID");
        public final static Property Event = new Property(10, int.class, "event", false, "EVENT");
        public final static Property Msg = new Property(11, String.class, "msg", false, "MSG");
        public final static Property IsRead = new Property(12, boolean.class, "isRead", false, "IS_READ");
        public final static Property Type = new Property(13, String.class, "type", false, "TYPE");
        public final static Property Msg_extras = new Property(14, String.class, "msg_extras", false, "MSG_EXTRAS");
        public final static Property Upload_files_id = new Property(15, Integer.class, "upload_files_id", false, "UPLOAD_FILES_ID");
        public final static Property RandomId = new Property(16, String.class, "randomId", false, "RANDOM_ID");
        public final static Property User_id = new Property(17, int.class, "user_id", false, "USER_ID");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form below.
     */
    public DataBeanDao(DaoConfig config) {
        super(config);
    }

    public DataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster's OpenHelper.onCreate passes false, so the plain CREATE TABLE there fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes _id the SQLite row id: an insert with no _id
        // gets the next id, and ids of deleted rows are not handed out again. IS_READ keeps the
        // boolean as an integer 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rid
                "\"USER_AVATAR_URL\" TEXT," + // 1: user_avatarUrl
                "\"USER_NICKNAME\" TEXT," + // 2: user_nickname
                "\"TIME\" TEXT," + // 3: time
                "\"AVATAR_URL\" TEXT," + // 4: avatarUrl
                "\"MID\" INTEGER NOT NULL," + // 5: mid
                "\"GBY\" TEXT," + // 6: gby
                "\"SENT_STATUS\" TEXT," + // 7: sentStatus
                "\"NICKNAME\" TEXT," + // 8: nickname
                "\"RECEIVE_USER_ID\" INTEGER," + // 9: receive_user_id
                "\"EVENT\" INTEGER NOT NULL," + // 10: event
                "\"MSG\" TEXT," + // 11: msg
                "\"IS_READ\" INTEGER NOT NULL," + // 12: isRead
                "\"TYPE\" TEXT," + // 13: type
                "\"MSG_EXTRAS\" TEXT," + // 14: msg_extras
                "\"UPLOAD_FILES_ID\" INTEGER," + // 15: upload_files_id
                "\"RANDOM_ID\" TEXT," + // 16: randomId
                "\"USER_ID\" INTEGER NOT NULL);"); // 17: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; DevOpenHelper.onUpgrade passes
        // true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataBean entity) {
        // Cleared first because a statement can be reused across entities; a null field below is
        // skipped rather than bound, so without clearing it would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();

        // Statement positions are 1-based, one above the Property ordinal: rid, ordinal 0, goes to
        // position 1, and user_id, ordinal 17, goes to 18.
        Long rid = entity.getRid();
        // A null rid stays unbound, so the insert stores NULL in _id and SQLite picks the id.
        if (rid != null) {
            stmt.bindLong(1, rid);
        }

        String user_avatarUrl = entity.getUser_avatarUrl();
        if (user_avatarUrl != null) {
            stmt.bindString(2, user_avatarUrl);
        }

        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(3, user_nickname);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(5, avatarUrl);
        }
        // Primitive, so always bound; a default 0 is written as 0, never as NULL.
        stmt.bindLong(6, entity.getMid());

        String gby = entity.getGby();
        if (gby != null) {
            stmt.bindString(7, gby);
        }

        String sentStatus = entity.getSentStatus();
        if (sentStatus != null) {
            stmt.bindString(8, sentStatus);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(9, nickname);
        }

        Integer receive_user_id = entity.getReceive_user_id();
        if (receive_user_id != null) {
            // The Integer is unboxed and widened to long; a null leaves the column NULL.
            stmt.bindLong(10, receive_user_id);
        }
        stmt.bindLong(11, entity.getEvent());

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(12, msg);
        }
        // true is stored as 1 and false as 0, which readEntity turns back with a nonzero test.
        stmt.bindLong(13, entity.getIsRead() ? 1L: 0L);

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }

        String msg_extras = entity.getMsg_extras();
        if (msg_extras != null) {
            stmt.bindString(15, msg_extras);
        }

        Integer upload_files_id = entity.getUpload_files_id();
        if (upload_files_id != null) {
            stmt.bindLong(16, upload_files_id);
        }

        String randomId = entity.getRandomId();
        if (randomId != null) {
            stmt.bindString(17, randomId);
        }
        stmt.bindLong(18, entity.getUser_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataBean entity) {
        // Same bindings for a raw SQLiteStatement; this overload must change in step with the
        // DatabaseStatement one above.
        stmt.clearBindings();

        Long rid = entity.getRid();
        if (rid != null) {
            stmt.bindLong(1, rid);
        }

        String user_avatarUrl = entity.getUser_avatarUrl();
        if (user_avatarUrl != null) {
            stmt.bindString(2, user_avatarUrl);
        }

        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(3, user_nickname);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(5, avatarUrl);
        }
        stmt.bindLong(6, entity.getMid());

        String gby = entity.getGby();
        if (gby != null) {
            stmt.bindString(7, gby);
        }

        String sentStatus = entity.getSentStatus();
        if (sentStatus != null) {
            stmt.bindString(8, sentStatus);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(9, nickname);
        }

        Integer receive_user_id = entity.getReceive_user_id();
        if (receive_user_id != null) {
            stmt.bindLong(10, receive_user_id);
        }
        stmt.bindLong(11, entity.getEvent());

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(12, msg);
        }
        stmt.bindLong(13, entity.getIsRead() ? 1L: 0L);

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }

        String msg_extras = entity.getMsg_extras();
        if (msg_extras != null) {
            stmt.bindString(15, msg_extras);
        }

        Integer upload_files_id = entity.getUpload_files_id();
        if (upload_files_id != null) {
            stmt.bindLong(16, upload_files_id);
        }

        String randomId = entity.getRandomId();
        if (randomId != null) {
            stmt.bindString(17, randomId);
        }
        stmt.bindLong(18, entity.getUser_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; NULL yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DataBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so column i is read at
        // offset + i: with offset 0 msg is column 11, with offset 3 it is column 14. Nullable
        // columns go through isNull first; the primitive columns are read directly.
        DataBean entity = new DataBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_avatarUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatarUrl
            cursor.getInt(offset + 5), // mid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gby
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sentStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nickname
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // receive_user_id
            cursor.getInt(offset + 10), // event
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // msg
            cursor.getShort(offset + 12) != 0, // isRead
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // msg_extras
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // upload_files_id
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // randomId
            cursor.getInt(offset + 17) // user_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DataBean entity, int offset) {
        // Refills an existing object in place; every field is set, so no value from its earlier
        // state survives.
        entity.setRid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_avatarUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_nickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatarUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMid(cursor.getInt(offset + 5));
        entity.setGby(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSentStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNickname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReceive_user_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setEvent(cursor.getInt(offset + 10));
        entity.setMsg(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setIsRead(cursor.getShort(offset + 12) != 0);
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMsg_extras(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUpload_files_id(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setRandomId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUser_id(cursor.getInt(offset + 17));
     }

    @Override
    protected final Long updateKeyAfterInsert(DataBean entity, long rowId) {
        // Stores the id SQLite gave the new row, so later updates and deletes by key find it; for
        // example, the row inserted as id 42 leaves rid 42 on the entity.
        entity.setRid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DataBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DataBean entity) {
        // Unlike getKey, this reads rid from entity directly, so entity must not be null; a null
        // rid means the row has not been inserted yet.
        return entity.getRid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets insert write the new row id back through updateKeyAfterInsert.
        return true;
    }

}

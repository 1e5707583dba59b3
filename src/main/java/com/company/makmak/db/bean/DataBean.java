package com.company.makmak.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * One stored chat message (local chat history). gby is the own user id followed by the partner's
 * id; isRead is false until the conversation is opened. The key column is _id.
 * greenDAO entity; the constructors and accessors are laid out as greenDAO's generator writes them.
 */
@Entity
public class DataBean {
    @Id(autoincrement = true)
    @Property(nameInDb = "_id")
    private Long rid;
    private String user_avatarUrl;
    private String user_nickname;
    private String time;
    private String avatarUrl;
    private int mid;
    private String gby;
    private String sentStatus;
    private String nickname;
    private Integer receive_user_id;
    private int event;
    private String msg;
    private boolean isRead;
    private String type;
    private String msg_extras;
    private Integer upload_files_id;
    private String randomId;
    private int user_id;

    @Generated
    public DataBean(Long rid, String user_avatarUrl, String user_nickname, String time, String avatarUrl, int mid, String gby, String sentStatus, String nickname, Integer receive_user_id, int event, String msg, boolean isRead, String type, String msg_extras, Integer upload_files_id, String randomId, int user_id) {
        this.rid = rid;
        this.user_avatarUrl = user_avatarUrl;
        this.user_nickname = user_nickname;
        this.time = time;
        this.avatarUrl = avatarUrl;
        this.mid = mid;
        this.gby = gby;
        this.sentStatus = sentStatus;
        this.nickname = nickname;
        this.receive_user_id = receive_user_id;
        this.event = event;
        this.msg = msg;
        this.isRead = isRead;
        this.type = type;
        this.msg_extras = msg_extras;
        this.upload_files_id = upload_files_id;
        this.randomId = randomId;
        this.user_id = user_id;
    }

    @Generated
    public DataBean() {
    }

    public Long getRid() {
        return this.rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getUser_avatarUrl() {
        return this.user_avatarUrl;
    }

    public void setUser_avatarUrl(String user_avatarUrl) {
        this.user_avatarUrl = user_avatarUrl;
    }

    public String getUser_nickname() {
        return this.user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getMid() {
        return this.mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getGby() {
        return this.gby;
    }

    public void setGby(String gby) {
        this.gby = gby;
    }

    public String getSentStatus() {
        return this.sentStatus;
    }

    public void setSentStatus(String sentStatus) {
        this.sentStatus = sentStatus;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getReceive_user_id() {
        return this.receive_user_id;
    }

    public void setReceive_user_id(Integer receive_user_id) {
        this.receive_user_id = receive_user_id;
    }

    public int getEvent() {
        return this.event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg_extras() {
        return this.msg_extras;
    }

    public void setMsg_extras(String msg_extras) {
        this.msg_extras = msg_extras;
    }

    public Integer getUpload_files_id() {
        return this.upload_files_id;
    }

    public void setUpload_files_id(Integer upload_files_id) {
        this.upload_files_id = upload_files_id;
    }

    public String getRandomId() {
        return this.randomId;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}

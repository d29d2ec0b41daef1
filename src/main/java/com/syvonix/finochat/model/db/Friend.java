package com.syvonix.finochat.model.db;

import android.text.TextUtils;

/** A friend of the signed-in user, as the contacts API sends it and the friend table keeps it. */
public class Friend {
    /** Stands for "no such row" where RxJava can't carry null. */
    public static final Friend NULL_FRIEND = new Friend();

    public String toFcid;
    public String name;
    public String remark;
    public String pinyin;
    public Boolean isBot;
    /** The direct room with this friend. */
    public String roomId;

    public Friend() {}

    public Friend(String toFcid, String name, String remark, String pinyin, Boolean isBot, String roomId) {
        this.toFcid = toFcid;
        this.name = name;
        this.remark = remark;
        this.pinyin = pinyin;
        this.isBot = isBot;
        this.roomId = roomId;
    }

    public String getToFcid() {
        return toFcid;
    }

    /** True when both chat ids are on the same server (the part after the first ':'). */
    public static boolean sameDomain(String fcid, String myId) {
        if (fcid == null || myId == null || !fcid.contains(":") || !myId.contains(":")) {
            return false;
        }
        return TextUtils.equals(fcid.substring(fcid.indexOf(':') + 1), myId.substring(myId.indexOf(':') + 1));
    }
}

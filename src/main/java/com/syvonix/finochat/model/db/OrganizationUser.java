package com.syvonix.finochat.model.db;

/** A member of an organisation. state -10000: not activated yet; topTime > 0: pinned. */
public class OrganizationUser {
    public String fcid;
    public String name;
    public long topTime;
    public int rank;
    public int state;
    public boolean checked;
    public boolean isFriend;
    public String appId;

    public String getFcid() {
        return fcid;
    }
}

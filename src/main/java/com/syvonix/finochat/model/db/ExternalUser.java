package com.syvonix.finochat.model.db;

/** A contact from outside the user's organisation. */
public class ExternalUser {
    public String fcid;
    public String name;

    public ExternalUser() {}

    public ExternalUser(String fcid, String name) {
        this.fcid = fcid;
        this.name = name;
    }

    /** The user as an organisation member row shows it. */
    public OrganizationUser wrapper() {
        OrganizationUser user = new OrganizationUser();
        user.fcid = fcid;
        user.name = name;
        return user;
    }
}

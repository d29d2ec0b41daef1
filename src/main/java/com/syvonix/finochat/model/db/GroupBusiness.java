package com.syvonix.finochat.model.db;

import java.util.ArrayList;
import java.util.List;

/** What the contacts tab shows: organisation entries, friends, external contacts. */
public class GroupBusiness {
    public List<GroupDynamic> CustomContacts = new ArrayList<>();
    public List<Friend> RCSContacts = new ArrayList<>();
    public List<ExternalUser> ExternalContacts = new ArrayList<>();
}

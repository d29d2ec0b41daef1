package com.syvonix.finochat.model.db;

import com.syvonix.finochat.components.text.CharacterParser;

import java.util.Locale;

/** A member with the sort key of its row: the upper-case pinyin of its name, '#'-led when that isn't a letter. */
public class OrganizationUserWrapper {
    public final OrganizationUser user;
    public String pinyin;

    public OrganizationUserWrapper(OrganizationUser user) {
        this.user = user;
        String spelling = CharacterParser.getInstance().getSpelling(user.name == null ? "" : user.name.trim()).toUpperCase(Locale.ROOT);
        this.pinyin = !spelling.isEmpty() && spelling.charAt(0) >= 'A' && spelling.charAt(0) <= 'Z' ? spelling : "#" + spelling;
    }

    /** For rank order: no sort key, so no letter header. */
    public OrganizationUserWrapper(OrganizationUser user, boolean rankMode) {
        this.user = user;
    }
}

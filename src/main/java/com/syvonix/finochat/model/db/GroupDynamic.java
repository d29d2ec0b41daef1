package com.syvonix.finochat.model.db;

/** An organisation entry of the contacts tab; onclick "href" means a web page at url. */
public class GroupDynamic {
    public String id;
    public String type;
    public String name;
    public String icon;
    public String onclick;
    public String url;

    public GroupDynamic() {}

    public GroupDynamic(String id, String type, String name, String icon, String onclick, String url) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.onclick = onclick;
        this.url = url;
    }
}

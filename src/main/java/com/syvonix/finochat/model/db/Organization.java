package com.syvonix.finochat.model.db;

/** A branch of an organisation; higher rank lists first. */
public class Organization {
    public String id;
    public String type;
    public String name;
    public int rank;
}

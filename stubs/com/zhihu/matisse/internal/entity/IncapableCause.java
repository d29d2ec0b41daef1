/* Stand-in for the Matisse image picker (not served by any registry): the members this app calls. */
package com.zhihu.matisse.internal.entity;

/** Why an item can't be picked, and how to tell the user. */
public class IncapableCause {
    public static final int DIALOG = 1;

    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}

/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.page.view.moremenu;

/** An item the app adds to a mini-app's more menu. */
public class MoreMenuItem {
}

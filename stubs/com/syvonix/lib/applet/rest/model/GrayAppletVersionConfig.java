/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.rest.model;

/** A rule choosing a gray (trial) version of a mini-app for some users. */
public class GrayAppletVersionConfig {
}

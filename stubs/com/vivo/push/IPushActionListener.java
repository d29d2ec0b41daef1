/* Stand-in for the vivo push SDK (a vendor AAR no registry serves): the members this app calls. */
package com.vivo.push;

/** Hears the result of turning push on or off: 0 is success. */
public interface IPushActionListener {
    void onStateChanged(int state);
}

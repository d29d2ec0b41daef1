/*
 * Finds a room's current group call by scanning its timeline for widget state events, and pushes
 * each incoming widget event to listeners. The single instance and the listener list are shared
 * process-wide through the companion.
 */
package com.syvonix.finochat.repository.widgets

import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.model.Event
import java.util.concurrent.CopyOnWriteArrayList

/** The rooms' widgets (group calls): reads them from room state and tells listeners of changes. */
class WidgetsManager private constructor() {

    interface onWidgetUpdateListener {
        fun onWidgetUpdate(widget: Widget?)
    }

    /** The room's newest active group call widget, or null. */
    fun getLatestActiveJitsiWidget(session: MXSession?, room: Room?): Widget? {
        if (session == null || room == null) {
            return null
        }
        val latest = LinkedHashMap<String, Event>()
        for (event in room.timelineEvents) {
            if (event.type == WIDGET_EVENT_TYPE && event.stateKey != null) {
                // Removing before putting moves the key to the end of the insertion order, so
                // widgets are ordered by their latest event: events A, B, A leave order B, A.
                latest.remove(event.stateKey)
                latest[event.stateKey] = event
            }
        }
        return latest.values.map { Widget(it) }.lastOrNull { it.isActive && it.widgetContent.type == JITSI }
    }

    /** A widget state event arrived: listeners hear the widget it makes. */
    fun onLiveEvent(event: Event): Widget? {
        // Inactive widgets, those without data, are passed on too, so listeners also hear ended
        // calls.
        if (event.type != WIDGET_EVENT_TYPE || event.stateKey == null) {
            return null
        }
        val widget = Widget(event)
        for (listener in listeners) {
            listener.onWidgetUpdate(widget)
        }
        return widget
    }

    companion object {
        const val WIDGET_EVENT_TYPE = "m.modular.video"
        const val JITSI = "jitsi"

        private val instance = WidgetsManager()
        /**
         * Iteration in onLiveEvent walks a snapshot, so listeners added or removed during a
         * callback do not disturb the loop.
         */
        private val listeners = CopyOnWriteArrayList<onWidgetUpdateListener>()

        @JvmStatic
        fun getSharedInstance() = instance

        @JvmStatic
        fun addListener(listener: onWidgetUpdateListener) {
            listeners.add(listener)
        }

        @JvmStatic
        fun removeListener(listener: onWidgetUpdateListener) {
            listeners.remove(listener)
        }
    }
}

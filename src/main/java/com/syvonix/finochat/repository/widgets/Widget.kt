package com.syvonix.finochat.repository.widgets

import com.google.gson.Gson
import org.matrix.androidsdk.rest.model.Event
import java.io.Serializable

/** What a widget state event of a room holds: a group call (type "jitsi") and who is in it. */
class WidgetContent(val url: String?, val type: String?, val data: Map<String, Any?>?) : Serializable

/**
 * A room's widget, from its latest state event (type m.modular.video, state key = widget id).
 * It is active while its content has data; the owner ending the call clears the data.
 */
class Widget(event: Event) : Serializable {
    val widgetId: String = event.stateKey
    val roomId: String = event.roomId
    private val eventId: String? = event.eventId
    val widgetContent: WidgetContent = Gson().fromJson(event.getContentAsJsonObject(), WidgetContent::class.java)
    val url: String? get() = widgetContent.url
    val isActive: Boolean get() = widgetContent.data != null

    /** The state event the widget was read from (its id, room, type and key). */
    val widgetEvent: Event
        get() = Event().also {
            it.eventId = eventId
            it.roomId = roomId
            it.type = WidgetsManager.WIDGET_EVENT_TYPE
            it.stateKey = widgetId
        }
}

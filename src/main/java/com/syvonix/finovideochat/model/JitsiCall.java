/*
 * Represents a call held in a widget, under the jitsi call mode. Validity needs a non-null active
 * widget whose room is known to the current session and which is still that room's latest active
 * Jitsi widget; each lookup failure yields false. Starting the call hands the widget to the calls
 * manager, and info reports the mode together with the widget id.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.repository.widgets.WidgetsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finovideochat.widget.manager.CallsManager;

import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.MXDataHandler;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.data.Room;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class JitsiCall extends FinCall {

    private final Widget widget;

    public JitsiCall(@Nullable Widget widget) {
        super(CALL_MODE_JITSI);
        this.widget = widget;
    }

    @Override
    @Nullable
    public String info() {
        // Gives, for example, "jitsi & abc"; with no widget StringBuilder appends the text null,
        // as in "jitsi & null".
        StringBuilder sb = new StringBuilder();
        sb.append(getCallMode());
        sb.append(" & ");
        Widget widget = this.widget;
        return sb.append(widget != null ? widget.getWidgetId() : null).toString();
    }

    @Override
    public void startCallActivity() {
        CallsManager.INSTANCE.startJitsiCallActivity(this.widget, true);
    }

    @Override
    public boolean isValid() {
        Widget widget = this.widget;
        if (widget == null || !widget.isActive()) {
            return false;
        }
        // The session manager is asserted non-null; a null current session, data handler or room
        // falls through to the final false.
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            MXDataHandler dataHandler = currentSession.getDataHandler();
            if (dataHandler != null) {
                Room room = dataHandler.getRoom(this.widget.getRoomId());
                if (room != null) {
                    WidgetsManager sharedInstance = WidgetsManager.getSharedInstance();
                    // Fetched again rather than reusing currentSession, so the widget lookup uses
                    // whatever session is current at that moment.
                    ISessionManager currentSessionManager = ServiceFactory.getInstance().getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(currentSessionManager, "ServiceFactory.getInstance().sessionManager");
                    Widget latestActiveJitsiWidget = sharedInstance.getLatestActiveJitsiWidget(currentSessionManager.getCurrentSession(), room);
                    // valid only while this widget is the room's latest active Jitsi widget
                    return Objects.equals(latestActiveJitsiWidget != null ? latestActiveJitsiWidget.getWidgetId() : null, this.widget.getWidgetId());
                }
            }
        }
        return false;
    }
}

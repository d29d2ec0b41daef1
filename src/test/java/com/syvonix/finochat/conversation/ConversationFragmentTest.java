/*
 * Drives the conversations list on HomeActivity against rooms on HomeServer. setUp signs in,
 * builds a visible home screen, and keeps the list and the server for the tests. rows() forces a
 * layout and flattens each row to text. Plain TextView rows, such as the search row and the group
 * headers, give their own text. Room rows give "name|message". Tests send messages, create rooms
 * and pin a room through its long-press menu, then compare the row order.
 */
package com.syvonix.finochat.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.rest.model.Event;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The conversations tab on the home, over the chat stand-in's rooms. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
    private RecyclerView list;
    private HomeServer server;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        list = home.findViewById(R.id.conversation_list);
        server = HomeServer.get();
    }

    /** The texts of the list's rows, a row's texts joined by "|". */
    private List<String> rows() {
        // Runs pending updates, then measures and lays out at an exact 480×4000, tall enough that
        // every row becomes a child of the list.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows that are a bare TextView (search, headers) are taken whole.
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                // A room with no message yet yields "name|", as the expected values show.
                rows.add(text(row, R.id.summary_name) + "|" + text(row, R.id.summary_message));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(String roomId, String sender, String body) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", body);
        // Sends an m.text message as the given user; the null state key makes it an ordinary
        // timeline event.
        server.send(roomId, server.userId(sender), Event.EVENT_TYPE_MESSAGE, null, content);
    }

    @Test
    public void listsTheRoomsLatestFirstAndANewMessageMovesItsRoomUp() throws Exception {
        List<String> rows = rows();
        // The search row is always first.
        assertEquals("搜索", rows.get(0));
        assertEquals("张芳|", rows.get(rows.size() - 1)); // the oldest: the direct room with a friend, nothing said yet
        assertTrue(rows.contains("项目组|收到，会议室见"));
        assertTrue(rows.contains("李明|你好，方案发你邮箱了"));

        send("!team:um.local", "bob", "改到下午三点");
        rows = rows();
        // After the new message its room moves to row 1, just under search, and the summary is
        // prefixed with the sender's name.
        assertEquals("项目组|李明: 改到下午三点", rows.get(1));
    }

    @Test
    public void aNewRoomAppearsAndAPinnedRoomGetsTheFavouritesGroup() throws Exception {
        int before = rows().size();
        // Another user creates a room with the signed-in user in its invite list.
        server.createRoom(server.userId("carol"), "新项目", false, Collections.singletonList(server.userId("alice")), null);
        List<String> rows = rows();
        assertEquals(before + 1, rows.size());
        // The new room appears at the top of the rooms, at row 1, with an empty message.
        assertEquals("新项目|", rows.get(1));

        // A long-press on the room opens a popup menu; clicking its first item pins the room.
        list.getChildAt(rows.indexOf("李明|你好，方案发你邮箱了")).performLongClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        rows = rows();
        // Pinning splits the list: the pinned header at row 1, the pinned room at 2, and the
        // header for all rooms at 3.
        assertEquals("置顶会话", rows.get(1));
        assertEquals("李明|你好，方案发你邮箱了", rows.get(2));
        assertEquals("全部会话", rows.get(3));
    }

    @Test
    public void theSearchRowOpensTheSearch() {
        rows();
        // Child 0 is the search row after the layout done by rows().
        list.getChildAt(0).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

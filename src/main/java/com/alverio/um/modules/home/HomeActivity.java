/*
 * Builds the main screen from a tab list: tabs() yields each tab's title, two icons and page, and
 * onCreate splits them into parallel arrays for a view pager and the bottom tab bar, then binds
 * the bar to the pager. A listener on the current session keeps badge 0 at the sum of unread
 * counts and is removed in onDestroy. The bar's event scrolls a page's lists back to the top, and
 * an update check may end in a dialog linking to a newer release.
 */
package com.alverio.um.modules.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.R;
import com.alverio.um.modules.update.Updater;
import com.alverio.um.views.TabContainerView;
import com.moos.http.data.VersionInfo;
import com.syvonix.finochat.conversation.ConversationFragment;
import com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsFragment;
import com.syvonix.finochat.mine.view.MineFragment;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.work.WorkFragment;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.data.RoomSummary;
import org.matrix.androidsdk.listeners.MXEventListener;
import org.matrix.androidsdk.rest.model.Event;

import java.util.List;

/**
 * The home: one page a tab, under the bottom tab bar.
 */
public class HomeActivity extends AppCompatActivity {

    /** The tabs, in order: title, icons {unselected, selected}, and the page. */
    static Tab[] tabs() {
        // Creates new fragments on each call, so it is called once per onCreate. Array order is
        // pager order, and the badge index 0 used below relies on conversations being first.
        return new Tab[]{
                new Tab(R.string.tab_conversation, R.drawable.ic_tab_conversation_normal, R.drawable.ic_tab_conversation_selected, new ConversationFragment()),
                new Tab(R.string.tab_contacts, R.drawable.ic_tab_contacts_normal, R.drawable.ic_tab_contacts_selected, new ContactsFragment()),
                new Tab(R.string.tab_work, R.drawable.ic_tab_work_normal, R.drawable.ic_tab_work_selected, new WorkFragment()),
                new Tab(R.string.tab_mine, R.drawable.ic_tab_mine_normal, R.drawable.ic_tab_mine_selected, new MineFragment()),
        };
    }

    static final class Tab {
        final int title;
        final int[] icons;
        final Fragment page;

        Tab(int title, int normalIcon, int selectedIcon, Fragment page) {
            this.title = title;
            // Index 0 holds the unselected icon and index 1 the selected one, the order passed on
            // to the tab bar.
            this.icons = new int[]{normalIcon, selectedIcon};
            this.page = page;
        }
    }

    private MXSession session;
    private TabContainerView tabBar;

    /** Keeps the conversations tab's badge at the user's unread count as messages come and rooms are read. */
    private final MXEventListener unreadListener = new MXEventListener() {
        @Override
        public void onLiveEvent(Event event, RoomState roomState) {
            showUnreadCount();
        }

        @Override
        public void onReceiptEvent(String roomId, List<String> senderIds) {
            showUnreadCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Tab[] tabs = tabs();
        // Parallel arrays: index i of pages, titles and icons all describe tab i, and the lambda
        // below indexes pages with the bar's position.
        Fragment[] pages = new Fragment[tabs.length];
        int[] titles = new int[tabs.length];
        int[][] icons = new int[tabs.length][];
        for (int i = 0; i < tabs.length; i++) {
            pages[i] = tabs[i].page;
            titles[i] = tabs[i].title;
            icons[i] = tabs[i].icons;
        }
        ViewPager pager = findViewById(R.id.home_pager);
        // The limit equals the tab count, e.g. 4 for four tabs, so every page stays alive off
        // screen; Math.max keeps it at least 1 even for an empty list.
        pager.setOffscreenPageLimit(Math.max(1, tabs.length));
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), pages));
        tabBar = findViewById(R.id.home_tabs);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.tab_icon_size);
        tabBar.configureTabs(R.layout.home_tab_item, R.id.tab_icon, R.id.tv_tab_badge, R.id.tab_title, iconSize, iconSize);
        tabBar.setTabData(titles, icons, new int[]{
                ContextCompat.getColor(this, R.color.tab_text_normal),
                ContextCompat.getColor(this, R.color.colorPrimary)});
        tabBar.setViewPager(pager);
        // getView is null for a page whose view is not yet created; scrollToTop then does nothing,
        // since null fails every instanceof check.
        tabBar.setEventListener(position -> scrollToTop(pages[position].getView()));
        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // Added here and removed in onDestroy with the same object. A current session is a
        // precondition, because its result is used at once.
        session.getDataHandler().addListener(unreadListener);
        // The listener reacts only to new events, so the badge is filled once now from the stored
        // summaries.
        showUnreadCount();
        Updater.getInstance().checkUpdate(this::offerUpdate);
    }

    @Override
    protected void onDestroy() {
        session.getDataHandler().removeListener(unreadListener);
        super.onDestroy();
    }

    private void showUnreadCount() {
        int unread = 0;
        // Sums every room's unread events: rooms with 3 and 5 unread give 8, and with no rooms the
        // badge is set to 0.
        for (RoomSummary summary : session.getDataHandler().getStore().getSummaries()) {
            unread += summary.getUnreadEventsCount();
        }
        tabBar.setBadgeNumber(0, unread);
    }

    /** A reselected tab's page: its lists back to their tops. */
    private static void scrollToTop(View view) {
        // Lists are reset and not descended into; scroll views are reset and then searched, and
        // other groups are only searched. So a list nested inside a list keeps its position.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).setSelection(0);
        } else if (view instanceof ViewGroup) {
            if (view instanceof ScrollView || view instanceof NestedScrollView) {
                view.scrollTo(0, 0);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollToTop(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Offers the newer release the update server reports; null means this one is the newest. */
    private void offerUpdate(VersionInfo info) {
        // A dialog needs a live window, and building one on a finishing activity can fail with a
        // bad window token.
        if (info == null || isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_found, info.version))
                .setMessage(info.remarks)
                .setPositiveButton(R.string.update_now, (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))))
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}

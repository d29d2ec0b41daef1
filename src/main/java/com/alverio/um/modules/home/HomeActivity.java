package com.alverio.um.modules.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.R;
import com.alverio.um.modules.update.Updater;
import com.alverio.um.views.TabContainerView;
import com.moos.http.data.VersionInfo;
import com.syvonix.finochat.conversation.ConversationFragment;
import com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsFragment;
import com.syvonix.finochat.mine.view.MineFragment;
import com.syvonix.finocustomerservice.work.WorkFragment;

/**
 * The home: one page a tab, under the bottom tab bar.
 */
public class HomeActivity extends AppCompatActivity {

    /** The tabs, in order: title, icons {unselected, selected}, and the page. */
    static Tab[] tabs() {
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
            this.icons = new int[]{normalIcon, selectedIcon};
            this.page = page;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Tab[] tabs = tabs();
        Fragment[] pages = new Fragment[tabs.length];
        int[] titles = new int[tabs.length];
        int[][] icons = new int[tabs.length][];
        for (int i = 0; i < tabs.length; i++) {
            pages[i] = tabs[i].page;
            titles[i] = tabs[i].title;
            icons[i] = tabs[i].icons;
        }
        ViewPager pager = findViewById(R.id.home_pager);
        pager.setOffscreenPageLimit(Math.max(1, tabs.length));
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), pages));
        TabContainerView tabBar = findViewById(R.id.home_tabs);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.tab_icon_size);
        tabBar.configureTabs(R.layout.home_tab_item, R.id.tab_icon, R.id.tv_tab_badge, R.id.tab_title, iconSize, iconSize);
        tabBar.setTabData(titles, icons, new int[]{
                ContextCompat.getColor(this, R.color.tab_text_normal),
                ContextCompat.getColor(this, R.color.colorPrimary)});
        tabBar.setViewPager(pager);
        Updater.getInstance().checkUpdate(this::offerUpdate);
    }

    /** Offers the newer release the update server reports; null means this one is the newest. */
    private void offerUpdate(VersionInfo info) {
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

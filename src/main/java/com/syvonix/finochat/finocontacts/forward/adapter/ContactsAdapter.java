/*
 * Feeds a RecyclerView of contact rows from a list of ItemDecorator objects. Each item's class
 * picks a view type, the type picks which holder to inflate, and binding hands the activity and
 * the item to that holder. When the activity implements ContactsCallback, it is passed to every
 * holder that takes one. If that callback also reports strangers as not selectable, the
 * constructor gathers the distinct toFcid values of the local contacts for the user rows.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.BaseViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.DividerViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.ExternalContactsViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.FunctionViewHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.OrganizationItemHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.SearchHeaderHolder;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.UserItemViewHolder;
import com.syvonix.finochat.finocontacts.list.decorator.ClickableItemDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.EmptyDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.FriendDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.GroupDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.SelectableDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.SeparatorDecorator;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.DbService;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ContactsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<ItemDecorator> items;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Filled only in the constructor, so local contacts added later are not seen. Stays empty when
     * there is no callback or strangers are selectable.
     */
    private final ArrayList<String> localFcids;
    /**
     * Null when the activity is not a ContactsCallback, and holders are then created with null.
     */
    private ContactsCallback callback;

    public ContactsAdapter(@NotNull Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();

        this.inflater = activity.getLayoutInflater();
        localFcids = new ArrayList<>();
        if (activity instanceof ContactsCallback) {
            this.callback = (ContactsCallback) activity;
            if (!callback.isStrangerSelectable()) {
                Iterable<Friend> localContacts = DbService.INSTANCE.getLocalContacts();
                // The initial capacity is the size of localContacts when it is a collection, else
                // 10; it only presizes the list.
                ArrayList<String> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(localContacts, 10));

                for (Friend friend : localContacts) {
                    list.add(friend.toFcid);
                }

                // distinct drops repeated ids and keeps first-seen order, so two Friend rows with
                // the same toFcid add one entry.
                localFcids.addAll(CollectionsKt.distinct(list));
            }
        }

    }

    public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
        ItemDecorator item = items.get(position);
        // The holder casts item to the decorator type it expects, so getItemViewType and
        // onCreateViewHolder must keep each decorator class paired with its holder.
        holder.bind(activity, item);
    }

    /**
     * Appends after the current items. With refresh false nothing is notified, so the caller must
     * notify the adapter before the new rows appear.
     */
    public final void addItems(@NotNull List<? extends ItemDecorator> list, boolean refresh) {
        items.addAll(list);
        if (refresh) {
            notifyDataSetChanged();
        }

    }

    /** Shows list instead of the items before. */
    public final void addItems(@NotNull List<? extends ItemDecorator> list) {
        items.clear();
        addItems(list, true);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        ItemDecorator item = items.get(position);
        // The instanceof checks run in this order and the first match wins, so a class that is two
        // of these decorators gets the earlier type.
        int viewType;
        if (item instanceof SeparatorDecorator) {
            viewType = 0;
        } else if (item instanceof EmptyDecorator) {
            viewType = 1;
        } else if (item instanceof ClickableItemDecorator) {
            viewType = 2;
        } else if (item instanceof GroupDecorator) {
            viewType = 3;
        } else if (item instanceof SelectableDecorator) {
            viewType = 4;
        } else if (item instanceof FriendDecorator) {
            viewType = 5;
        } else {
            // Unknown decorators share type 1 with EmptyDecorator. onCreateViewHolder has no case
            // 1, so both fall to the default divider holder.
            viewType = 1;
        }

        return viewType;
    }

    @NotNull
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 0:
                holder = SearchHeaderHolder.Companion.create(inflater, parent);
                break;
            case 2:
                holder = FunctionViewHolder.Companion.create(inflater, parent, callback);
                break;
            case 3:
                holder = OrganizationItemHolder.Companion.create(inflater, parent, callback);
                break;
            case 4:
                holder = ExternalContactsViewHolder.Companion.create(inflater, parent, callback);
                break;
            case 5:
                holder = UserItemViewHolder.Companion.create(inflater, parent, callback, localFcids);
                break;
            default:
                holder = DividerViewHolder.Companion.create(inflater, parent);
        }

        return holder;
    }
}

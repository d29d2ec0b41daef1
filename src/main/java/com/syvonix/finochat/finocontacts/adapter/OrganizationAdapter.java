/*
 * Shows one level of an organization tree in a RecyclerView, with branch rows first in descending
 * rank and member rows after them. loadBranches sorts the branches off the main thread and passes
 * them to BranchLoader. BranchLoader wraps and sorts the members, publishes them to the adapter on
 * the main thread, then looks up friend records on the io scheduler and collects the matching ids
 * into friendFcids. The two Disposable fields hold the current load, so a new load or dispose()
 * cancels it. In the default sort mode a sidebar letter index is built as members pass through,
 * and positionOfLetter maps a letter back to an adapter position.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contacts.holder.OrganizationUserViewHolder;
import com.syvonix.finochat.finocontacts.contacts.holder.OrganizationViewHolder;
import com.syvonix.finochat.finocontacts.common.organization.listener.OrganizationListener;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.model.db.OrganizationUser;
import com.syvonix.finochat.model.db.OrganizationUserWrapper;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

@SuppressLint("CheckResult")
public final class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only compared with "BotAllHolder", which picks the bot layout for member rows; it is also
     * handed to each member holder when bound.
     */
    private final String holderType;
    /**
     * When false, notifyUsersSelected skips members whose fcid is not in friendFcids; the value is
     * also passed to both holder types.
     */
    private boolean strangerSelectable;
    /**
     * When false, notifyUsersSelected skips the signed-in user's own id.
     */
    private boolean includeSelf;
    private ContactsCallback callback;
    /**
     * Copied once from the callback in the constructor, and 0 when the activity is not a
     * ContactsCallback; bulk selection in notifyUsersSelected runs only when it is 2.
     */
    private int selectStatus;
    private final Activity activity;
    private final OrganizationListener listener;

    /**
     * Branch rows take adapter positions 0 to size-1 and member rows follow, so every member
     * position is offset by this list's size.
     */
    private final ArrayList<Organization> organizations = new ArrayList<>();
    /**
     * Replaced as a whole by the flatteners on the main thread, never edited in place.
     */
    private List<OrganizationUserWrapper> userWrappers = new ArrayList<>();
    /**
     * Ids of members found in the local friend table, filled by the items consumers after the io
     * lookups.
     */
    private final HashSet<String> friendFcids = new HashSet<>();
    private List<String> candidates = new ArrayList<>();
    /**
     * Set only once friend ids arrive, so rows redrawn before that still use the previous keyword.
     */
    private String filterKeyword;
    /**
     * Sidebar entries, rebuilt on each load: cleared in BranchLoader, possibly seeded with "↑",
     * then extended by addIndexLetter in sorted member order.
     */
    private final ArrayList<String> indexLetters = new ArrayList<>();
    /**
     * Kotlin's matches tests the whole input, so only a single uppercase ASCII letter passes;
     * lowercase or other characters fall to "#".
     */
    private final Regex letterPattern = new Regex("[A-Z]");

    /**
     * Holds the branch sort and, below, the member pipeline; both are disposed before a new load
     * starts.
     */
    private Disposable branchDisposable;
    private Disposable userDisposable;

    /**
     * If the activity is not a ContactsCallback, callback stays null, selectStatus stays 0 and
     * candidates stays an empty list.
     */
    public OrganizationAdapter(@NotNull Activity activity, @Nullable OrganizationListener listener, @Nullable String holderType) {
        super();
        strangerSelectable = true;
        includeSelf = true;
        this.activity = activity;
        this.listener = listener;
        this.holderType = holderType;
        if (activity instanceof ContactsCallback) {
            callback = (ContactsCallback) activity;
            selectStatus = callback.selectStatus();
            candidates = ((ContactsCallback) activity).candidatesList();
        }
    }

    /**
     * Example: with 3 branches, positions 0 to 2 are type 0 (branch rows) and position 3 is type
     * 1, the first member.
     */
    private int viewTypeAt(int position) {
        return position <= organizations.size() - 1 ? 0 : 1;
    }

    // Pinned users are indexed under "↑", users without a letter under "#".
    // A letter already indexed clears the pinyin, so only the first user of a letter is found by positionOfLetter.
    private final void addIndexLetter(OrganizationUserWrapper wrapper) {
        // firstOrNull gives null for an empty pinyin, so a null or empty pinyin is indexed under
        // "#".
        Character firstLetter = wrapper.pinyin != null ? StringsKt.firstOrNull(wrapper.pinyin) : null;
        String value = firstLetter != null ? String.valueOf(firstLetter.charValue()) : null;

        if (value != null && this.letterPattern.matches(value)) {
            // Example for unpinned users: ZHANG appends "Z", then ZHAO finds "Z" already present
            // and has its pinyin set to null.
            if (wrapper.user.topTime == 0) {
                if (this.indexLetters.contains(value)) {
                    wrapper.pinyin = null;
                    return;
                }
            } else {
                // BranchLoader already adds "↑" whenever there are members, so this returns early
                // and pinned users keep their pinyin.
                value = "↑";
                if (this.indexLetters.contains("↑")) {
                    return;
                }
            }
        } else {
            value = "#";
            if (this.indexLetters.contains("#")) {
                return;
            }
        }

        this.indexLetters.add(value);
    }

    /**
     * Scans members in list order and returns the adapter position of the first unpinned member
     * whose pinyin starts with letter, or -1. Example: 2 branches and members [pinned LI, BAI]
     * with letter 'B' give index 1 + 2 = 3; the pinned LI is skipped by its topTime.
     */
    public final int positionOfLetter(char letter) {
        if (this.userWrappers.isEmpty()) {
            return -1;
        }
        int i = 0;
        for (final OrganizationUserWrapper userWrapper : userWrappers) {
            if ((userWrapper.pinyin != null
                    && userWrapper.pinyin.charAt(0) == letter)
                    && userWrapper.user.topTime == 0) {
                return i + this.organizations.size();
            }
            i++;
        }

        return -1;
    }

    /**
     * The null checks let this run before any load has started; afterwards no pending step of a
     * cancelled load touches the adapter.
     */
    public final void dispose() {
        if (branchDisposable != null) {
            branchDisposable.dispose();
        }

        if (userDisposable != null) {
            userDisposable.dispose();
        }
    }

    /**
     * keyword both chooses the member sort ("rank" selects rank order) and later becomes
     * filterKeyword. Both earlier subscriptions are disposed first, so a slower earlier load
     * cannot overwrite this load's lists.
     */
    public final void loadBranches(@NotNull List<? extends Organization> branches, @Nullable List<? extends OrganizationUser> users, @Nullable String keyword) {
        if (branchDisposable != null) {
            branchDisposable.dispose();
        }
        if (userDisposable != null) {
            userDisposable.dispose();
        }

        // Branches are sorted on the computation scheduler and return to the main thread, where
        // BranchLoader changes adapter state; a sort error is only logged and the earlier lists
        // stay in place.
        branchDisposable = Observable.<Organization>fromIterable(branches)
                .observeOn(Schedulers.computation())
                .toSortedList(RankComparator.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BranchLoader(users, keyword), BranchErrorLogger.INSTANCE);
    }

    /**
     * Selects (true) or deselects every listed member through the callback, for selectStatus 2
     * only. Each member passes three skips in turn: already joined, stranger while strangers are
     * not selectable, and self while includeSelf is off. The adapter redraws once after the loop,
     * not per member.
     */
    public final void notifyUsersSelected(boolean selected) {

        if (!userWrappers.isEmpty() && selectStatus == 2) {
            for (final OrganizationUserWrapper userWrapper : userWrappers) {
                final OrganizationUser user = userWrapper.user;
                if (callback.membersJoined().contains(user.fcid)) {
                    continue;
                }

                // With strangerSelectable off, only users already in friendFcids are passed to the
                // callback.
                if (!(strangerSelectable || friendFcids.contains(user.fcid))) {
                    continue;
                }

                // The current session's user id is read again on each iteration.
                if (!includeSelf && TextUtils.equals(ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId(), user.fcid)) {
                    continue;
                }

                ContactsCallback callback = this.callback;
                if (selected) {
                    if (callback != null) {
                        callback.onClicked(user.fcid, user.name);
                    }
                } else if (callback != null) {
                    callback.onRemoved(user.fcid);
                }
            }
            notifyDataSetChanged();
        }
    }


    public final void setIncludeSelf(boolean value) {
        includeSelf = value;
    }

    public final void setStrangerSelectable(boolean value) {
        strangerSelectable = value;
    }

    @Override
    public int getItemCount() {
        // Branches plus members; both lists change only on the main thread, so this count matches
        // what binding sees.
        return organizations.size() + userWrappers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeAt(position);
    }

    @Override
    public void onBindViewHolder(@NotNull final RecyclerView.ViewHolder holder, final int position) {
        // Branch holders get the whole list with the raw position; member holders get the member
        // at position minus the branch count, plus the filter and selection state.
        if (viewTypeAt(position) == 0) {
            ((OrganizationViewHolder) holder).bind(organizations, position);
        }
        else {
            ((OrganizationUserViewHolder) holder).bind(
                    filterKeyword, holderType, userWrappers.get(position - organizations.size()),
                    friendFcids, strangerSelectable, includeSelf, candidates, listener);
        }
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull final ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The flags are passed by value, so a setter called after creation does not reach
            // branch holders that already exist.
            return OrganizationViewHolder.Companion.create(activity.getLayoutInflater(), parent, callback, strangerSelectable, includeSelf);
        }
        int layoutId = R.layout.finocontacts_item_organization_user;
        // TextUtils.equals accepts a null holderType, which keeps the default member layout.
        if (TextUtils.equals(holderType, "BotAllHolder")) {
            layoutId = R.layout.finocontacts_item_contacts_bot;
        }
        final View view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        return new OrganizationUserViewHolder(view, activity, callback, selectStatus);
    }


    // Sorts branches by descending rank.
    private static final class RankComparator implements Comparator<Organization> {
        public static final OrganizationAdapter.RankComparator INSTANCE = new OrganizationAdapter.RankComparator();

        @Override
        public final int compare(Organization first, Organization second) {
            // Compares explicitly rather than subtracting. Example: ranks 5 and 2 return -1, so
            // rank 5 sorts first; equal ranks return 0.
            return first.rank < second.rank ? 1 : (first.rank > second.rank ? -1 : 0);
        }
    }

    private static final class BranchErrorLogger implements Consumer<Throwable> {
        public static final OrganizationAdapter.BranchErrorLogger INSTANCE = new OrganizationAdapter.BranchErrorLogger();

        @Override
        public final void accept(Throwable it) {
            Log.e("OrganizationAdapter", "Branches", it);
        }
    }

    /**
     * Rank-mode step on the main thread: publishes the sorted members and re-emits them one by one
     * for the friend lookups.
     */
    private final class RankWrapperListFlattener implements Function<List<OrganizationUserWrapper>, Observable<OrganizationUserWrapper>> {
        final OrganizationAdapter.BranchLoader loader;

        RankWrapperListFlattener(OrganizationAdapter.BranchLoader loader) {
            this.loader = loader;
        }

        @NotNull
        @Override
        public final Observable<OrganizationUserWrapper> apply(@NotNull List<OrganizationUserWrapper> wrappers) {
            // Runs on the main thread, so the sorted list becomes the adapter's data before the
            // friend lookups start. The rows are redrawn now and again in RankItemsConsumer.
            userWrappers = wrappers;
            notifyDataSetChanged();
            return Observable.fromIterable(wrappers);
        }
    }

    private final class RankItemsConsumer implements Consumer<List<String>> {
        final OrganizationAdapter.BranchLoader loader;

        RankItemsConsumer(OrganizationAdapter.BranchLoader loader) {
            this.loader = loader;
        }

        @Override
        public final void accept(List<String> it) {
            // friendFcids only grows here. A later load adds to the ids already held.
            friendFcids.addAll(it);
            // Only the "rank" keyword leads to this consumer, so filterKeyword becomes "rank"
            // here; rank mode never updates the sidebar.
            filterKeyword = this.loader.keyword;
            OrganizationAdapter.this.notifyDataSetChanged();
        }
    }

    private static final class RankLoadErrorLogger implements Consumer<Throwable> {
        public static final OrganizationAdapter.RankLoadErrorLogger INSTANCE = new OrganizationAdapter.RankLoadErrorLogger();

        @Override
        public final void accept(Throwable it) {
            Log.e("OrganizationAdapter", "notifyItemsInserted_rank", it);
        }
    }

    private static final class SelectedUserWrapperMapper implements Function<OrganizationUser, OrganizationUserWrapper> {
        public static final OrganizationAdapter.SelectedUserWrapperMapper INSTANCE = new OrganizationAdapter.SelectedUserWrapperMapper();

        @NotNull
        @Override
        public final OrganizationUserWrapper apply(@NotNull OrganizationUser user) {
            // Uses the two-argument constructor with true, unlike UserWrapperMapper in the default
            // mode.
            return new OrganizationUserWrapper(user, true);
        }
    }

    private static final class WrapperFriendIdMapper implements Function<OrganizationUserWrapper, String> {
        public static final OrganizationAdapter.WrapperFriendIdMapper INSTANCE = new OrganizationAdapter.WrapperFriendIdMapper();

        @NotNull
        @Override
        public final String apply(@NotNull OrganizationUserWrapper wrapper) {
            // Runs on the io scheduler and looks up a friend row by the member's fcid; a missing
            // row or a null toFcid gives "", which NonEmptyIdFilter then drops.
            final Friend friend = DbService.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(wrapper.user.getFcid())).unique();
            final String toFcid;
            if (friend != null) {
                toFcid = friend.getToFcid();
                if (toFcid != null) {
                    return toFcid;
                }
            }
            return "";
        }
    }

    private static final class NonEmptyIdFilter implements Predicate<String> {
        public static final OrganizationAdapter.NonEmptyIdFilter INSTANCE = new OrganizationAdapter.NonEmptyIdFilter();

        @Override
        public final boolean test(@NotNull String it) {
            return it.length() > 0;
        }
    }

    private static final class DefaultLoadErrorLogger implements Consumer<Throwable> {
        public static final OrganizationAdapter.DefaultLoadErrorLogger INSTANCE = new OrganizationAdapter.DefaultLoadErrorLogger();

        @Override
        public final void accept(Throwable it) {
            Log.e("OrganizationAdapter", "notifyItemsInserted_else", it);
        }
    }

    /**
     * Default-mode end step: the same bookkeeping as RankItemsConsumer, then it hands the letters
     * built by UserFcidMapper to the listener.
     */
    private final class DefaultItemsConsumer implements Consumer<List<String>> {
        final OrganizationAdapter.BranchLoader loader;

        @Override
        public final void accept(List<String> it) {
            friendFcids.addAll(it);
            filterKeyword = this.loader.keyword;
            OrganizationAdapter.this.notifyDataSetChanged();
            OrganizationListener listener = OrganizationAdapter.this.listener;
            if (listener != null) {
                // The listener gets the live indexLetters list, not a copy, and the next load
                // clears it.
                listener.onSidebarLettersChanged(indexLetters);
            }

        }

        DefaultItemsConsumer(OrganizationAdapter.BranchLoader loader) {
            this.loader = loader;
        }
    }

    private final class WrapperListFlattener implements Function<List<OrganizationUserWrapper>, Observable<OrganizationUserWrapper>> {
        final OrganizationAdapter.BranchLoader loader;

        WrapperListFlattener(OrganizationAdapter.BranchLoader loader) {
            this.loader = loader;
        }

        @NotNull
        @Override
        public final Observable<OrganizationUserWrapper> apply(@NotNull List<OrganizationUserWrapper> wrappers) {
            // Same handover as in rank mode: the sorted list is set and redrawn on the main thread
            // before the lookups, and redrawn again in DefaultItemsConsumer.
            userWrappers = wrappers;
            notifyDataSetChanged();
            return Observable.fromIterable(wrappers);
        }
    }

    private static final class NonEmptyFilter implements Predicate<String> {
        public static final OrganizationAdapter.NonEmptyFilter INSTANCE = new OrganizationAdapter.NonEmptyFilter();

        @Override
        public final boolean test(@NotNull String it) {
            return it.length() > 0;
        }
    }

    private static final class FriendIdMapper implements Function<String, String> {
        public static final OrganizationAdapter.FriendIdMapper INSTANCE = new OrganizationAdapter.FriendIdMapper();

        @NotNull
        @Override
        public final String apply(@NotNull String user) {
            // Runs on the background scheduler. A user with no friend record maps to "", which
            // NonEmptyFilter drops, so only friends' ids reach friendFcids.
            final Friend friend = DbService.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(user)).unique();
            final String toFcid;
            if (friend != null) {
                toFcid = friend.getToFcid();
                if (toFcid != null) {
                    return toFcid;
                }
            }

            return "";

        }
    }

    private static final class UserWrapperMapper implements Function<OrganizationUser, OrganizationUserWrapper> {
        public static final OrganizationAdapter.UserWrapperMapper INSTANCE = new OrganizationAdapter.UserWrapperMapper();

        @NotNull
        @Override
        public final OrganizationUserWrapper apply(@NotNull OrganizationUser user) {
            // Default-mode wrappers are then sorted with TopTimePinyinComparator before being
            // published.
            return new OrganizationUserWrapper(user);
        }
    }

    /**
     * Runs on the main thread, between the flattener and the io hop, so addIndexLetter changes
     * indexLetters and pinyin there in sorted order; only the fcid goes on to the friend lookup.
     */
    private final class UserFcidMapper implements Function<OrganizationUserWrapper, String> {
        final OrganizationAdapter.BranchLoader loader;

        UserFcidMapper(OrganizationAdapter.BranchLoader loader) {
            this.loader = loader;
        }

        @Override
        public final String apply(@NotNull OrganizationUserWrapper wrapper) {
            addIndexLetter(wrapper);
            return wrapper.user.getFcid();
        }
    }

    /**
     * Main-thread continuation of loadBranches: stores the sorted branches, resets the sidebar and
     * starts the member pipeline, keeping its Disposable in userDisposable.
     */
    private final class BranchLoader implements Consumer<List<Organization>> {
        final List<? extends OrganizationUser> users;
        final String keyword;

        BranchLoader(List<? extends OrganizationUser> users, String keyword) {
            this.users = users;
            this.keyword = keyword;
        }

        @Override
        public final void accept(List<Organization> sorted) {
            // Replaces the branches of an earlier load (a reload on resume listed them twice).
            organizations.clear();
            organizations.addAll(sorted);
            notifyDataSetChanged();
            // The sidebar is rebuilt from scratch; "↑" is seeded whenever this level has branches
            // or members.
            indexLetters.clear();
            if (!organizations.isEmpty() || (this.users != null && !this.users.isEmpty())) {
                indexLetters.add("↑");
            }
            // keyword is read as the sort mode; any value other than "rank", including null, takes
            // the default path.
            String sortMode = this.keyword;
            Single<List<String>> friendIds;
            Consumer<List<String>> onLoaded;
            Consumer<Throwable> onError;
            // Rank mode sorts members with the package-level RankComparator class, not the nested
            // branch comparator of the same name, and builds no letter index.
            if (sortMode != null && sortMode.equals("rank")) {
                // users may be null (a level with branches only): then no members.
                friendIds = Observable.<OrganizationUser>fromIterable(this.users != null ? this.users : new ArrayList<OrganizationUser>())
                        .observeOn(Schedulers.computation())
                        .map(SelectedUserWrapperMapper.INSTANCE)
                        .toSortedList(com.syvonix.finochat.finocontacts.adapter.RankComparator.INSTANCE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapObservable(new RankWrapperListFlattener(this))
                        .observeOn(Schedulers.io())
                        .map(WrapperFriendIdMapper.INSTANCE)
                        .filter(NonEmptyIdFilter.INSTANCE)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread());
                // Flow: wrap and sort on computation, publish on main, look up friends on io,
                // collect into a list, then deliver on main.
                onLoaded = new RankItemsConsumer(this);
                onError = RankLoadErrorLogger.INSTANCE;
                // Stored only after subscribe returns; loadBranches has already disposed the
                // previous value.
                userDisposable = friendIds.subscribe(onLoaded, onError);
            } else {
                friendIds = Observable.<OrganizationUser>fromIterable(this.users != null ? this.users : new ArrayList<OrganizationUser>())
                        .observeOn(Schedulers.computation())
                        .map(UserWrapperMapper.INSTANCE)
                        .toSortedList(TopTimePinyinComparator.INSTANCE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapObservable(new WrapperListFlattener(this))
                        .map(new UserFcidMapper(this))
                        .observeOn(Schedulers.io())
                        .map(FriendIdMapper.INSTANCE)
                        .filter(NonEmptyFilter.INSTANCE)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread());
                // The default flow differs from rank mode by sorting with TopTimePinyinComparator
                // and by indexing letters on the main thread before the io lookups.
                onLoaded = new DefaultItemsConsumer(this);
                onError = DefaultLoadErrorLogger.INSTANCE;
                userDisposable = friendIds.subscribe(onLoaded, onError);
            }
        }

    }
}

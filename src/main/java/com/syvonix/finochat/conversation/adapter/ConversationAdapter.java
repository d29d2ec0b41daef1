/*
 * Backs the conversation list. Positions first cover a small list of header rows (network error,
 * search) and then the room rows supplied through setModels, so every position lookup subtracts
 * the header count before indexing models. Creating holders, choosing view types and binding are
 * all delegated to a ViewHolderFactory configured in the constructor. Summary rows receive this
 * adapter as their popup callback, and it relays each request to the ConversationActionCallback if
 * one is set.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.summary.BaseSummaryViewHolder;
import com.syvonix.finochat.conversation.summary.SummaryViewHolder;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.conversation.model.NetworkModel;
import com.syvonix.finochat.conversation.model.SearchModel;
import com.syvonix.finochat.conversation.model.SummaryModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.MXDataHandler;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.data.Room;
import org.matrix.androidsdk.data.RoomSummary;

public final class ConversationAdapter
        extends BaseConversationAdapter<BaseSummaryViewHolder>
        implements
        SummaryViewHolder.PopupMenuCallback {

    @NotNull
    private final MXSession session;
    private final ViewHolderFactory viewHolderFactory;
    /**
     * Rows shown above the room list. There is at most one NetworkModel and one SearchModel,
     * because both add methods check for an existing one first.
     */
    @NotNull
    private final ArrayList<BaseModel> headerModels;
    /**
     * Room list rows, replaced as a whole by setModels; only the SummaryModel entries carry room
     * summaries.
     */
    @NotNull
    private ArrayList<BaseModel> models;
    @Nullable
    private BaseConversationAdapter.ConversationActionCallback actionCallback;

    /**
     * Collects the RoomSummary of each SummaryModel in list order, skipping headers and other
     * model types. It always builds and returns a fresh list, which is empty when there are no
     * summaries.
     */
    @Nullable
    public final ArrayList<RoomSummary> getSummaries() {
        ArrayList<SummaryModel> summaryModels = new ArrayList<>();
        for (BaseModel model : this.models) {
            if (model instanceof SummaryModel) {
                summaryModels.add((SummaryModel) model);
            }
        }

        ArrayList<RoomSummary> summaries = new ArrayList<>(summaryModels.size());
        for (SummaryModel summaryModel : summaryModels) {
            summaries.add(summaryModel.getSummary());
        }

        return summaries;
    }

    public void setActionCallback(@NotNull BaseConversationAdapter.ConversationActionCallback callback) {

        this.actionCallback = callback;

    }

    @Override
    public int getItemCount() {
        // Header rows and room rows together. For example, one network header and 10 rooms give 11
        // positions.
        return headerModels.size() + models.size();
    }

    @Override
    @NotNull
    public BaseSummaryViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {

        BaseSummaryViewHolder baseHolder = viewHolderFactory.createViewHolder(parent, viewType);
        // Only summary rows get the popup callback; other holders are returned exactly as the
        // factory created them.
        if (baseHolder instanceof SummaryViewHolder) {
            ((SummaryViewHolder) baseHolder).setPopupMenuCallback(this);
        }
        return baseHolder;
    }

    @Override
    public void onBindViewHolder(@NotNull BaseSummaryViewHolder holder, int position) {

        // Positions below the header count are headers. With 2 headers, position 5 binds
        // models.get(3).
        if (position < this.headerModels.size()) {
            this.viewHolderFactory.bind(holder, this.headerModels.get(position));

        } else {
            this.viewHolderFactory.bind(holder, this.models.get(position - this.headerModels.size()));
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id follows the slot rather than the room shown
        // in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Must split positions exactly as onBindViewHolder does; otherwise a row could be created
        // with one holder type and bound to a model meant for another.
        if (position < headerModels.size()) {
            return viewHolderFactory.getViewType(headerModels.get(position));
        } else {
            return viewHolderFactory.getViewType(this.models.get(position - headerModels.size()));
        }

    }

    /**
     * Copies the given rows into the existing list instead of keeping the caller's list, then
     * refreshes every row, headers included.
     */
    public void setModels(@NotNull List<? extends BaseModel> models) {
        this.models.clear();
        this.models.addAll(models);
        this.notifyDataSetChanged();
    }

    public void removeNetworkHeader() {

        // Linear search for the first NetworkModel. The index ends at -1 when none exists, so
        // calling this without a network header does nothing.
        int index = 0;
        Iterator<BaseModel> iterator = this.headerModels.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (iterator.next() instanceof NetworkModel) {
                break;
            }
            index++;
        }

        if (index >= 0) {
            this.headerModels.remove(index);
            // The header index equals its adapter position because headers come first.
            this.notifyItemRemoved(index);
        }

    }

    public void addNetworkHeader() {

        BaseModel networkModel = null;
        for (BaseModel model : this.headerModels) {
            if (model instanceof NetworkModel) {
                networkModel = model;
                break;
            }
        }

        // Added only when absent, at position 0, which shifts every existing header and room down
        // by one.
        if (networkModel == null) {
            this.headerModels.add(0, new NetworkModel(""));
            this.notifyItemInserted(0);
        }

    }

    public final void addSearchHeader() {

        BaseModel searchModel = null;
        for (BaseModel model : this.headerModels) {
            if (model instanceof SearchModel) {
                searchModel = model;
                break;
            }
        }

        if (searchModel == null) {
            // Inserted before the last header, or first when there are no headers.
            int index;
            if (!this.headerModels.isEmpty()) {
                // With headers [Network], size 1 gives index 0, so the search row lands above the
                // network row. With two headers, it goes between them.
                index = this.headerModels.size() - 1;
            } else {
                index = 0;
            }
            this.headerModels.add(index, new SearchModel());
            this.notifyItemInserted(index);
        }

    }


    @Override
    public void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary summary, @NotNull View anchorView, boolean isFavourite) {
        // Requests from summary rows are dropped while no action callback is set.
        if (this.actionCallback != null) {
            actionCallback.displayPopupMenu(room, summary, anchorView, isFavourite);
        }

    }

    public ConversationAdapter(@NotNull Context context, @NotNull MXSession mSession) {
        super();

        this.session = mSession;
        MXDataHandler dataHandler = this.session.getDataHandler();
        if (dataHandler != null) {
            dataHandler.getStore();
        }

        // Registers view types 0 to 4, exactly the values ViewHolderFactory.getViewType can
        // return, so this adapter never reaches the factory's default holder. Types 0 and 3 share
        // one layout but use different holder classes.
        this.viewHolderFactory = (new ViewHolderFactory(context, mSession))
                .registerType(0, SummaryHolderCreator.INSTANCE, R.layout.fc_item_summary)
                .registerType(1, NetworkErrorHolderCreator.INSTANCE, R.layout.fc_item_network_error)
                .registerType(2, CategoryHolderCreator.INSTANCE, R.layout.fc_item_category)
                .registerType(3, SummaryAltHolderCreator.INSTANCE, R.layout.fc_item_summary)
                .registerType(4, SearchHolderCreator.INSTANCE, R.layout.fc_item_search);
        // Both lists start empty, so the list shows nothing until headers are added or setModels
        // is called.
        this.headerModels = new ArrayList<>();
        this.models = new ArrayList<>();

    }


}

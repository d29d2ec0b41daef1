/*
 * Maps each MessageRow to a cell kind from its event's msgtype, builds the cell's view and holder,
 * and binds the event content to it. The view type is the kind plus SENT for the signed-in user's
 * own events, so onCreateViewHolder can split it back into kind and side and lay sent rows out on
 * the right. Holders get this adapter through init and reach the shared voice player, key-request
 * set, selected text holder and select mode through its getters. Rows only grow through add;
 * updateRow redraws one in place.
 */
package com.syvonix.finochatmessage.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.utils.AudioPlayService;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.BaseMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoPlainViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.ImageTextViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.InvestmentCollectionViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.ListMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.LocationViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.MediaMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.RedPacketMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.SwanLocalViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.TransferMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.UrlPreviewViewHolder;
import com.syvonix.finochatmessage.core.adapter.listener.MessageItemListener;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.adapters.MessageRow;
import org.matrix.androidsdk.db.MXMediasCache;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A room's timeline: one row per message, in a cell for its kind, sent ones on the right. Keeps the
 * state the cells share: the voice player, the selection (select mode) and the key requests.
 */
public class MessageAdapter extends RecyclerView.Adapter<BaseMessageViewHolder> {
    /**
     * Cell kinds; getItemViewType adds SENT to them, so each must stay below 100 for the split in
     * onCreateViewHolder to hold.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE_TEXT = 3;
    public static final int TYPE_URL = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_LOCATION = 6;
    public static final int TYPE_RED_PACKET = 7;
    public static final int TYPE_TRANSFER = 8;
    public static final int TYPE_INVESTMENT = 9;
    public static final int TYPE_LIST = 10;
    public static final int TYPE_SWAN_LOCAL = 11;
    public static final int TYPE_PLAIN = 12;
    /** Added to the type of rows the signed-in user sent. */
    private static final int SENT = 100;

    private final Context context;
    private final MXSession session;
    private final MXMediasCache mediasCache;
    private final MessageItemListener listener;
    private final AudioPlayService audioPlayService;
    /**
     * The timeline in display order; a position in this list is the adapter position.
     */
    private final List<MessageRow> rows = new ArrayList<>();
    /**
     * Filled by callers through getSelectedRows; the adapter itself only clears it when select
     * mode ends.
     */
    private final List<MessageRow> selectedRows = new ArrayList<>();
    /**
     * Handed out through its getter for holders to read and fill; the adapter never adds to it
     * itself.
     */
    private final Set<String> keyRequestedSessionIds = new HashSet<>();
    /**
     * A single field, so at most one text holder is selected at a time; holders set and read it
     * through the getters.
     */
    private TextMessageViewHolder selectedTextHolder;
    /**
     * Read by holders through isSelectMode; changed only through setSelectMode, which rebinds
     * every row.
     */
    private boolean selectMode;

    public MessageAdapter(Context context, MXSession session, MXMediasCache mediasCache, MessageItemListener listener) {
        this.context = context;
        this.session = session;
        this.mediasCache = mediasCache;
        this.listener = listener;
        // One player per adapter, so every voice cell in the room shares it.
        this.audioPlayService = new AudioPlayService(context);
    }

    /** The kind of cell a message event shows in. */
    public static int rowType(Event event) {
        String msgtype = JsonUtils.getMessageMsgType(event.getContent());
        // Events with no msgtype, and any msgtype not listed below, show as plain cells.
        if (msgtype == null) return TYPE_PLAIN;
        switch (msgtype) {
            // Notices, emotes, alerts and business cards share the text cell.
            case "m.text": case "m.notice": case "m.emote": case "m.alert": case "m.businesscard": return TYPE_TEXT;
            case "m.image": return TYPE_IMAGE;
            case "m.audio": return TYPE_AUDIO;
            case "m.image_text": return TYPE_IMAGE_TEXT;
            case "m.url": return TYPE_URL;
            case "m.video": return TYPE_VIDEO;
            case "m.location": return TYPE_LOCATION;
            case "m.wallet.red_packet": return TYPE_RED_PACKET;
            case "m.wallet.transfer": return TYPE_TRANSFER;
            case "m.investment_collection": return TYPE_INVESTMENT;
            case "m.list": return TYPE_LIST;
            case "m.swan.local": return TYPE_SWAN_LOCAL;
            default: return TYPE_PLAIN;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Event event = rows.get(position).getEvent();
        // E.g. an m.audio event from the signed-in user gives 2 + 100 = 102; from anyone else it
        // gives 2.
        return rowType(event) + (session.getMyUserId().equals(event.getSender()) ? SENT : 0);
    }

    private static int body(int type) {
        switch (type) {
            // Images and videos share one body; text and any kind not listed use the text body.
            case TYPE_IMAGE: case TYPE_VIDEO: return R.layout.fc_item_message_media;
            case TYPE_AUDIO: return R.layout.fc_item_message_audio;
            case TYPE_IMAGE_TEXT: return R.layout.fc_item_message_image_text;
            case TYPE_URL: return R.layout.fc_item_message_url;
            case TYPE_LOCATION: return R.layout.fc_item_message_location;
            case TYPE_RED_PACKET: return R.layout.fc_item_message_red_packet;
            case TYPE_TRANSFER: return R.layout.fc_item_message_transfer;
            case TYPE_INVESTMENT: return R.layout.fc_item_message_investment;
            case TYPE_PLAIN: return R.layout.fc_item_message_plain;
            default: return R.layout.fc_item_message_text;
        }
    }

    /** A bubble row: the common frame, the kind's body in its line, arranged for its side. */
    private View row(ViewGroup parent, int type, boolean sent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The frame is inflated unattached; RecyclerView attaches the row itself.
        View row = inflater.inflate(R.layout.fc_item_message_row, parent, false);
        LinearLayout line = row.findViewById(R.id.msg_line);
        View body = inflater.inflate(body(type), line, false);
        // A sent body goes after the line's existing children, a received one before them.
        line.addView(body, sent ? line.getChildCount() : 0);
        if (sent) {
            // For sent rows the avatar moves to the parent's end and the message container to the
            // avatar's start, replacing the END_OF rules the frame had.
            RelativeLayout.LayoutParams avatar = (RelativeLayout.LayoutParams) row.findViewById(R.id.avatar).getLayoutParams();
            avatar.removeRule(RelativeLayout.END_OF);
            avatar.addRule(RelativeLayout.ALIGN_PARENT_END);
            RelativeLayout.LayoutParams container = (RelativeLayout.LayoutParams) row.findViewById(R.id.msg_container).getLayoutParams();
            container.removeRule(RelativeLayout.END_OF);
            container.addRule(RelativeLayout.START_OF, R.id.avatar);
            ((LinearLayout) row.findViewById(R.id.msg_container)).setGravity(android.view.Gravity.END);
        }
        return row;
    }

    @NonNull
    @Override
    public BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Undoes getItemViewType: 102 gives kind 2 (audio) and sent, 2 gives audio and received.
        int type = viewType % SENT;
        boolean sent = viewType >= SENT;
        BaseMessageViewHolder holder;
        switch (type) {
            // List and swan-local cells use their own full layouts without the bubble frame, so
            // the side is not applied to them.
            case TYPE_LIST:
                holder = new ListMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fc_item_message_list, parent, false));
                break;
            case TYPE_SWAN_LOCAL:
                holder = new SwanLocalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fc_item_message_swan_local, parent, false));
                break;
            case TYPE_IMAGE: case TYPE_VIDEO: holder = new MediaMessageViewHolder(row(parent, type, sent)); break;
            case TYPE_AUDIO: holder = new AudioMessageViewHolder(row(parent, type, sent)); break;
            case TYPE_IMAGE_TEXT: holder = new ImageTextViewHolder(row(parent, type, sent)); break;
            case TYPE_URL: holder = new UrlPreviewViewHolder(row(parent, type, sent)); break;
            case TYPE_LOCATION: holder = new LocationViewHolder(row(parent, type, sent)); break;
            case TYPE_RED_PACKET: holder = new RedPacketMessageViewHolder(row(parent, type, sent)); break;
            case TYPE_TRANSFER: holder = new TransferMessageViewHolder(row(parent, type, sent)); break;
            case TYPE_INVESTMENT: holder = new InvestmentCollectionViewHolder(row(parent, type, sent)); break;
            case TYPE_PLAIN: holder = new CommonInfoPlainViewHolder(row(parent, type, sent)); break;
            // TYPE_TEXT and any unlisted kind get a text cell.
            default: holder = new TextMessageViewHolder(row(parent, type, sent)); break;
        }
        // Stores the kind without the SENT offset.
        holder.setRowType(type);
        // init returns the holder itself, so its result can be returned directly.
        return holder.init(this, session, mediasCache, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageViewHolder holder, int position) {
        MessageRow row = rows.get(position);
        // The event's content is converted to a Message on every bind.
        holder.onBind(row, JsonUtils.toMessage(row.getEvent().getContent()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * The live list, not a copy: changing it directly skips the notify calls that add makes.
     */
    public List<MessageRow> getRows() { return rows; }

    public MessageRow getRow(int position) { return rows.get(position); }

    /**
     * null when there are no rows.
     */
    public MessageRow getLastRow() { return rows.isEmpty() ? null : rows.get(rows.size() - 1); }

    public void add(MessageRow row) {
        rows.add(row);
        notifyItemInserted(rows.size() - 1);
        if (rows.size() > 1) {
            notifyItemChanged(rows.size() - 2); // the read receipt moves to the new last row
        }
    }

    /** Shows the row again (its event changed). */
    public void updateRow(MessageRow row) {
        // A row not in the list is ignored.
        int position = rows.indexOf(row);
        if (position >= 0) notifyItemChanged(position);
    }

    public AudioPlayService getAudioPlayService() { return audioPlayService; }

    public Set<String> getKeyRequestedSessionIds() { return keyRequestedSessionIds; }

    public TextMessageViewHolder getSelectedTextHolder() { return selectedTextHolder; }

    public void setSelectedTextHolder(TextMessageViewHolder holder) { selectedTextHolder = holder; }

    public boolean isSelectMode() { return selectMode; }

    /** Turns select mode on or off; off clears the selection. */
    public void setSelectMode(boolean on) {
        selectMode = on;
        // Every row is rebound so each holder sees the new mode.
        if (!on) selectedRows.clear();
        notifyDataSetChanged();
    }

    public List<MessageRow> getSelectedRows() { return selectedRows; }
}

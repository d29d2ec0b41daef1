/*
 * Maps integer view types to a holder constructor paired with a layout resource, and turns these
 * into RecyclerView holders. Callers chain registerType once during setup. After that, the adapter
 * asks getViewType for a model's view type, and createViewHolder inflates the registered layout
 * into the parent and runs the constructor with the stored Context and MXSession. bind then hands
 * the model to the holder. Types with no registration fall back to a SummaryViewHolder on the
 * summary layout.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.summary.BaseSummaryViewHolder;
import com.syvonix.finochat.conversation.model.BaseModel;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.MXSession;

import kotlin.jvm.functions.Function3;

public final class ViewHolderFactory {

    private final Context context;
    private final MXSession session;
    /**
     * Keyed by view type. Registering the same type again replaces the earlier entry.
     */
    private final SparseArray<ViewTypeInfo> typeMap;
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private final LayoutInflater inflater;


    // Fallback used when no holder is registered for a view type.
    private ViewTypeInfo defaultViewType() {
        // Creates a new entry on every fallback instead of caching one.
        return new ViewTypeInfo(DefaultHolderCreator.INSTANCE, R.layout.fc_item_summary);
    }

    private BaseSummaryViewHolder createHolderFromType(ViewGroup parent, ViewTypeInfo type) {
        // attachToRoot is false because RecyclerView attaches row views itself; the parent only
        // supplies layout parameters.
        View v = this.inflater.inflate(type.getLayoutRes(), parent, false);
        Function3<View, Context, MXSession, BaseSummaryViewHolder> constructor = type.getConstructor();
        return constructor.invoke(v, this.context, this.session);
    }

    public final int getViewType(@NotNull BaseModel model) {
        // Model types 0 to 4 map to the same view type number. Any other value, such as 7, falls
        // into the default branch and becomes 0, a summary row.
        switch (model.getType()) {
            default:
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
    }

    @NotNull
    public final ViewHolderFactory registerType(int viewType, @NotNull Function3<? super View, ? super Context, ? super MXSession, ? extends BaseSummaryViewHolder> holder, int layoutRes) {

        // Zero is accepted; only negative types are rejected. Returning this is what allows the
        // chained setup calls.
        if (viewType < 0) {
            throw new IllegalArgumentException("Illegal content type!");
        } else {
            this.typeMap.put(viewType, new ViewTypeInfo(holder, layoutRes));
            return this;
        }
    }

    @NotNull
    public final BaseSummaryViewHolder createViewHolder(@NotNull ViewGroup parent, int viewType) {

        ViewTypeInfo viewTypeInfo = this.typeMap.get(viewType);
        // An unregistered type does not fail; it gets the fallback holder.
        if (viewTypeInfo == null) {
            viewTypeInfo = this.defaultViewType();
        }

        return this.createHolderFromType(parent, viewTypeInfo);

    }

    public final void bind(@NotNull BaseSummaryViewHolder holder, @NotNull BaseModel model) {

        // Binding is left entirely to the holder's own bind method.
        holder.bind(model);

    }

    public ViewHolderFactory(@NotNull Context context, @NotNull MXSession session) {

        this.context = context;
        this.session = session;
        this.typeMap = new SparseArray<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * One registration: the holder constructor and the layout to inflate for it.
     */
    public final class ViewTypeInfo {

        @NotNull
        private final Function3<View, Context, MXSession, BaseSummaryViewHolder> constructor;
        private final int layoutRes;

        @NotNull
        public final Function3<View, Context, MXSession, BaseSummaryViewHolder> getConstructor() {
            return this.constructor;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }

        @SuppressWarnings("unchecked")
        public ViewTypeInfo(@NotNull Function3<? super View, ? super Context, ? super MXSession, ? extends BaseSummaryViewHolder> constructor, int layoutRes) {
            // The cast lets creators with narrower holder types, such as a CategoryViewHolder
            // creator, share one field type. invoke still returns a BaseSummaryViewHolder subtype.
            this.constructor = (Function3<View, Context, MXSession, BaseSummaryViewHolder>) constructor;
            this.layoutRes = layoutRes;
        }
    }

}

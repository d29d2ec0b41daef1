/*
 * Builds a NetworkErrorViewHolder from an inflated row view, a Context and an MXSession.
 * ConversationAdapter registers the shared INSTANCE for view type 1 with the network error layout,
 * and the factory calls invoke for each such row it creates. The name, owner and signature methods
 * describe the target constructor as Kotlin reflection data.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.summary.NetworkErrorViewHolder;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.MXSession;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class NetworkErrorHolderCreator extends ConstructorReference<NetworkErrorViewHolder> implements Function3<View, Context, MXSession, NetworkErrorViewHolder> {
    public static final NetworkErrorHolderCreator INSTANCE = new NetworkErrorHolderCreator();

    NetworkErrorHolderCreator() {
        // The 3 matches the three parameters of invoke.
        super(3);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NetworkErrorViewHolder.class);
    }

    @Override
    public final String getSignature() {
        // JVM descriptor of the constructor invoke calls; keep it in step with that constructor's
        // parameters.
        return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/matrix/androidsdk/MXSession;)V";
    }

    @Override
    @NotNull
    public final NetworkErrorViewHolder invoke(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        return new NetworkErrorViewHolder(itemView, context, session);
    }
}

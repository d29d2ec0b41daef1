/*
 * Builds a SummaryAltViewHolder from an inflated row view, a Context and an MXSession.
 * ConversationAdapter registers the shared INSTANCE for view type 3, reusing the plain summary
 * layout, so only the holder class differs from type 0. The name, owner and signature methods
 * describe the constructor it calls as Kotlin reflection data.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.summary.SummaryAltViewHolder;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.MXSession;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class SummaryAltHolderCreator extends ConstructorReference<SummaryAltViewHolder> implements Function3<View, Context, MXSession, SummaryAltViewHolder> {
    public static final SummaryAltHolderCreator INSTANCE = new SummaryAltHolderCreator();

    SummaryAltHolderCreator() {
        // The 3 matches the three parameters of invoke.
        super(3);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SummaryAltViewHolder.class);
    }

    @Override
    public final String getSignature() {
        // JVM descriptor of the constructor invoke calls; it must change along with that
        // constructor's parameters.
        return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/matrix/androidsdk/MXSession;)V";
    }

    @Override
    @NotNull
    public final SummaryAltViewHolder invoke(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        return new SummaryAltViewHolder(itemView, context, session);
    }
}

/*
 * Builds a CategoryViewHolder from an inflated row view, a Context and an MXSession.
 * ConversationAdapter registers the shared INSTANCE for view type 2, and ViewHolderFactory calls
 * invoke each time a row of that type is created. The name, owner and signature methods describe,
 * as Kotlin reflection data, the CategoryViewHolder constructor that invoke calls.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.summary.CategoryViewHolder;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.MXSession;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class CategoryHolderCreator extends ConstructorReference<CategoryViewHolder> implements Function3<View, Context, MXSession, CategoryViewHolder> {
    public static final CategoryHolderCreator INSTANCE = new CategoryHolderCreator();

    CategoryHolderCreator() {
        // The 3 matches the three parameters that invoke takes.
        super(3);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(CategoryViewHolder.class);
    }

    @Override
    public final String getSignature() {
        // JVM descriptor of the constructor used by invoke; it must change whenever that
        // constructor's parameter types change.
        return "<init>(Landroid/view/View;Landroid/content/Context;Lorg/matrix/androidsdk/MXSession;)V";
    }

    @Override
    @NotNull
    public final CategoryViewHolder invoke(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        return new CategoryViewHolder(itemView, context, session);
    }
}

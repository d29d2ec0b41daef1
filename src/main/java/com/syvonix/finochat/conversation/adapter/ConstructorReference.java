package com.syvonix.finochat.conversation.adapter;

import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KDeclarationContainer;

/**
 * What the holder creators are: a reference to a holder's constructor, typed by the holder it
 * makes (kotlin's own FunctionReference is raw, which javac can't join with a typed Function3).
 */
abstract class ConstructorReference<R> extends Lambda<R> {
    ConstructorReference(int arity) {
        super(arity);
    }

    public abstract String getName();

    public abstract KDeclarationContainer getOwner();

    public abstract String getSignature();
}

/*
 * Stateless decorator; the private constructor makes INSTANCE its only object.
 */
package com.syvonix.finochat.finocontacts.list.decorator;

public final class EmptyDecorator extends ItemDecorator {

    public static final EmptyDecorator INSTANCE = new EmptyDecorator();

    private EmptyDecorator() {

    }
}

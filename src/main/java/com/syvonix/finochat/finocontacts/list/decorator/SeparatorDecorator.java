/*
 * Carries no data, so only its type sets it apart from other decorators.
 */
package com.syvonix.finochat.finocontacts.list.decorator;

public final class SeparatorDecorator extends ItemDecorator {
}

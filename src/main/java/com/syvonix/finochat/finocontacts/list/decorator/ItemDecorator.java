package com.syvonix.finochat.finocontacts.list.decorator;

/**
 * A layer of decorator can make an item to show in a special way.
 */
public class ItemDecorator {
}

package com.syvonix.finochat.sdk

/**
 * The features this deployment of the app turns on, in groups.
 */
class AppConfig

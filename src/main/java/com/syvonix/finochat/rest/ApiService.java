package com.syvonix.finochat.rest;

/**
 * The app API, relative to apiURL + apiPrefix.
 */
public interface ApiService {
}

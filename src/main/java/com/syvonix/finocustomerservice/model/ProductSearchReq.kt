/*
 * Carries the single keyword for a product search request.
 */
package com.syvonix.finocustomerservice.model

data class ProductSearchReq(val keyword: String)

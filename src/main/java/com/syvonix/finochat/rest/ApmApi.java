/*
 * Declares a Retrofit service that posts a statistics report as the request body to the mobile
 * reporting endpoint and completes without a result.
 */
package com.syvonix.finochat.rest;

import com.syvonix.finochat.model.statistics.StatisticsReq;

import io.reactivex.Completable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApmApi {

    @NotNull
    @POST("data-static/report/mobile")
    Completable report(@Body @NotNull StatisticsReq data);
}

/*
 * Turns Retrofit HTTP failures into error objects by reading the response's error body with the
 * shared Gson instance. Each HttpException overload unwraps the Response and delegates to the
 * matching Response overload, so both paths parse the same body. onHttpError and parseError act
 * only when the throwable is an HttpException.
 */
package com.syvonix.finochat.rest;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.CommonRsp;
import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.HttpException;
import retrofit2.Response;

public final class ErrorHandleKt {

    @NotNull
    public static final CommonRsp commonError(@NotNull HttpException exception) {
        return commonError(exception.response());
    }

    @NotNull
    public static final CommonRsp commonError(@NotNull Response<?> response) {
        Gson gson = GsonKt.getGson();
        ResponseBody errorBody = response.errorBody();
        // The error body is read as a character stream and mapped onto CommonRsp, so any fields
        // absent from the JSON are left unset.
        return gson.fromJson(errorBody != null ? errorBody.charStream() : null, CommonRsp.class);
    }

    public static final <T> T error(@NotNull HttpException httpException) {
        return error(httpException.response());
    }

    // T is reified: the body is only parsed where Kotlin inlines this function, a plain call always throws
    public static final <T> T error(@NotNull Response<?> response) {
        GsonKt.getGson();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            errorBody.charStream();
        }
        throw null;
    }

    /**
     * Other throwables, such as network IOExceptions, are ignored without calling the block.
     */
    public static final void onHttpError(@NotNull Throwable e, @NotNull Function1<? super HttpException, Unit> block) {
        if (e instanceof HttpException) {
            block.invoke((HttpException) e);
        }
    }

    @Nullable
    public static final <T> T parseError(@NotNull Throwable e) {
        if (e instanceof HttpException) {
            return error((HttpException) e);
        }
        return null;
    }
}

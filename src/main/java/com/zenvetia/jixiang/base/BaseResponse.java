package com.zenvetia.jixiang.base;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * The envelope of every backend answer: {@code code} 200 is success, {@code msg} tells why not,
 * {@code data} carries the payload and {@code serverTime} the server's clock in millis.
 */
@Keep
public class BaseResponse<T> {
    public static final int SUCCESS = 200;

    public final int code;
    @Nullable
    public final String msg;
    @Nullable
    public final T data;
    public final long serverTime;

    public BaseResponse(int code, @Nullable String msg, @Nullable T data, long serverTime) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.serverTime = serverTime;
    }

    /** A failed answer, for a call that got no usable reply. */
    public static <T> BaseResponse<T> failure(int code, @Nullable String msg) {
        return new BaseResponse<>(code, msg, null, 0L);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    @Nullable
    public T getData() {
        return data;
    }
}

/*
 * Generic envelope for API replies: an error code id and name next to a payload of type T under
 * "data", which Gson fills using the type argument the caller gives. errorCodeId is a boxed
 * Integer, so a missing code reads as null rather than zero.
 */
package com.selrelia.otp.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseAPI<T> {

    @Expose
    @SerializedName("errorCodeId")
    private Integer errorCodeId;

    @Expose
    @SerializedName("errorCodeName")
    private String errorCodeName;

    @Expose
    @SerializedName("data")
    private T data;

    public Integer getErrorCodeId() {
        return errorCodeId;
    }

    public void setErrorCodeId(Integer errorCodeId) {
        this.errorCodeId = errorCodeId;
    }

    public String getErrorCodeName() {
        return errorCodeName;
    }

    public void setErrorCodeName(String errorCodeName) {
        this.errorCodeName = errorCodeName;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

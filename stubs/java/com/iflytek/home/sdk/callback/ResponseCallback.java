/*
 * Plain stand-in for the cloud SDK's response callback: the raw body of an answer, or the I/O
 * failure.
 */
package com.iflytek.home.sdk.callback;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseCallback {
    void onResponse(Response<String> response);

    void onFailure(Call<String> call, Throwable t);
}

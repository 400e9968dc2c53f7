/*
 * Callback pair through which TBHttpsManager reports a request's OkHttp result or failure.
 */
package com.dorraria.wkimtiandroid.webapi;

import okhttp3.Call;
import okhttp3.Response;

public interface TBHttpResponse {
    void onSuccess(Call call, Response response);
    void onFailure(Call call ,Exception e);
}

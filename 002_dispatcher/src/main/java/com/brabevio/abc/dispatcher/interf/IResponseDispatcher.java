package com.brabevio.abc.dispatcher.interf;

import com.brabevio.abc.dispatcher.entity.BaseParam;
import com.brabevio.abc.dispatcher.entity.BaseResponse;
import com.brabevio.abc.dispatcher.entity.RequestEntity;

import java.util.UUID;

/**
 * Sends requests, and takes back what the executor answers for each.
 */
public interface IResponseDispatcher {
    /**
     * Text that does not parse leaves the response unfilled. The filter fires all the same.
     */
    void onData(RequestEntity requestEntity, String data);

    /**
     * The filter still fires, with the response left as it was sent.
     */
    void onFailed(RequestEntity requestEntity, Exception e);

    <T extends BaseResponse> void sendRequest(BaseParam param, T response, UUID uuid);
}

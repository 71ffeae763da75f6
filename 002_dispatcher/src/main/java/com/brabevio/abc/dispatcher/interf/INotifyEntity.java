package com.brabevio.abc.dispatcher.interf;

import com.brabevio.abc.dispatcher.entity.BaseResponse;

import java.util.UUID;

/**
 * What AppNotifier broadcasts: a MessageFilter matches it by UUID and hands its response on.
 */
public interface INotifyEntity {
    /**
     * True when this entity answers the request made with the given UUID.
     */
    boolean compareUUid(UUID uuid);

    BaseResponse getResponse();
}

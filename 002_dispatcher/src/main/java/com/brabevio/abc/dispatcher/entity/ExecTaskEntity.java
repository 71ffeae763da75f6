/*
 * Carries a background task's result and UUID to AppNotifier observers. compareUUid is how
 * MessageFilter matches it, and it throws if constructed with a null UUID.
 */
package com.brabevio.abc.dispatcher.entity;

import com.brabevio.abc.dispatcher.interf.INotifyEntity;

import java.util.UUID;

public class ExecTaskEntity implements INotifyEntity {

    private UUID uuid;
    private BaseResponse response;


    public ExecTaskEntity(UUID uuid,BaseResponse response) {
        this.uuid=uuid;
        this.response = response;
    }


    @Override
    public boolean compareUUid(UUID uuid) {
        return this.uuid.equals(uuid);
    }

    @Override
    public BaseResponse getResponse() {
        return response;
    }


}

package com.brabevio.abc.dispatcher.entity;

import com.brabevio.abc.dispatcher.interf.INotifyEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request on its way: its parameters, the response object to fill, and the UUID that its
 * MessageFilter waits for. An executor may put extras such as "analysisState" for the log line.
 */
public class RequestEntity extends BaseEntity implements INotifyEntity {
    private BaseParam baseParam;
    private BaseResponse response;
    private UUID uuid;
    /**
     * Starts empty and is never null, so callers can put extras without checking.
     */
    private Map<String, Object> extra = new HashMap<>();

    public RequestEntity(BaseParam baseParam, BaseResponse response) {
        this.baseParam = baseParam;
        this.response = response;
    }

    public BaseParam getBaseParam() {
        return baseParam;
    }

    @Override
    public BaseResponse getResponse() {
        return response;
    }

    /**
     * Sets the UUID that compareUUid matches against.
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean compareUUid(UUID uuid) {
        // setUuid must come first. With no UUID set, this throws.
        return this.uuid.equals(uuid);
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}

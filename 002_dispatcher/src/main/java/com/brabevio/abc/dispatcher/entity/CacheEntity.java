/*
 * A RequestEntity subtype that adds nothing to its parent.
 */
package com.brabevio.abc.dispatcher.entity;

public class CacheEntity extends RequestEntity{
    public CacheEntity(BaseParam baseParam, BaseResponse response) {
        super(baseParam, response);
    }
}

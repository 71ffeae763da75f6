package com.brabevio.abc.dispatcher.entity;

/**
 * Base of the app's response classes, filled in place from the answer's JSON.
 */
public class BaseResponse extends BaseEntity {
}

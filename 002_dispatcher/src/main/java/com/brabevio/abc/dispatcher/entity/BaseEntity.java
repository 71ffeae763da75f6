/*
 * Empty serializable base type for entity classes.
 */
package com.brabevio.abc.dispatcher.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

}

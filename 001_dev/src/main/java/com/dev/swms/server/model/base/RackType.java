/*
 * String constants for rack kinds, each equal to its own name.
 */
package com.dev.swms.server.model.base;

public interface RackType {

    String NORMAL = "NORMAL";
    String SINGLE = "SINGLE";
    String DOUBLE = "DOUBLE";
    String GRAVITY = "GRAVITY";
}

/*
 * Plain string codes naming the two model types.
 */
package com.dev.swms.server.model.base;

public interface ModelType {
    public final static String origen="origen";//origen标准车间
    public final static String iwms="iwms";//iwms配送工厂
}

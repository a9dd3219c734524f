/* Stand-in for the transport system's class com.dev.stms.server.model.order.Department (not available):
 * the department an order and the WMS bills belong to; no member of it is used besides the id. */
package com.dev.stms.server.model.order;

import com.dev.energy.server.model.Entity;

public class Department extends Entity {
}

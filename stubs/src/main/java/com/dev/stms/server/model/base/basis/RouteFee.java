/* Stand-in for the transport system's route of an order (Order.routeFee; its real class is not available):
 * only its id is used, to match an order's route with a contract rate's. */
package com.dev.stms.server.model.base.basis;

import com.dev.energy.server.model.Entity;

public class RouteFee extends Entity {
}

/* Stand-in for the maker's framework service com.dev.energy.server.service.OperationHisManager
   (not available): the operation history service; the program calls none of its methods. */
package com.dev.energy.server.service;

public class OperationHisManager {
}

/* Stand-in for the transport system's interface com.dev.stms.server.service.interfaceLog.InterfaceLogManager
 * (not available): implemented by the bundled stms DefaultInterfaceLogManager; nothing calls through it. */
package com.dev.stms.server.service.interfaceLog;

public interface InterfaceLogManager {
}

/*
 * Carries a location id, a ship-to name and a task id together as one value, filled through either
 * the three-argument constructor or the setters.
 */
package com.dev.swms.server.model.shipping;

public class TempTask {
private Long locId;
private String shipToName;
private Long taskId;
public Long getLocId() {
    return locId;
}

public TempTask() {
    
}
/**
 * Both ids are Long, so swapping locId and taskId still compiles; keep this argument order.
 */
public TempTask(Long locId, String shipToName, Long taskId) {
    this.locId = locId;
    this.shipToName = shipToName;
    this.taskId = taskId;
}

public void setLocId(Long locId) {
    this.locId = locId;
}
public String getShipToName() {
    return shipToName;
}
public void setShipToName(String shipToName) {
    this.shipToName = shipToName;
}
public Long getTaskId() {
    return taskId;
}
public void setTaskId(Long taskId) {
    this.taskId = taskId;
}
}

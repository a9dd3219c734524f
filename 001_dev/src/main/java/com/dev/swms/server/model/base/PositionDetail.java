/*
 * Describes one range inside a Position: a zone plus start and end values for aisle, line, row and
 * column. Position.addDetail sets the back-reference to the owning Position. Nothing here checks
 * that a start value is at or below its end value.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

public class PositionDetail extends Entity {
    private static final long serialVersionUID = 3369918598156121807L;
    private Position position;
    private WarehouseArea zone;
    private int startAisle;
    private int endAisle;
    private int startLine;
    private int endLine;
    private int startRow;
    private int endRow;
    private int startCol;
    private int endCol;


    /**
     * Every instance returns 0, so all details fall into the same bucket of any hash-based
     * collection.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Returns false for every argument, including this object itself.
     */
    public boolean equals(Object other) {
        return false;
    }

    public int getEndAisle() {
        return endAisle;
    }

    public void setEndAisle(int endAisle) {
        this.endAisle = endAisle;
    }

    public int getEndCol() {
        return endCol;
    }

    public void setEndCol(int endCol) {
        this.endCol = endCol;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public int getStartAisle() {
        return startAisle;
    }

    public void setStartAisle(int startAisle) {
        this.startAisle = startAisle;
    }

    public int getStartCol() {
        return startCol;
    }

    public void setStartCol(int startCol) {
        this.startCol = startCol;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public WarehouseArea getZone() {
        return zone;
    }

    public void setZone(WarehouseArea zone) {
        this.zone = zone;
    }
}

package cn.jiguang.cell;

/**
 * Hears when the cell collection is done; the cells, if any, are then in getCells().
 */
public interface CollectCallback {
    /**
     * This only says that collection ended; it may end with no cells.
     */
    void onCellsCollected();
}

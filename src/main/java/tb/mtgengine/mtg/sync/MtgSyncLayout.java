/*
 * Holds a layout number and an ordered list of sub-items, with value-based equality and hashing
 * over both fields.
 */
package tb.mtgengine.mtg.sync;

import java.util.ArrayList;

public class MtgSyncLayout {
    public int layout;
    /**
     * clear() empties this list in place, so any reference to it sees the cleared state.
     */
    public ArrayList<MtgSyncSubItem> vctSyncSubItem = new ArrayList<>();

    public MtgSyncLayout()
    {
        clear();
    }

    public void clear() {
        layout = 0;
        vctSyncSubItem.clear();
    }

    @Override
    public String toString() {
        return "MtgSyncLayout{" +
                "vctSyncSubItem=" + vctSyncSubItem +
                ", layout=" + layout +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MtgSyncLayout that = (MtgSyncLayout) o;

        if (layout != that.layout) return false;
        // ArrayList.equals compares items pairwise in order, so the same items in a different
        // order make the layouts unequal.
        return vctSyncSubItem.equals(that.vctSyncSubItem);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields that equals compares, so equal layouts always
        // hash alike.
        int result = vctSyncSubItem.hashCode();
        result = 31 * result + layout;
        return result;
    }
}

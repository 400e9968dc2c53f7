/*
 * A single entry of a synced layout: user id, source id, a data type code from MtgDataType, and a
 * full-screen flag. equals and hashCode compare all four fields, treating a null source id as a
 * value of its own.
 */
package tb.mtgengine.mtg.sync;

import tb.mtgengine.mtg.macros.MtgDataType;

public class MtgSyncSubItem {
    public int uid;
    public String sourceID;
    public int dataType;
    public boolean fullScreen;

    public MtgSyncSubItem() {
        clear();
    }

    public void clear() {
        uid         = 0;
        sourceID    = null;
        // A cleared item counts as video (0), not as unknown (-1).
        dataType    = MtgDataType.kMeetingDataTypeVideo;
        fullScreen  = false;
    }

    @Override
    public String toString() {
        return "MtgSyncSubItem{" +
                "uid=" + uid +
                ", sourceID='" + sourceID + '\'' +
                ", dataType=" + dataType +
                ", fullScreen=" + fullScreen +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MtgSyncSubItem that = (MtgSyncSubItem) o;

        if (uid != that.uid) return false;
        if (dataType != that.dataType) return false;
        if (fullScreen != that.fullScreen) return false;
        // Two null source ids are equal, while null against any string is unequal.
        return sourceID != null ? sourceID.equals(that.sourceID) : that.sourceID == null;
    }

    @Override
    public int hashCode() {
        int result = uid;
        // A null source id hashes as 0, which matches equals treating two nulls as equal.
        result = 31 * result + (sourceID != null ? sourceID.hashCode() : 0);
        result = 31 * result + dataType;
        result = 31 * result + (fullScreen ? 1 : 0);
        return result;
    }
}

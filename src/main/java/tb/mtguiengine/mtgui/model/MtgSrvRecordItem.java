package tb.mtguiengine.mtgui.model;

/**
 * One window of a server recording layout. Position and size are fractions of the screen;
 * content 0 is camera video and 2 is a screen share. Gson writes the fields as they are named.
 */
public class MtgSrvRecordItem {
    private double x;
    private double y;
    private int z;
    private int content;
    private double width;
    private double height;
    private int uid;
    private String sourceId;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}

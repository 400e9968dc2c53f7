package tb.mtguiengine.mtgui.model;

import java.util.List;

/**
 * The server recording layout that is sent as JSON: the list of windows.
 */
public class MtgRecordLayout {
    private List<MtgSrvRecordItem> layout;

    public void setLayout(List<MtgSrvRecordItem> layout) {
        this.layout = layout;
    }
}

/*
 * Plain mutable holder pairing a response status code with its body text.
 */
package tb.sccengine.scc.cpu;

public final class HttpResult {
    public int code;
    public String body;

    public HttpResult() {
    }

    private HttpResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

}

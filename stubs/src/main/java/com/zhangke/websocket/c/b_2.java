// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry). c.b_2 is response.ErrorResponse by its
// mangled name: a send that failed, with the text that was not sent and why. a() is release().
package com.zhangke.websocket.c;

public class b_2 {
    private String requestData;
    private String description;

    public b_2(String requestData, String description) {
        this.requestData = requestData;
        this.description = description;
    }

    /** Lets go of the request it carried. */
    public void a() {
        requestData = null;
        description = null;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" + description + ", request=" + requestData + "}";
    }
}

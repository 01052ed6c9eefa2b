// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry): a send that failed, with the text that was not sent and why.
// release() lets go of them.
package com.zhangke.websocket.response;

public class ErrorResponse {
    private String requestData;
    private String description;

    public ErrorResponse(String requestData, String description) {
        this.requestData = requestData;
        this.description = description;
    }

    /** Lets go of the request it carried. */
    public void release() {
        requestData = null;
        description = null;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" + description + ", request=" + requestData + "}";
    }
}

/*
 * Plain holder for one message, with no table mapping; the four public fields can be set directly
 * or through the accessors, which only copy values.
 */
package com.alnedex.gzgw.domain;

/**
 * 消息中心的消息
 */
public class Info {
    public String message_id; // 消息id
    public String message_title; // 消息标题
    public String message_body; // 消息内容
    /**
     * Kept as text. Using it with java.util.Date needs it parsed and multiplied by 1000; for
     * example, "1500000000" becomes 1500000000000 ms.
     */
    public String message_time; // 消息时间（秒级时间戳）

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }
}

/*
 * One chat message from senderId to receiverId, dated when it is built. Its id is transient, so
 * JSON and Java serialization leave it out and a deserialized copy does not carry it.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.util.ServerClock;

public class Message extends BaseModel {

    public transient Long serialVersionUID = 1L;

    public transient String id = "";
    public String senderId = "";
    public String receiverId = "";
    public String message = "";
    public long date = 0;

    public Message() {
    }

    public Message(String senderId, String receiverId, String message) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.date = ServerClock.now();
    }
}

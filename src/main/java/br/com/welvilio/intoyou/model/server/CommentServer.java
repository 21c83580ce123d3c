/*
 * Data holder for a comment, with its id, text, author userId and numeric date, all public and
 * starting empty or zero.
 */
package br.com.welvilio.intoyou.model.server;

@SuppressWarnings("WeakerAccess")
public class CommentServer {
    public transient Long serialVersionUID = 1L;
    public String id = "";
    public long date = 0;
    public String text = "";
    public String userId = "";

    public CommentServer() {
    }
}

/*
 * Data holder for one picture, with its id, url and description plus primary and isFacebookServer
 * flags that both start false.
 */
package br.com.welvilio.intoyou.model.server;

@SuppressWarnings("WeakerAccess")
public class PictureServer {
    public transient Long serialVersionUID = 1L;
    public String id = "";
    public boolean primary = false;
    public String desc = "";
    public String url = "";
    public boolean isFacebookServer = false;

    public PictureServer() {
    }
}

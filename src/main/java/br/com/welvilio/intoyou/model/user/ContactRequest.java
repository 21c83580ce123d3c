/*
 * Pairs a request string with the id and timestamp u copied from a ContactStatus.
 */
package br.com.welvilio.intoyou.model.user;

import java.io.Serializable;

public class ContactRequest implements Serializable {

    public String id;
    public String request;
    public long u;

    public ContactRequest(ContactStatus cStatus, String request) {
        this.id = cStatus.id;
        this.request = request;
        this.u = cStatus.u;
    }
}

/*
 * Tracks a contact's status, WhatsApp status and timestamp u. The constructor that takes an id
 * sets both statuses to 0, while the no-argument one leaves status at 1. id is transient.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.util.ServerClock;

import java.io.Serializable;

public class ContactStatus implements Serializable {

    public transient String id = "";
    public long u = 0;
    public int status = 1;
    public int statusWhatsapp = 0;

    public ContactStatus() {
    }

    public ContactStatus(String id) {
        this.id = id;
        status = 0;
        statusWhatsapp = 0;
        u = ServerClock.now();
    }
}

/*
 * Serializable holder for a single string id, which defaults to empty when built without
 * arguments.
 */
package br.com.welvilio.intoyou.model.common;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class IdWrapper implements Serializable {
    public String id = "";

    public IdWrapper() {
    }

    public IdWrapper(String id) {
        this.id = id;
    }
}

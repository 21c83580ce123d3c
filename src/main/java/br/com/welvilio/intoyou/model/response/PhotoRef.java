package br.com.welvilio.intoyou.model.response;

import br.com.welvilio.intoyou.model.user.Photo;

/**
 * Carries only a photo's id and primary flag; every other Photo field is dropped.
 */
public class PhotoRef extends BaseResponse {
    public transient Long serialVersionUID = 1L;
    public String id;
    public boolean primary;

    public PhotoRef() {
        this.id = "";
        this.primary = false;
    }

    public PhotoRef(Photo p) {
        this.id = p.id;
        this.primary = p.primary;
    }
}

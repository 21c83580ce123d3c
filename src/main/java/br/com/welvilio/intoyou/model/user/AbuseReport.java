/*
 * Holds one abuse report: the reported abuseId, the item and its parent, a type and a reason. The
 * three-argument constructor stamps date from ServerClock. It leaves reason, agentId, id and
 * abuseItemParentId at their defaults.
 */
package br.com.welvilio.intoyou.model.user;

import br.com.welvilio.intoyou.model.BaseModel;
import br.com.welvilio.intoyou.util.ServerClock;

public class AbuseReport extends BaseModel {

    public String id = "";
    public String agentId = "";
    public String abuseId = "";
    public String abuseItemId = "";
    public String abuseItemParentId = "";
    public long date = 0;
    public int type, reason;

    public AbuseReport() {
    }

    public AbuseReport(String abuseId, String abuseItemId, int type) {
        this.abuseId = abuseId;
        this.abuseItemId = abuseItemId;
        this.type = type;
        this.date = ServerClock.now();
    }

}

package br.com.welvilio.intoyou.network.task;

import br.com.welvilio.intoyou.api.ServerClient;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.AbuseReport;

/**
 * Sends the AbuseReport through submitAbuseReport; the task finishes on any server result.
 */
public class ItemRequest extends ApiTask {
    public AbuseReport item;

    public ItemRequest(FirebaseBaseActivity context, AbuseReport item) {
        super(context);
        this.item = item;
    }

    @Override
    public void run(final Callback callback) {
        // item is passed as given, so null reaches submitAbuseReport unchanged.
        new ServerClient().submitAbuseReport(app, item, wrapCallback(callback));
    }
}

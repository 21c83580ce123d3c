/*
 * Builds two snackbars for callers to show. One is a billing prompt whose action buys the given
 * SKU and logs an analytics event. The other is a new-messages bar whose tap opens the chat list.
 * Neither is shown here, so the caller must call show on the returned object.
 */
package br.com.welvilio.intoyou.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.view.EasySnackbar;

public class Snackbars {

    public static Snackbar makeBillingSnackbar(final FirebaseBaseActivity activity, ViewGroup rootView, String messageText, final String sku, final String eventName) {
        // 8000 is passed as a custom duration in milliseconds.
        Snackbar snackbar = Snackbar.make(rootView, messageText, 8000);
        snackbar.setAction(R.string.snackbar_billing_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase is started before the event is logged, and neither runs if the
                // captured activity is null.
                if (activity != null) {
                    activity.purchaseProduct(sku);
                    AnalyticsHelper.logEvent(activity, eventName);
                }
            }
        });
        return snackbar;
    }

    public static EasySnackbar makeNewMessagesSnackbar(final ProtectedActivity activity, ViewGroup rootView, String messageText) {
        // Uses a custom layout; the message goes into its tvDesc view, and the click listener is
        // attached to the layout's action group.
        EasySnackbar snackbar = EasySnackbar.make(rootView, R.layout.snackbar_new_messages_multiple, 2500);
        snackbar.setDuration(2500);
        snackbar.setText(R.id.tvDesc, messageText);
        snackbar.setActionViewGroupButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside MainActivity the chat list opens directly. From any other activity,
                // MainActivity is started with the fragment extra set to fragmentChatList.
                if(activity instanceof MainActivity) {
                    ((MainActivity) activity).showChats();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment", "fragmentChatList");
                    Intent intent = activity.createIntent(MainActivity.class, bundle);
                    // These flags clear the existing task, so the relaunched MainActivity becomes
                    // the root and back does not return to the calling screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivityForResult(intent, 4007);
                }
            }
        });
        return snackbar;
    }
}

/*
 * Provides noOp, which accepts an activity and a lite profile and does nothing.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.user.ProfileLite;

public class NoOpHelper {

    public static void noOp(FirebaseBaseActivity activity, ProfileLite profileLite) {
        // no op
    }
}

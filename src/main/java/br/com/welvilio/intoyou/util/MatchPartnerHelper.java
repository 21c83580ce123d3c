/*
 * Returns the id of the other participant of a message: the receiver when the given user sent it,
 * otherwise the sender, which is also the result when user is null.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.UserProfile;

public class MatchPartnerHelper {

    public static String getOtherParticipantId(UserProfile user, Message message) {
        return user != null && message != null && message.senderId.equals(user.id) ?
                    message.receiverId :
                    message.senderId;
    }
}

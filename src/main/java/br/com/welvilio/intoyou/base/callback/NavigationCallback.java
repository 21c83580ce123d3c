/*
 * Callback the service uses to set drawer badge text and to hand over loaded messages.
 */
package br.com.welvilio.intoyou.base.callback;

import br.com.welvilio.intoyou.model.user.Message;

import java.util.List;

public interface NavigationCallback {
    void setBadgeText(int item, String badge);
    void showMessages(List<Message> messages);
}

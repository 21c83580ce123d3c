/*
 * Contract for hosts that can sign out of Firebase and show error text.
 */
package br.com.welvilio.intoyou.base;

public interface ActivityCallbacks {
    void signOutFirebase();
    void showError(String error);
}

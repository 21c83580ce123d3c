package br.com.welvilio.intoyou.base;

/**
 * Single-method contract for objects a caller can ask to sign out of Google.
 */
public interface Refreshable {
    void signOutGoogle();
}

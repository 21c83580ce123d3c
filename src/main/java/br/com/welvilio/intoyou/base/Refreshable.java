package br.com.welvilio.intoyou.base;

/**
 * Single-method contract for objects a caller can ask to reload their content.
 */
public interface Refreshable {
    void refresh();
}

/*
 * Callback receiving one untyped result, so callers must cast it themselves.
 */
package br.com.welvilio.intoyou.api;

@SuppressWarnings("ALL")
public interface ResultCallback {
    void onResult(Object result);
}

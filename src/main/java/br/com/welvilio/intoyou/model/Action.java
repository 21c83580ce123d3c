/*
 * Declares a callback with no input and no result, run through call().
 */
package br.com.welvilio.intoyou.model;

public interface Action {

    void call();
}

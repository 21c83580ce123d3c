package br.com.welvilio.intoyou.api;

import d.k;

@SuppressWarnings("ALL")
public interface DataLoader<T> {
    /**
     * Any failure while loading reaches the caller as a checked Exception.
     */
    public k<T> load() throws Exception;
}

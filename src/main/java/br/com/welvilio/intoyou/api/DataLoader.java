/*
 * Abstraction for any call that yields a Retrofit Response and may throw.
 */
package br.com.welvilio.intoyou.api;

import retrofit2.Response;

@SuppressWarnings("ALL")
public interface DataLoader<T> {
    public Response<T> load() throws Exception;
}

package com.weather.pangea.dal;

/**
 * Receives the outcome of a fetch: its result or the error that stopped it, with the user data
 * the fetch was given.
 */
public interface FetchCallback<ResultT, UserDataT> {

    void onCompletion(ResultT result, UserDataT userData);

    void onError(Throwable error, UserDataT userData);
}

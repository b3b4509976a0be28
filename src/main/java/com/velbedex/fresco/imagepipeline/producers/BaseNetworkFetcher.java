/*
 * Empty base that leaves every NetworkFetcher method to subclasses.
 */
package com.velbedex.fresco.imagepipeline.producers;

public abstract class BaseNetworkFetcher<FETCH_STATE extends FetchState> implements NetworkFetcher<FETCH_STATE> {
}

/*
 * Supplies Fresco with its network engine; each obtainHttpInterface call returns a new
 * FrescoHttpEngine, so engines share no task state.
 */
package com.velbedex.jinri.job.fetch;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.producers.CustomizeNetworkFetcher;

public class FrescoEngineFactory implements Fresco.FrescoInterface {
  @Override
  public CustomizeNetworkFetcher.HttpEngineInterface obtainHttpInterface() {
    return createHttpInterface();
  }

  public FrescoHttpEngine createHttpInterface() {
    return new FrescoHttpEngine();
  }
}

package com.client.game.core.service.api.host;

/**
 * What hosts a gaming screen's game; it gives the runtime as a gaming.rtc.stats.RuntimeSource and
 * the input controller as a GamingRuntime.RuntimeProvider.
 */
public interface RuntimeHost {
}

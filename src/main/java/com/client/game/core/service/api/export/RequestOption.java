package com.client.game.core.service.api.export;

/** The on/off options of an HttpRequest; the app sets none of them yet. */
public enum RequestOption {
}

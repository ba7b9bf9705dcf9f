package com.client.game.core.service.api.export;

/** Tells whether the app holds a platform permission (registered in the ServiceRegistry). */
public interface PermissionService {
    boolean hasPermission(String permission);
}

/*
 * Static holders: an instance field that is null and a shared empty list typed for TaskConfig
 * entries.
 */
package k.c.a.c.config;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ServerList {
    public static final ServerList instance = null;
    public static final List<TaskConfig> emptyServers = CollectionsKt.emptyList();
}

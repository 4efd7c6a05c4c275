/*
 * Lets components add or remove themselves as debug dump providers.
 */
package com.pb.spectrum.platform.server.common.dump;

import com.pb.spectrum.api.debug.DebugInfoProvider;

public interface DebugRegistrar
{
    void register(DebugInfoProvider provider);

    void unregister(DebugInfoProvider provider);
}

/*
 * Contract pairing a backup action with access to a zip File; both methods may throw any
 * exception.
 */
package com.pb.spectrum.platform.server.common.backup;

import java.io.File;

public interface Backupable
{
    public void backup()
            throws Exception;

    public File getZipFile()
            throws Exception;
}

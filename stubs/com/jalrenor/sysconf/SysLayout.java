/*
 * Stand-in for the maker's shared sysconf library, which no registry serves: one plain layout under
 * the home directory, product directories at its top and service directories under the service name.
 */
package com.jalrenor.sysconf;

import java.io.File;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SysLayout {
    @Getter
    private final File homeDir;
    private final String serviceName;

    public File getProductEtc() {
        return new File(homeDir, "etc");
    }

    public File getProductLog() {
        return new File(homeDir, "log");
    }

    public File getServiceEtc() {
        return new File(getServiceDir(), "etc");
    }

    public File getServiceWork() {
        return new File(getServiceDir(), "work");
    }

    public File getServiceData() {
        return new File(getServiceDir(), "data");
    }

    private File getServiceDir() {
        return new File(homeDir, serviceName);
    }
}

/*
 * Prepares Logback at startup. Before loading logback.xml into the SLF4J logger context, it makes
 * sure logback.xml and logback-include.xml exist in the service etc directory, writing either one
 * from a classpath template when it is missing. A logback.xml that still uses the deprecated <if
 * condition=...> form is backed up and regenerated. The file checks run before the context is
 * reset, so Joran always parses a file that exists. I/O and parse failures are rethrown as
 * IllegalStateException.
 */
package com.jalrenor.topology.environment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.jalrenor.sysconf.SysConfig;
import com.jalrenor.topology.common.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import org.slf4j.LoggerFactory;

@UtilityClass
public class LogbackConfigurator {
    private static final String LOGBACK_CONFIG_TEMPLATE = "/logback-template.xml";
    private static final String LOGBACK_INCLUDE_TEMPLATE = "/logback-include-template.xml";
    /**
     * Matches an opening <if ...> tag that has a quoted condition attribute anywhere among its
     * attributes. For example, <if condition="x"> matches, but <if> without that attribute does
     * not, and neither does <iffy condition="x">, because \b needs a word boundary right after if.
     */
    private static final Pattern DEPRECATED_IF_CONDITION_PATTERN =
            Pattern.compile("<if\\b[^>]*\\bcondition\\s*=\\s*[\"'][^\"']*[\"'][^>]*>");

    public static LoggerContext configureLogback() {
        TopologyFileSystemLayout topologyFileSystemLayout = new TopologyFileSystemLayout(
                SysConfig.detectAbsoluteHomeDir().toPath());
        Path logbackConfigPath = topologyFileSystemLayout.getLogbackXml();
        Path logbackIncludePath = topologyFileSystemLayout.getLogbackIncludeXml();
        try {
            if (!logbackConfigPath.toFile().exists()) {
                writeDefaultLogbackConfToFileSystem(topologyFileSystemLayout);
            } else if (containsDeprecatedIfConditionSyntax(logbackConfigPath)) {
                backupAndRegenerateLogbackConf(topologyFileSystemLayout, logbackConfigPath);
            }
            if (!logbackIncludePath.toFile().exists()) {
                writeDefaultIncludesToFileSystem(topologyFileSystemLayout);
            }
            // The cast assumes Logback is the SLF4J binding; any other binding throws
            // ClassCastException here. reset() drops appenders and loggers set up earlier, so the
            // file's configuration replaces them instead of adding to them.
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            lc.reset();
            JoranConfigurator config = new JoranConfigurator();
            config.setContext(lc);
            config.doConfigure(logbackConfigPath.toString());
            return lc;
        } catch (IOException | JoranException e) {
            throw new IllegalStateException("Failed to setup logback configuration file.", e);
        }
    }

    /**
     * @param topologyFileSystemLayout for determining destination path
     */
    private static void writeDefaultLogbackConfToFileSystem(TopologyFileSystemLayout topologyFileSystemLayout) throws IOException {
        // If the template is absent from the classpath, this throws a NullPointerException with
        // the given message, and the IOException catch in configureLogback does not wrap it.
        try (InputStream inputStream = Objects.requireNonNull(LogbackConfigurator.class.getResourceAsStream(LOGBACK_CONFIG_TEMPLATE),
                "Failed to read logback.xml template")) {
            // Copy logback from the jar to the file system
            Path logbackConfPath = topologyFileSystemLayout.getLogbackXml();
            Files.createDirectories(logbackConfPath.getParent());
            String logbackString = IOUtils.toString(inputStream)
                    .replace("{{include.dir}}", topologyFileSystemLayout.getEtc().toString());
            // The {{include.dir}} placeholder is filled with the absolute etc path. CREATE_NEW
            // fails if logback.xml already exists, which is why the regenerate path moves the old
            // file away first.
            Files.writeString(logbackConfPath, logbackString, StandardOpenOption.CREATE_NEW);
        }
    }

    private static boolean containsDeprecatedIfConditionSyntax(Path logbackConfigPath) throws IOException {
        String content = Files.readString(logbackConfigPath);
        return DEPRECATED_IF_CONDITION_PATTERN.matcher(content).find();
    }

    private static void backupAndRegenerateLogbackConf(TopologyFileSystemLayout topologyFileSystemLayout,
                                                      Path logbackConfigPath) throws IOException {
        // The backup name is the file name plus .bak- and a 14-digit UTC timestamp. Two
        // regenerations within the same second produce the same name, and REPLACE_EXISTING lets
        // the later move overwrite the earlier backup.
        String timestamp = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now(ZoneOffset.UTC));
        Path backupPath = logbackConfigPath.resolveSibling(logbackConfigPath.getFileName() + ".bak-" + timestamp);
        // Printed to standard error because Logback is only configured after this step.
        System.err.println("[WARN] Detected deprecated logback.xml syntax at " + logbackConfigPath
                + ". Backing it up to " + backupPath
                + " and regenerating the default configuration.");
        Files.move(logbackConfigPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
        writeDefaultLogbackConfToFileSystem(topologyFileSystemLayout);
    }

    /**
     * @param topologyFileSystemLayout for determining destination path
     */
    private static void writeDefaultIncludesToFileSystem(TopologyFileSystemLayout topologyFileSystemLayout) throws IOException {
        try (InputStream inputStream = Objects.requireNonNull(LogbackConfigurator.class.getResourceAsStream(LOGBACK_INCLUDE_TEMPLATE),
                "Failed to read logback-include.xml template")) {
            // Copy logback-include from the jar to the file system
            Path logbackIncludeXml = topologyFileSystemLayout.getLogbackIncludeXml();
            Files.createDirectories(logbackIncludeXml.getParent());
            // The include template is copied byte for byte, with no placeholder substitution.
            // Files.copy without options fails if the target exists, so this depends on the
            // caller's existence check.
            Files.copy(inputStream, logbackIncludeXml);
        }
    }
}

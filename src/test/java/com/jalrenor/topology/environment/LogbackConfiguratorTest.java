/*
 * Tests logback setup against a temporary home. Each test points sysconf.home at that home,
 * captures stdout and stderr, and runs LogbackConfigurator. It then logs one line and checks both
 * the files written under etc and the console output. After each test the streams are restored and
 * logback is reset to its default configuration, so later tests log as usual.
 */
package com.jalrenor.topology.environment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogbackConfiguratorTest {
    @TempDir
    Path home;
    private final PrintStream originalOut = System.out;
    private final PrintStream originalErr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private TopologyFileSystemLayout layout;

    @BeforeEach
    void useTemporaryHome() {
        System.setProperty("sysconf.home", home.toString());
        layout = new TopologyFileSystemLayout(home);
        // Autoflushing streams into the buffers make console output readable right away through
        // logLine.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restoreLogging() throws Exception {
        System.setOut(originalOut);
        System.setErr(originalErr);
        System.clearProperty("sysconf.home");
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops what the test configured, and autoConfig reloads logback's default
        // configuration, so later tests do not log into this temporary home.
        lc.reset();
        new ContextInitializer(lc).autoConfig();
    }

    /**
     * Logs one INFO line and returns all stdout captured so far. An empty result therefore means
     * nothing reached the console.
     */
    private String logLine() {
        LoggerFactory.getLogger("topology.test").info("hello from the test");
        return out.toString();
    }

    @Test
    void writesTemplatesOnFirstRunAndLogsText() throws IOException {
        LogbackConfigurator.configureLogback();

        String logbackXml = Files.readString(layout.getLogbackXml());
        // The template's {{include.dir}} placeholder must be replaced by the etc path of this
        // home.
        assertFalse(logbackXml.contains("{{include.dir}}"));
        assertTrue(logbackXml.contains(layout.getEtc() + "/logback-include.xml"), logbackXml);
        assertTrue(Files.readString(layout.getLogbackIncludeXml()).contains("<included>"));
        String output = logLine();
        // String.matches anchors the whole buffer, so the output must be exactly this line. It
        // holds a timestamp, the padded level, multiTenant=false, the thread, the logger and the
        // message, and ends in one line break.
        assertTrue(output.matches("(?s)\\d{4}-\\d\\d-\\d\\dT.* \\[INFO ] \\[multiTenant=false] \\[main] topology.test - hello from the test\\R"),
                output);
    }

    @Test
    void regeneratesDeprecatedLogbackXmlOnceAndKeepsInclude() throws IOException {
        Files.createDirectories(layout.getEtc());
        // This file uses logback's <if> syntax, which the configurator is expected to detect as
        // deprecated.
        String deprecated = "<configuration><if condition='true'><then/></if></configuration>";
        Files.writeString(layout.getLogbackXml(), deprecated);
        String include = "<included><logger name=\"topology.test\" level=\"WARN\"/></included>";
        // The include sets topology.test to WARN level.
        Files.writeString(layout.getLogbackIncludeXml(), include);

        LogbackConfigurator.configureLogback();
        String regenerated = Files.readString(layout.getLogbackXml());
        // A second run on the regenerated file must leave it unchanged and make no further backup.
        LogbackConfigurator.configureLogback();

        List<Path> backups;
        try (Stream<Path> files = Files.list(layout.getEtc())) {
            backups = files.filter(p -> p.getFileName().toString().matches("logback\\.xml\\.bak-\\d{14}")).toList();
        }
        // Exactly one backup is expected, named logback.xml.bak- plus 14 digits and holding the
        // original deprecated content.
        assertEquals(1, backups.size(), backups.toString());
        assertEquals(deprecated, Files.readString(backups.get(0)));
        // The regenerated file uses PropertyEqualityCondition in place of the <if> form.
        assertTrue(regenerated.contains("PropertyEqualityCondition"));
        assertEquals(regenerated, Files.readString(layout.getLogbackXml()));
        assertEquals(include, Files.readString(layout.getLogbackIncludeXml()));
        assertTrue(err.toString().contains("[WARN] Detected deprecated logback.xml syntax"), err.toString());
        // Nothing is printed because the kept include's WARN level suppresses the INFO line.
        assertEquals("", logLine());
    }

    @Test
    void jsonFlagSwitchesConsoleToJson() throws IOException {
        Files.createDirectories(home.resolve("etc"));
        // JSON console appenders and multi-tenancy are switched on in system.yaml before logback
        // is configured.
        Files.writeString(home.resolve("etc/system.yaml"),
                "shared:\n  logging: {enableJsonConsoleLogAppenders: true}\n  multiTenant: {enabled: true}\n");

        LogbackConfigurator.configureLogback();

        // The event must print as one JSON object, with the multi-tenant flag in a MULTI_TENANT
        // field holding the string "true".
        String output = logLine().strip();
        assertTrue(output.startsWith("{") && output.endsWith("}"), output);
        assertTrue(output.contains("\"message\":\"hello from the test\""), output);
        assertTrue(output.contains("\"MULTI_TENANT\":\"true\""), output);
    }
}

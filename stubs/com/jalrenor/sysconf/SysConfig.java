/*
 * Stand-in for the maker's shared sysconf library, which no registry serves: only the members that
 * this project calls. It reads system.yaml from the product etc directory with SnakeYAML, flattens
 * nested maps to dotted keys and lays the file's values over the defaults.
 */
package com.jalrenor.sysconf;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public class SysConfig {
    /** System property, then environment variable, naming the home directory. */
    private static final String HOME_PROPERTY = "sysconf.home";
    private static final String HOME_ENV = "SYSCONF_HOME";
    private static final String ROUTER_PORT_KEY = "shared.router.port";
    private static final int DEFAULT_ROUTER_PORT = 8090;
    private static final String MASK = "****";

    private final Path homeDir;
    private final Map<String, String> config;

    protected SysConfig(Path homeDir, Map<String, String> config) {
        this.homeDir = homeDir;
        this.config = config;
    }

    public static File detectAbsoluteHomeDir() {
        String home = System.getProperty(HOME_PROPERTY);
        if (home == null || home.isBlank()) {
            home = System.getenv(HOME_ENV);
        }
        if (home == null || home.isBlank()) {
            home = System.getProperty("user.dir");
        }
        return new File(home).getAbsoluteFile();
    }

    public Path getHomeDir() {
        return homeDir;
    }

    public String getOrFail(String key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing configuration value for " + key));
    }

    public Optional<String> get(String key) {
        return Optional.ofNullable(config.get(key));
    }

    public String get(String key, String defaultValue) {
        return get(key).orElse(defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key).map(Boolean::parseBoolean).orElse(defaultValue);
    }

    /** One key=value line per setting, sorted by key; values of passwords and keys are masked. */
    public String printableEffectiveConfig() {
        return config.entrySet().stream()
                .map(e -> e.getKey() + "=" + (isSecret(e.getKey()) ? MASK : e.getValue()))
                .collect(Collectors.joining(System.lineSeparator()));
    }

    private static boolean isSecret(String key) {
        String lower = key.toLowerCase();
        return lower.contains("password") || lower.endsWith("key");
    }

    public Helper helper() {
        return new Helper();
    }

    public class Helper {
        public Optional<String> getJoinKey() {
            return get("shared.security.joinKey");
        }

        public int getRouterPort() {
            return Integer.parseInt(get(ROUTER_PORT_KEY, String.valueOf(DEFAULT_ROUTER_PORT)));
        }
    }

    public static class Builder {
        protected String home;
        protected Map<String, String> defaults = Map.of();

        public Builder withHome(String home) {
            this.home = home;
            return this;
        }

        public Builder withDefaults(Map<String, String> defaults) {
            this.defaults = defaults;
            return this;
        }

        public SysConfig build() {
            return new SysConfig(Path.of(home), load());
        }

        /** The defaults, overlaid by the values of system.yaml when the file exists. */
        protected Map<String, String> load() {
            Map<String, String> effective = new TreeMap<>(defaults);
            Path systemYaml = new SysLayout(new File(home), "").getProductEtc().toPath().resolve("system.yaml");
            if (Files.exists(systemYaml)) {
                try (Reader reader = Files.newBufferedReader(systemYaml)) {
                    Object root = new Yaml().load(reader);
                    if (root != null && !(root instanceof Map)) {
                        throw new IllegalArgumentException(systemYaml + " does not hold a map of settings");
                    }
                    flatten("", (Map<?, ?>) root, effective);
                } catch (IOException e) {
                    throw new UncheckedIOException("Unable to read " + systemYaml, e);
                }
            }
            return effective;
        }

        private static void flatten(String prefix, Map<?, ?> map, Map<String, String> into) {
            if (map == null) {
                return;
            }
            map.forEach((key, value) -> {
                String name = prefix + key;
                if (value instanceof Map<?, ?> nested) {
                    flatten(name + ".", nested, into);
                } else if (value instanceof List<?> list) {
                    into.put(name, list.stream().map(String::valueOf).collect(Collectors.joining(",")));
                } else if (value != null) {
                    into.put(name, String.valueOf(value));
                }
            });
        }
    }
}

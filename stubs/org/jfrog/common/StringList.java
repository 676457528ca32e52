/*
 * Stand-in for the maker's shared common library, which no registry serves: a list of the entries of
 * a comma separated string, trimmed, empty ones dropped.
 */
package org.jfrog.common;

import java.util.ArrayList;
import java.util.Arrays;

public class StringList extends ArrayList<String> {
    public StringList(String commaSeparated) {
        Arrays.stream(commaSeparated.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(this::add);
    }
}

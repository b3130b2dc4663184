/*
 * Splits a raw "Name: value" header line at its first colon into a trimmed name and a trimmed
 * value, held in an immutable object.
 */
package io.smooch.core.http;

import java.io.IOException;

public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static Header parse(String header) throws IOException {
        // Only the first colon splits, so "Host: a:80" gives the value "a:80"; a line with no
        // colon throws IOException.
        int index = header.indexOf(':');

        if (index == -1) {
            throw new IOException("Invalid header: " + header);
        } else {
            String name = header.substring(0, index).trim();
            String value = header.substring(index + 1).trim();

            return new Header(name, value);
        }
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}

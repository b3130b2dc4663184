package io.smooch.core.http;

import java.net.ProtocolException;

public class StatusLine {
    private final int code;
    private final String message;

    public StatusLine(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Accepts "HTTP/1.0", "HTTP/1.1" and "ICY" lines; returns null for null or empty input.
     */
    public static StatusLine parse(String statusLine) throws ProtocolException {
        // H T T P / 1 . 1   2 0 0   T e m p o r a r y   R e d i r e c t
        // 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0
        if (statusLine == null || statusLine.length() == 0) {
            return null;
        }

        // Parse protocol like "HTTP/1.1" followed by response code like "200". If there
        // is a response message it should follow one space after the code. If there is
        // no message it is empty.
        int codeStart;
        // "HTTP/1.x" must be followed by a space at index 8, and the code starts at index 9.
        if (statusLine.startsWith("HTTP/1.")) {
            // HTTP/1.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            // A non-digit at index 7 gives a value outside 0..1 and is rejected below.
            int httpMinorVersion = statusLine.charAt(7) - '0';
            codeStart = 9;
            if (httpMinorVersion != 0 && httpMinorVersion != 1) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
        } else if (statusLine.startsWith("ICY ")) {
            // "ICY 200 OK" puts the code at index 4.
            codeStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }

        // The code is exactly three characters.
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        int code;
        try {
            code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        String message = "";

        // Example: "HTTP/1.1 404 Not Found" gives code 404 and message "Not Found"; "HTTP/1.1 204"
        // gives an empty message.
        if (statusLine.length() > codeStart + 3) {
            // Anything directly after the code other than a space, such as "2000", is rejected.
            if (statusLine.charAt(codeStart + 3) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            message = statusLine.substring(codeStart + 4);
        }
        return new StatusLine(code, message);
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}

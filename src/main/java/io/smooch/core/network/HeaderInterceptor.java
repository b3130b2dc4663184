/*
 * Base OkHttp interceptor that sets one named header. Each intercept asks the subclass for a value
 * and skips the header when that value is null. Otherwise it strips the value to ASCII and sends
 * the rebuilt request down the chain.
 */
package io.smooch.core.network;

import java.io.IOException;
import java.text.Normalizer;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

abstract class HeaderInterceptor implements Interceptor {
    private final String name;

    HeaderInterceptor(String headerName) {
        this.name = headerName;
    }

    private String toAscii(String src) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // drops every non-ASCII char, so "José" becomes "Jose".
        return Normalizer.normalize(src, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    abstract String getValue();

    final String getName() {
        return name;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        String headerValue = getValue();
        if (headerValue != null) {
            // header() replaces any value already set under this name instead of adding a second
            // one.
            builder.header(getName(), toAscii(headerValue));
        }
        Request request = builder.build();
        return chain.proceed(request);
    }
}

// Stand-in for the shrunk Google library class com.google.android.c.a.a.a_2, which no served
// package holds under this name. The app uses it only as a pair of longs: a = total, b = done.
package com.google.android.c.a.a;

public class a_2 {
    public final long a;
    public final long b;

    public a_2(long a, long b) {
        this.a = a;
        this.b = b;
    }
}

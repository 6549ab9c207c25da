// Stand-in for the framework's com.android.internal.util.Predicate, which Fresco 0.9.0 loads at
// run time and which android-all 35 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

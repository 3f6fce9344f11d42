/*
 * Declares one permission name as a constant in a nested class.
 */
package com.sq.sanguo;

public final class Manifest {
    public static final class permission {
        public static final String permission="com.galnovio.sdk.pay.permission";
    }
}

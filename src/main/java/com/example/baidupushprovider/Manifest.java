/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.example.baidupushprovider;

public final class Manifest {
    public static final class permission {
        public static final String PACKAGE_NAME="baidu.push.permission.WRITE_PUSHINFOPROVIDER.PACKAGE_NAME";
    }
}

// Stand-in for the LinkedIn Mobile SDK's Scope (the SDK is not served here): the permissions asked for.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.List;

public class Scope {
    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");

    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    @Override
    public String toString() {
        StringBuilder names = new StringBuilder();
        for (LIPermission permission : permissions) {
            if (names.length() > 0) names.append(' ');
            names.append(permission.name);
        }
        return names.toString();
    }

    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

package pl.wm.event_demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated permission name, scoped to this package; do not edit by hand.
         */
        public static final String C2D_MESSAGE="pl.wm.event_demo.permission.C2D_MESSAGE";
    }
}

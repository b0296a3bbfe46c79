package com.selvitec.toktoktok2;

public final class Manifest { 
    public static final class permission {
        /**
         * Permission name is prefixed with this app's package name.
         */
        public static final String C2D_MESSAGE = "com.selvitec.toktoktok2.permission.C2D_MESSAGE";
    }
}

package com.zaltato.zaltavio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zaltato.zaltavio.permission.C2D_MESSAGE";       
    }
}

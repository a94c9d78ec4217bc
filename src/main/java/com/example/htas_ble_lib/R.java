package com.example.htas_ble_lib;

public final class R {
    public static final class string {
        public static final int app_name = 2131689520;
    }
}

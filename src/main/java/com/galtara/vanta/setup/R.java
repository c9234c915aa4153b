package com.galtara.vanta.setup;

/**
 * Resource ids.
 */
public final class R {
    public static final class string {
        public static final int device_name         = 0x7f020000;
        public static final int theme_color_source  = 0x7f020002;
        public static final int theme_system_palette = 0x7f020004;
        public static final int theme_accent_color  = 0x7f020001;
        public static final int theme_theme_style   = 0x7f020005;
        public static final int theme_font          = 0x7f020003;
    }

    public static final class integer {
        /**
         * Raise to have the identity applied again.
         */
        public static final int identity_version    = 0x7f010000;
    }
}

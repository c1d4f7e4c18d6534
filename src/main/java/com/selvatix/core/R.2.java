package com.selvatix.core;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020023;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int mzw_download_error_404=0x7f040007;
        public static final int mzw_download_error_network=0x7f040008;
        public static final int mzw_download_error_network_disable=0x7f040011;
        public static final int mzw_download_error_nolength=0x7f04000b;
        public static final int mzw_download_error_not_full=0x7f04000d;
        public static final int mzw_download_error_other=0x7f040010;
        public static final int mzw_download_error_resource_error=0x7f04000a;
        public static final int mzw_download_error_sdcard_filenotfound=0x7f040006;
        public static final int mzw_download_error_sdcard_mkdirs=0x7f040005;
        public static final int mzw_download_error_sdcard_notenough=0x7f040004;
        public static final int mzw_download_error_sdcard_notfound=0x7f040003;
        public static final int mzw_download_error_sdcard_save=0x7f04000c;
        public static final int mzw_download_error_timeout=0x7f040009;
        public static final int mzw_download_error_url=0x7f04000f;
        public static final int mzw_download_error_vcode_empty=0x7f04000e;
        public static final int mzw_install_apk_crcerror=0x7f040013;
        public static final int mzw_install_cpuerror=0x7f040015;
        public static final int mzw_install_data_crcerror=0x7f040014;
        public static final int mzw_install_densityerror=0x7f040018;
        public static final int mzw_install_mount_fail=0x7f04001d;
        public static final int mzw_install_new_apk_crc_error=0x7f04001e;
        public static final int mzw_install_new_cpu_error=0x7f040020;
        public static final int mzw_install_new_data_crc_error=0x7f04001f;
        public static final int mzw_install_new_density_error=0x7f040023;
        public static final int mzw_install_new_not_found=0x7f04001b;
        public static final int mzw_install_new_other_error=0x7f040021;
        public static final int mzw_install_new_sdcard_not_enough=0x7f040024;
        public static final int mzw_install_new_sdcard_notfound=0x7f040022;
        public static final int mzw_install_new_sysversion_error=0x7f040025;
        public static final int mzw_install_notfound=0x7f040012;
        public static final int mzw_install_othererror=0x7f040016;
        public static final int mzw_install_sdcard_notenough=0x7f040019;
        public static final int mzw_install_sdcardnotfound=0x7f040017;
        public static final int mzw_install_signature_fail=0x7f04001c;
        public static final int mzw_install_sysversion_error=0x7f04001a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}

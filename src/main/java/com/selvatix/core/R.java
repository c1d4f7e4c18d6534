package com.selvatix.core;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837542;
    }
    public static final class layout {
        public static final int activity_main = 2130903041;
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099649;
        public static final int mzw_download_error_404 = 2131099655;
        public static final int mzw_download_error_network = 2131099656;
        public static final int mzw_download_error_network_disable = 2131099665;
        public static final int mzw_download_error_nolength = 2131099659;
        public static final int mzw_download_error_not_full = 2131099661;
        public static final int mzw_download_error_other = 2131099664;
        public static final int mzw_download_error_resource_error = 2131099658;
        public static final int mzw_download_error_sdcard_filenotfound = 2131099654;
        public static final int mzw_download_error_sdcard_mkdirs = 2131099653;
        public static final int mzw_download_error_sdcard_notenough = 2131099652;
        public static final int mzw_download_error_sdcard_notfound = 2131099651;
        public static final int mzw_download_error_sdcard_save = 2131099660;
        public static final int mzw_download_error_timeout = 2131099657;
        public static final int mzw_download_error_url = 2131099663;
        public static final int mzw_download_error_vcode_empty = 2131099662;
        public static final int mzw_install_apk_crcerror = 2131099667;
        public static final int mzw_install_cpuerror = 2131099669;
        public static final int mzw_install_data_crcerror = 2131099668;
        public static final int mzw_install_densityerror = 2131099672;
        public static final int mzw_install_mkdir_temp_error = 2131099686;
        public static final int mzw_install_mount_fail = 2131099677;
        public static final int mzw_install_new_apk_crc_error = 2131099678;
        public static final int mzw_install_new_cpu_error = 2131099680;
        public static final int mzw_install_new_data_crc_error = 2131099679;
        public static final int mzw_install_new_density_error = 2131099683;
        public static final int mzw_install_new_not_found = 2131099675;
        public static final int mzw_install_new_other_error = 2131099681;
        public static final int mzw_install_new_sdcard_not_enough = 2131099684;
        public static final int mzw_install_new_sdcard_notfound = 2131099682;
        public static final int mzw_install_new_sysversion_error = 2131099685;
        public static final int mzw_install_notfound = 2131099666;
        public static final int mzw_install_othererror = 2131099670;
        public static final int mzw_install_sdcard_notenough = 2131099673;
        public static final int mzw_install_sdcardnotfound = 2131099671;
        public static final int mzw_install_signature_fail = 2131099676;
        public static final int mzw_install_sysversion_error = 2131099674;
        public static final int mzw_install_trans_manifest_error = 2131099688;
        public static final int mzw_install_upzip_error = 2131099687;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}

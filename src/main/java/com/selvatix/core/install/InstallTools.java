/*
 * Turns install status codes into localized message text. Each method picks a string resource for
 * a code and returns "" when no case matches. The short form also covers 1013 and 1014, which the
 * detailed form lacks. The success and cancel codes 1000 and 2000 have text in neither.
 */
package com.selvatix.core.install;

import android.content.Context;

import com.selvatix.core.R;

/**
 * 安装错误提示辅助类
 *
 */
public class InstallTools {

    /**
     * <p>功能描述 : 获取安装异常的详细信息</p>
     * @param context
     * @param code
     * @return
     */
    public static String getDetailErrorString(Context context,int code){
        // -1 means "no resource"; an unmatched code falls through the switch and keeps this value.
        int resId = -1;
        switch(code){
            case 1001:
                resId = R.string.mzw_install_notfound;
                break;
            case 1009:
                resId = R.string.mzw_install_sdcard_notenough;
                break;
            case 1004:
                resId = R.string.mzw_install_cpuerror;
                break;
            case 1008:
                resId = R.string.mzw_install_densityerror;
                break;
            case 1002:
                resId = R.string.mzw_install_apk_crcerror;
                break;
            case 1011:
                resId = R.string.mzw_install_sysversion_error;
                break;
            case 1003:
                resId = R.string.mzw_install_data_crcerror;
                break;
            case 1007:
                resId = R.string.mzw_install_sdcardnotfound;
                break;
            case 1006:
                resId = R.string.mzw_install_othererror;
                break;
        }

        // Left empty unless a resource matched, so callers get "" for codes such as 1000 rather
        // than an exception.
        String result = "";
        if(resId != -1){
            result = context.getString(resId);
        }
        return result;
    }

    /**
     * <p>功能描述 : 获取安装异常的简单信息</p>
     * @param context
     * @param code
     * @return
     */
    public static String getErrorString(Context context,int code){
        // Same scheme with shorter messages; 1014 is the code installGpk returns when the
        // signatures do not match.
        int resId = -1;
        switch(code){

            case 1001:
                resId = R.string.mzw_install_new_not_found;
                break;
            case 1002:
                resId = R.string.mzw_install_new_apk_crc_error;
                break;
            case 1003:
                resId = R.string.mzw_install_new_data_crc_error;
                break;
            case 1004:
                resId = R.string.mzw_install_new_cpu_error;
                break;
            case 1006:
                resId = R.string.mzw_install_new_other_error;
                break;
            case 1007:
                resId = R.string.mzw_install_new_sdcard_notfound;
                break;
            case 1008:
                resId = R.string.mzw_install_new_density_error;
                break;
            case 1009:
                resId = R.string.mzw_install_new_sdcard_not_enough;
                break;
            case 1011:
	            resId = R.string.mzw_install_new_sysversion_error;
	            break;
	        case 1014:
	        	resId = R.string.mzw_install_signature_fail;
	        	break;
	        case 1013:
	        	resId = R.string.mzw_install_mount_fail;
	        	break;
        }
        String result="";
        // Only matched codes reach getString, so unknown codes never look up an invalid resource
        // id.
        if(resId !=-1){
            result = context.getString(resId);
        }
        return result;
    }
}

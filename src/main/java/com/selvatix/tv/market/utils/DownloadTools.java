/*
 * Maps a download error code to the string resource id of the message shown to the user.
 */
package com.selvatix.tv.market.utils;

import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.tv.market.R;

public class DownloadTools {
	
	public static int getErrorStringId(int errorCode){
		int strId;
		// Codes match exactly. Several distinct failures share mzw_download_error_network and so
		// show the same text: ERROR_SERVER, ERROR_LENGTH_ZERO, ERROR_NETWORK, and the literals
		// -3004 and -3007. The ManagerConstants values must be compile-time constants that are
		// distinct from each other and from the literal codes, or the switch will not compile.
		switch(errorCode){
		case ManagerConstants.ERROR_404:	//服务器404
			strId = R.string.mzw_download_error_404;
			break;
		case ManagerConstants.ERROR_SERVER:		//服务器错误
			strId = R.string.mzw_download_error_network;
			break;
		case ManagerConstants.ERROR_DATABASE:		//数据库操作失败
			strId = R.string.mzw_download_error_resource_error;
			break;
		case -3004:		//sd卡读写错误
			strId = R.string.mzw_download_error_network;
			break;
		case ManagerConstants.ERROR_LENGTH_ZERO:		//获取文件长度0
			strId = R.string.mzw_download_error_network;
			break;
		case ManagerConstants.ERROR_NO_LENGTH:		//不能获取文件长度
			strId = R.string.mzw_download_error_nolength;
			break;
		case -3007:		//CDN下载失败 服务器错误
			strId = R.string.mzw_download_error_network;
			break;
		case ManagerConstants.ERROR_SAVE:		//文件保存失败
			strId = R.string.mzw_download_error_sdcard_save;
			break;
		case ManagerConstants.ERROR_NOT_FULL:		//服务器数据不完整
			strId = R.string.mzw_download_error_not_full;
			break;
		case ManagerConstants.ERROR_TIMEOUT:		//客户端超时
			strId = R.string.mzw_download_error_timeout;
			break;
		case ManagerConstants.ERROR_NETWORK:		//网络业务错误
			strId = R.string.mzw_download_error_network;
			break;
		case ManagerConstants.ERROR_MKDIRS:		//创建目录失败 不能写
			strId = R.string.mzw_download_error_sdcard_mkdirs;
			break;
		case ManagerConstants.ERROR_OTHER:		//其他
			strId = R.string.mzw_download_error_other;
			break;
		case ManagerConstants.ERROR_URL:		//urlCheck错误
			strId = R.string.mzw_download_error_url;
			break;
		
		//--------------Manager------------------------		
		case ManagerConstants.ERROR_SDCARD_NOT_FOUND:		//sd卡不可用
			strId = R.string.mzw_download_error_sdcard_notfound;
			break;
		case ManagerConstants.ERROR_SDCARD_NOT_ENOUGH:		//sd卡空间不足
			strId = R.string.mzw_download_error_sdcard_notenough;
			break;
		case -4003:		//获取断点信息出错
			strId = R.string.mzw_download_error_other;
			break;
		case ManagerConstants.ERROR_MKDIR:		//创建目录失败 不能写
			strId = R.string.mzw_download_error_sdcard_mkdirs;
			break;
		case -4005:		//判断文件是否存在，获取HttpEntity文件流失败
			strId = R.string.mzw_download_error_sdcard_filenotfound;
			break;
		case -4009:		//添加到抢包的时候 当session为空时，也就是vcode为空
			strId = R.string.mzw_download_error_vcode_empty;
			break;
		case -4010:		//当抢包的时候，sd卡不能写文件
			strId = R.string.mzw_download_error_sdcard_save;
			break;
		// Any code not listed, including zero and positive values, falls back to the generic
		// "other" message, so every input gets a valid resource id.
		default:
			strId = R.string.mzw_download_error_other;
			break;
		}
		return strId;
	}

}

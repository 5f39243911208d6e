/*
 * Turns server error codes into localized messages and classifies codes for callers.
 * getErrorMessage maps each code either to a string resource or to -1, meaning no message, and
 * returns null for -1. The static predicates test fixed sets of codes.
 */
package com.draberen.common.sync.account;

import android.content.Context;

import com.draberen.common.sync.R;

public class ErrorMessageHelper {

    private Context context;

    public ErrorMessageHelper(Context context) {
        this.context = context;
    }

    public String getErrorMessage(int errCode) {
        int resId;
        // Codes mapped to -1, such as 0 or 1001, produce null, so callers must handle a null
        // result.
        switch (errCode) {
        case 0:
        case 1001:
        case 1002:
        case 1003:
        case 1102:
        case 1210:
        case 1212:
        case 9001:
        case 9002:
            resId = -1;
            break;
        case 901:
        case 503999:
            resId = R.string.error_server;
            break;
        case 902:
        case 400999:
            resId = R.string.error_request;
            break;
        case 1106:
            resId = R.string.error_email_check_code;
            break;
        case 1107:
            resId = R.string.error_password_format;
            break;
        case 1204:
            resId = R.string.error_verify_code_too_frequent;
            break;
        case 1205:
            resId = R.string.error_email_verify_code;
            break;
        case 1206:
            resId = R.string.error_verify_code;
            break;
        case 1207:
            resId = R.string.error_user;
            break;
        case 1208:
            resId = R.string.error_user_not_exist;
            break;
        case 1209:
            resId = R.string.error_password;
            break;
        case 1301:
        case 1302:
        case 1303:
        case 1402:
            resId = R.string.error_register_info;
            break;
        case 1304:
            resId = R.string.error_code_1304;
            break;
        case 1501:
        case 1502:
            resId = R.string.error_code_1501;
            break;
        case 1602:
            resId = R.string.error_sign;
            break;
        default:
            // 未列出的900及以下错误码统一按服务器错误处理
            if (errCode <= 900) {
                resId = R.string.error_server;
                break;
            }
            // Unlisted codes above 900 get no message; e.g. 1103 returns null, while 404 returns
            // the server error text.
            resId = -1;
            break;
        }
        if (resId != -1) {
            return context.getString(resId);
        }
        return null;

    }

    public static boolean isRecoverableError(int errCode) {
        // 1106 is recoverable and also has its own message; 401001 and 1223 also satisfy
        // isVerificationError.
        return errCode == 1106
                || errCode == 1601
                || errCode == 401001
                || errCode == 1223;
    }

    public static boolean isVerificationError(int errCode) {
        return errCode == 401001
                || errCode == 1223;
    }

    public static boolean isTokenExpired(int errCode) {
        // 1602 also maps to the error_sign message in getErrorMessage.
        return errCode == 1602
                || errCode == 1225;
    }
}

/*
 * Defines the integer result codes shared by the support classes, plus a few helpers that
 * interpret them. Zero means success, and every named failure is negative, grouped loosely by area
 * such as permissions, database, login, wallet, connection and orders. isSucceeded and isFailed
 * classify a code by its sign. errorCodeFromServiceErrorCode turns a handful of positive server
 * codes into the matching negative constants, and stringFromErrorCode turns a code into display
 * text.
 */
package com.eltano.support;

import android.content.Context;

public class Results {

    /**
     * The only named success value; isSucceeded also treats any positive code as success.
     */
    public static final int OK = 0;

    /**
     * Only this code gets its own text from stringFromErrorCode; every other code is shown by its
     * number.
     */
    public static final int Error_Unknown = -1;

    // Application Error (Program Error 程式錯誤)
    public static final int Error_InternalOperation = -11;
    /**
     * Returned by PermissionRequester's insert methods for null or empty names, and by
     * ServiceRequest.requestHTTPPost when the URL or callback is null.
     */
    public static final int Error_InvalidParameters = -92;  // 無效的輸入參數
    /**
     * Returned by requestHTTPPost when it was built without a Context; that check runs before the
     * parameter check.
     */
    public static final int Error_NoContext = -103;     // 沒有內容
    public static final int Error_NoServiceRequester = -104;     // 沒有服務需求者
    public static final int Error_InvalidFormatLength = -961;
    public static final int Error_InvalidFormatCharacter = -962;
    // 400 ~ 499 Permission Error (權限錯誤)
    public static final int Error_RequestPermissionIsNotExisted = -401;  // 要求的權限不存在
    // 500 ~ 599 Operation Error (操作錯誤)
    public static final int Error_SynchronizationIsRunning = -501;      // 同步正在進行
    // Database Error
    public static final int Error_DataIsExisted = -94;         // 資料已經存在
    public static final int Error_DataNotExisted = -1101;   // 資料不存在
    public static final int Error_DatabaseOperatorNotReady = -91001;  // Database Operator 未準備好
    public static final int Error_DatabaseNotOpened = -91002;         // Database 沒有被打開
    public static final int Error_DatabaseOperation = -91003;         // Database 操作失敗
    // 1000 ~ 1099 User Login, Registration
    public static final int Error_UserNotExisted = -1001;   // User 不存在
    /**
     * Shares -1002 with the next constant, so the two cannot be told apart by value and cannot
     * both be case labels in one switch.
     */
    public static final int Error_UserIsExisted = -1002;   // User 已經存在，不能再新註冊
    public static final int Error_RegistrationUserAccountIsExisted = -1002; // 註冊帳號已經存在
    public static final int Error_UserNotLoggedIn = -1003;   // User 尚未登入
    public static final int Error_ErrorAccountOrPassword = -1004;     // 錯誤的帳號或是密碼
    public static final int Error_UserActivactionFailed = -1005;     // User 帳號啟用失敗
    // 1400 Wallet Balance Not Enough
    public static final int Error_WalletNotFound = -1401;
    public static final int Error_WalletBalanceNotEnough = -1402;
    // 1500 Wallet Service
    public static final int Error_OverDepositLimit = -1501;
    public static final int Error_LowerDepositLimit = -1502;
    public static final int Error_OverWithdrawLimit = -1503; // 超過單次提款金額
    public static final int Error_LowerWithdrawLimit = -1504;
    public static final int Error_OverDailyWithdrawLimit = -1505; // 超過每日提款金額

    // Connection Error
    public static final int Error_NoInternetConnection = -201;
    /**
     * requestHTTPPost reports both a Volley error, such as a timeout, and a null response body
     * with this one code.
     */
    public static final int Error_ServerNotResponse = -202;
    public static final int Error_UnableToAnalyzeData = -203;

    // 9100 Server's Implementation
    public static final int Error_RemoteErrorWithMessage = -9101;

    // File Operator
    public static final int Error_FileDownloadFailed = -91200;
    public static final int Error_NotAllDownloadsCompleted = -91201;
    public static final int Error_EmailIsNotExisted = -91217;   // Email 不存在

    /**
     * Produced from server code 4002 by errorCodeFromServiceErrorCode.
     */
    public static final int Error_CouldNotUnsubscribeServiceInTheSameDate = -4002;  // 相同日期取消服務

    public static final int Error_ErrorShortMessageServiceAuthentication = -3109;   // 簡訊服務 AP 驗證有誤
    public static final int Error_SendShortMessageToUser = -3101;   // 傳送簡訊給使用者失敗
    public static final int Error_ShortUserValidationRetryTime = -3103; // 使用者驗證次數過多
    public static final int Error_ReachedMaximumUserValidationLimitation = -3102;   // 達到使用者驗證最大次數
    public static final int Error_LoginSessionIsExpired = -3104;    // 登入逾時
    public static final int Error_UserDoesNotHaveTheAccessPrivilege = -3105;    // 使用者沒有權限
    public static final int Error_UnableToCreateUser = -3106;   // 建立使用者失敗
    public static final int Error_UnableToCreateUserWallet = -3107; // 建立使用者錢包失敗
    public static final int Error_UnableToCreateUserRegularLoginInformation = -3108;    // 建立使用者一般登入資訊失敗
    public static final int Error_UserProfileNotExisted = -3110;    // 使用者個人資料不存在


    /**
     * This and the next constant are produced from server codes 2001 and 2002 by
     * errorCodeFromServiceErrorCode.
     */
    public static final int Error_AuthenticationFailed = -2001; // 登入驗證失敗
    public static final int Error_InvalidUserToken = -2002; // 無效的使用者識別碼(Token)

    public static final int Error_ErrorOriginalPassword = -3111;    // 原始密碼有誤
    public static final int Error_NewPasswordIsEqualAsOriginalPassword = -3112; // 新密碼與原始密碼相同
    public static final int Error_NewPasswordLengthIsTooShort = -3113;  // 新密碼長度太短


    public static final int Error_OrderSecurityCodeAndAccountMismatch = -16001; //  -- 安全碼和平台會員帳號不符
    public static final int Error_OrderSecurityCodeExpired = -16002; // -- 安全碼過期
    public static final int Error_OrderTokenIsExpired = -16003; // -- token過期
    public static final int Error_OrderUserCancelled = -16004; // -- 使用者單方面取消這筆交易
    public static final int Error_OrderUserHasBeenBlocked = -16005; // -- 使用者已被封鎖
    public static final int Error_OrderBalanceNotEnough = -16006; // -- 餘額不足
    public static final int Error_OrderInvalidRequestAmount = -16007; // -- 無效請求(無效定額)
    public static final int Error_OrderInvalidMerchant = -16008; // -- 無效請求(merchant_id不存在)


    // OK, not any error.
    public static boolean isSucceeded(int errorCode) {
        // Zero and all positive values count as success; only negative codes are failures.
        if (errorCode >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFailed(int errorCode) {
        return !isSucceeded(errorCode);
    }


    public static int errorCodeFromServiceErrorCode(int serviceErrorCode) {

        // Starts from the server code, so anything not matched below is returned unchanged: 2001
        // becomes -2001, while 3101 stays 3101 and isSucceeded then reports it as success.
        int errorCode = serviceErrorCode;

        if (serviceErrorCode == 2001) {
            errorCode = Error_AuthenticationFailed;
        } else if (serviceErrorCode == 2002) {
            errorCode = Error_InvalidUserToken;
        } else if (serviceErrorCode == 4002) {
            errorCode = Error_CouldNotUnsubscribeServiceInTheSameDate;
        }

        return errorCode;
    }

    public static String stringFromErrorCode(Context context, int errorCode) {
        String errorString = "";
        // The text is built from errorCode alone: -1 gives "Error_Unknown" and -1402 gives "Error
        // -1402".
        if (errorCode == Error_Unknown) {
            errorString = "Error_Unknown";
        } else {
            errorString = "Error " + errorCode;
        }
        return errorString;
    }
}

package com.selrelia.otp.services.api;

import com.selrelia.otp.responses.OnResultApiDeleteAccount;
import com.selrelia.otp.responses.OnResultApiGetAccountList;
import com.selrelia.otp.responses.OnResultApiGetCaptcha;
import com.selrelia.otp.responses.OnResultApiGetOtp;
import com.selrelia.otp.responses.OnResultApiLogin;
import com.selrelia.otp.responses.OnResultApiValidateOtp;

public interface ApiServices {
    void login(OnResultApiLogin callback, String tenDangNhap, String matKhau, int soDienThoai, String doanTuDetroiAnh, String sessionId);

    void getCaptcha(OnResultApiGetCaptcha callback);

    void getAccountList(OnResultApiGetAccountList callback,String  otpAuthentication);

    void deleteAccount(OnResultApiDeleteAccount callback,long  id);

    void getOtp(OnResultApiGetOtp callback,String  otpAuthentication);

    void validateOtp(OnResultApiValidateOtp callback,String  otpAuthentication, String otpCode);
}

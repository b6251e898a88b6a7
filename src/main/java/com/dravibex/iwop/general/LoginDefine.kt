/*
 * Holds the login mode flags 101 to 109, one distinct Int per login path, plus a compile-time
 * switch for clearing temporary files.
 */
package com.dravibex.iwop.general

/**
 * Each const val is inlined where it is used, so changing a value means recompiling every user of
 * it.
 */
object LoginDefine {

    /**登录模式：自动登录*/
    const val LOGIN_FLAG_AUTO = 101

    /**登录模式：密码登录*/
    const val LOGIN_FLAG_NORMAL = 102

    /**登录模式：微信授权登录*/
    const val LOGIN_FLAG_WX_AUTH = 103

    /**登录模式：微信code登录*/
    const val LOGIN_FLAG_WX_CODE = 104

    /**登录模式：单点直接登录*/
    const val LOGIN_FLAG_SSO = 105

    /**登录模式：CRSSG授权登录*/
    const val LOGIN_FLAG_CRSSG_AUTH = 106

    /**登录模式：统一认证授权登录*/
    const val LOGIN_FLAG_COMMONG_SSO = 107

    /**登录模式：钉钉登录*/
    const val LOGIN_FLAG_DD_CODE = 108

    /**登录时，手机号验证码登录*/
    const val LOGIN_FLAG_VER = 109

    /**是否清理临时文件*/
    const val IS_CLEAR_TEMP = true



}

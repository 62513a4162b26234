package com.lorlenix.sdk.net.result.ResultChangePwd;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//修改密码返回
public class ResultChangePwdBody extends ResultPublicBody {
}

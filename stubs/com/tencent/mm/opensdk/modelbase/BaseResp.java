package com.tencent.mm.opensdk.modelbase;

// Stand-in for the WeChat open SDK's answer base class; errCode 0 means the user went through with it.
public abstract class BaseResp {

    public static final int ERR_OK = 0;

    public int errCode;
    public String transaction;
}

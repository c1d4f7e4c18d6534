package com.selvatix.tv.remote;

interface IKYXClient {
    String getDatapackagePath(String packageName);
    String getAssetsPath(String packageName);
    boolean isClientConfig();
}

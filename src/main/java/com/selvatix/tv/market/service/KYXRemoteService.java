/*
 * Hands out one binder implementing IKYXClient. The binder is created in onCreate and every bind
 * returns that same instance. isClientConfig reports the static CLIENTCONFIG flag, which other
 * code in the process can change, and both path queries return an empty string for any package
 * name.
 */
package com.selvatix.tv.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvatix.tv.remote.IKYXClient;

/**
 * 游戏机勾选切换游戏控制器，通知远程游戏客户端是否已经勾选。
 */
public class KYXRemoteService extends Service {
    /**
     * Read on every isClientConfig call rather than copied into the binder, so a later change
     * shows up in later queries.
     */
    public static boolean CLIENTCONFIG=false;
    
    private KYXClient mClient;
    
    @Override
    public void onCreate() {
        super.onCreate();
        mClient=new KYXClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mClient;
    }
    
    private class KYXClient extends IKYXClient.Stub{

        @Override
        public String getDatapackagePath(String packageName) throws RemoteException {
            return "";
        }

        @Override
        public String getAssetsPath(String packageName) throws RemoteException {
            return "";
        }

        @Override
        public boolean isClientConfig() throws RemoteException {
            return CLIENTCONFIG;
        }
    }

}

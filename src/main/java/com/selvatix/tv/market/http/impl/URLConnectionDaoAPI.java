/*
 * Runs HTTP GET and POST requests on a shared background thread pool, turns each JSON reply into
 * the listener's generic type with Gson, and keeps the raw reply bytes as a file cache named by
 * the MD5 of the URL. Each request becomes a LoadThread task that reads any cache, decides whether
 * the network is needed, fetches, parses and saves. Its outcome is wrapped in MainThreadCommand
 * objects that libGDX runs on its own thread. Listener callbacks arrive in order: PREPARE first,
 * then cached data with PREPAREREFRESH, then the network result, NONEUPDATE or ERROR.
 */
package com.selvatix.tv.market.http.impl;

import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListener;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.exception.ParseDataException;
import com.selvatix.tv.market.http.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * 在线程池中请求数据,通过Gdx.app.postRunnable回调监听器
 */
public class URLConnectionDaoAPI implements DaoAPI {

    /**
     * Directory of cache files; each request's file is this path plus "/" plus the MD5 of its URL,
     * read when the task runs, so setCachePath affects later tasks.
     */
    private String mCachePath;

    /**
     * Static, so every instance shares one cached pool, which creates threads as tasks arrive and
     * reuses idle ones.
     */
    private static ExecutorService mThreadPool = Executors.newCachedThreadPool();

    private static final String TAG = "URLConnectionDaoAPI";


    /**
     * The field is still null here, so the default directory from DirManager is always taken and
     * created if absent.
     */
    public URLConnectionDaoAPI() {
        if (TextUtils.isEmpty(mCachePath)) {
            this.mCachePath = DirManager.getInstance().
                    getPath("/cache/servers");
            File file = new File(mCachePath);
            if (!file.exists())
                file.mkdirs();
        }
    }

    @Override
    public <T> void get(DaoRequest request, DaoListener<T> listener) {
        request.setMode(DaoRequest.Mode.GET);
        mThreadPool.execute(new LoadThread<T>(request, listener));
    }

    @Override
    public void setCachePath(String cachePath) {
        this.mCachePath = cachePath;
    }

    /**
     * Callbacks are posted to the libGDX application thread; with no Gdx.app they are dropped and
     * the listener hears nothing.
     */
    private void GdxPostRunnable(Runnable runnable) {
        if (Gdx.app != null)
            Gdx.app.postRunnable(runnable);
    }

    @Override
    public <T> void post(DaoRequest request, DaoListener<T> listener) {
        request.setMode(DaoRequest.Mode.POST);
        mThreadPool.execute(new LoadThread<T>(request, listener));
    }

    /**
     * Carries one request and its listener through cache lookup, network fetch, parsing, caching
     * and callback posting on a pool thread.
     */
    private class LoadThread<T> implements Runnable {

        private DaoRequest mRequest;

        private DaoListener<T> mListener;

        public LoadThread(DaoRequest request, DaoListener<T> listener) {
            this.mRequest = request;
            this.mListener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream ins = null;
            OutputStream os = null;
            PrintWriter out = null;
            T resultT = null;
            boolean isCache = false;
            // Starts true so that a request without a readable cache file always goes on to the
            // network.
            boolean isCacheTimeOut = true;
            String urlStr = null;
            File file = null;
            try {
                GdxPostRunnable(new MainThreadCommand<T>(ListenerState.PREPARE, mListener));
                isCache = mRequest.isCache();
                urlStr = mRequest.getUrl();
                String filePath = mCachePath + "/" +
                        SecurityUtils.getMd5(urlStr, "UTF-8");
                file = new File(filePath);
                if (isCache)
                    isCache = cacheExist(file);
                if (isCache) // only cache exist, check the cache timeout
                    isCacheTimeOut = cacheTimeout(file);

                /* 有缓存文件就加载 */
                if (isCache) {
                    // A cache file that fails to read or parse yields null, which processResult
                    // reports as EMPTY; isCache stays true, so later failures are then not
                    // reported as errors.
                    resultT = loadCache(file, mRequest.isEncypt());
                    processResult(resultT);
                    GdxPostRunnable(new MainThreadCommand<T>(ListenerState.PREPAREREFRESH, mListener));
                }
                /* 无缓存、缓存已过期或要求刷新缓存时,才请求网络 */
                if (!isCacheTimeOut && !mRequest.isCacheAndRefresh())
                    return;
                // Reached only when there is no cache, it has expired, or the request asks to
                // refresh after showing the cache.
                connection = (HttpURLConnection) new URL(urlStr).openConnection();
                if (DaoRequest.Mode.POST == mRequest.getMode()) {
                    if (!mRequest.isStoped())
                        resultT = postRequest(connection, urlStr, os, ins, file);
                } else {
                    if (!mRequest.isStoped())
                        resultT = getRequest(connection, urlStr, os, ins, file);
                }
                // Without a cache, a null result posts EMPTY through processResult; with a cache
                // already shown, a null result (unchanged or unsaved content, or a stopped read)
                // posts NONEUPDATE instead.
                if (resultT != null || !isCache)
                    processResult(resultT);
                else
                    GdxPostRunnable(new MainThreadCommand<T>(ListenerState.NONEUPDATE, mListener));
            } catch (Throwable e) {
                e.printStackTrace();
                // Errors reach the listener only when no cache was loaded. The codes are -9997 for
                // I/O failures, -9998 for parse failures and -9999 for anything else; IOException
                // is tested first.
                if (!isCache) {
                    if (e instanceof IOException) {
                        reportError(-9997);
                    } else if (e instanceof ParseDataException) {
                        reportError(-9998);
                    } else {
                        reportError(-9999);
                    }
                }
            }finally {
                if (out != null)
                    try { out.close();} catch (Throwable e) {e.printStackTrace();}
                if (os != null)
                    try { os.close(); } catch (Throwable e) { e.printStackTrace(); }
                if (ins != null)
                    try { ins.close(); } catch (Throwable e) { e.printStackTrace();  }
                // The connection is released whatever path run took, including the early return.
                if (connection != null)
                    try { connection.disconnect(); } catch (Throwable e) {e.printStackTrace(); }
            }
        }

        private void reportError(int code) {
            MainThreadCommand<T> command = new MainThreadCommand<T>(
                    ListenerState.ERROR, mListener);
            command.setErrorCode(code);
            GdxPostRunnable(command);
        }

        /**
         * Example: a file last modified 5000 ms ago with a cache time of 3000 gives a live time of
         * 5000, which is greater than 3000, so it has expired; exactly 3000 would not count as
         * expired.
         */
        private boolean cacheTimeout(File file) {
            long lastModifiedTime = file.lastModified();
            long current = System.currentTimeMillis();
            long live = current - lastModifiedTime;
            // Compared against a millisecond difference, so the request's cache time is taken as
            // milliseconds.
            long maxLiveTime = mRequest.getCacheTime();
            return live > maxLiveTime;
        }

        private boolean cacheExist(File file) {
            return file.exists() && file.canRead();
        }

        private T getRequest(HttpURLConnection connection, String urlStr,
                             OutputStream os, InputStream ins, File file) throws Exception {
            T resultT = null;
            // Timeouts are 10 s to connect and 15 s for each read; the whole body is buffered in
            // memory before parsing.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(15 * 1000);
            ins = connection.getInputStream();
            os = new ByteArrayOutputStream();
            in2out(ins, os);
            ins.close();
            // A stop can end in2out part-way, so the possibly partial body is neither parsed nor
            // cached.
            if (mRequest.isStoped())
                return resultT;
            byte[] buffers = ((ByteArrayOutputStream) os).toByteArray();
            resultT = processContent(buffers, mRequest.isEncypt());
            if (null == resultT)
                return resultT;
            // A page with no rows is returned unwritten, so any older cache file stays as it was;
            // run() reports it as EMPTY.
            if (resultT instanceof ResponseResult) {
                ResponseResult<?> resultPage = (ResponseResult<?>) resultT;
                List<?> rows = resultPage.getRows();
                if (null == rows || rows.size() == 0) {
                    return resultT;
                }
            }
            // The cache keeps the raw, still-encoded bytes, so loadCache must decode them with the
            // same isEncypt flag; a false result turns into null, which run treats as no update.
            boolean cacheSuccess = saveCache(buffers, file);
            if (!cacheSuccess)
                resultT = null;
            return resultT;
        }

        private T postRequest(HttpURLConnection connection, String urlStr,
                              OutputStream os, InputStream ins, File file) throws Exception {
            T resultT = null;
            byte[] content = mRequest.getPostContent();
            // Output must be enabled before getOutputStream; the body is written and closed before
            // getInputStream reads the response.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream out = connection.getOutputStream();
            out.write(content);
            out.flush();
            out.close();
            ins = connection.getInputStream();
            String encoding = connection.getHeaderField("Content-Encoding");
            // Only a gzip Content-Encoding is unzipped; identity and the like are read as they are.
            if (encoding != null && encoding.trim().equalsIgnoreCase("gzip")) {
                ins = new GZIPInputStream(ins);
            }
            os = new ByteArrayOutputStream();
            in2out(ins, os);
            ins.close();
            if (mRequest.isStoped())
                return resultT;
            byte[] buffers = ((ByteArrayOutputStream) os).toByteArray();
            resultT = processContent(buffers, mRequest.isEncypt());
            if (null == resultT)
                return resultT;
            if (resultT instanceof ResponseResult) {
                ResponseResult<?> resultPage = (ResponseResult<?>) resultT;
                List<?> rows = resultPage.getRows();
                if (null == rows || rows.size() == 0) {
                    return resultT;
                }
            }
            boolean cacheSuccess = saveCache(buffers, file);
            if (!cacheSuccess)
                resultT = null;
            return resultT;
        }

        /**
         * Returns false for a null file and for content whose MD5 matches the existing file; a
         * first write or changed content reaches the end and returns true.
         */
        private boolean saveCache(byte[] datas, File file) {
            boolean success = false;
            if (null == file)
                return success;
            FileOutputStream fos = null;
            InputStream ins = null;
            try {
                File parentFile = file.getParentFile();
                if (!parentFile.exists())
                    parentFile.mkdirs();
                // determine before save the file if the cache most newest.
                if (file.exists()) {
                    // Both the new bytes and the stored bytes are decoded as UTF-8 and hashed with
                    // MD5, so the comparison is by digest rather than byte by byte.
                    String newDatas = SecurityUtils.getMd5(new String(datas, "UTF-8"), "UTF-8");
                    ins = new FileInputStream(file);
                    ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
                    in2out(ins, inputStream);
                    byte[] buffers = inputStream.toByteArray();
                    String oldDatas = SecurityUtils.getMd5(new String(buffers, "UTF-8"), "UTF-8");
                    if (!TextUtils.isEmpty(oldDatas) && !TextUtils.isEmpty(newDatas)
                            && newDatas.equals(oldDatas)) {
                        // same content as the cache: rewrite it but report no update
                        fos = new FileOutputStream(file);
                        fos.write(datas);
                        // The finally block closes both streams before this false result is
                        // returned.
                        return success;
                    }
                }
                fos = new FileOutputStream(file);
                fos.write(datas);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (ins != null)
                    try {  ins.close();  } catch (Exception e) { e.printStackTrace(); }
                if (fos != null)
                    try {  fos.close();  } catch (IOException e) { e.printStackTrace(); }
            }
            success = true;
            return success;
        }

        /**
         * Any read or parse failure is caught and gives null rather than an exception, so a
         * damaged cache never reaches run's error reporting.
         */
        private T loadCache(File file, boolean epncypt) {
            FileInputStream fis = null;
            ByteArrayOutputStream outputStream = null;
            T result = null;
            try {
                byte[] buff;
                fis = new FileInputStream(file);
                outputStream = new ByteArrayOutputStream();
                in2out(fis, outputStream);
                buff = outputStream.toByteArray();

                result = processContent(buff, epncypt);

            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fis != null)
                    try { fis.close(); } catch (Exception e) { e.printStackTrace(); }
            }
            return result;
        }

        /**
         * A ResponseResult with null or zero rows and a null result both post EMPTY; any other
         * value posts LOADED carrying the result.
         */
        private void processResult(T resultT) {
            if (resultT != null) {
                if (resultT instanceof ResponseResult) {
                    ResponseResult<?> resultPage = (ResponseResult<?>) resultT;
                    List<?> rows = resultPage.getRows();
                    if (null == rows || rows.size() == 0) {
                        GdxPostRunnable(new MainThreadCommand<T>(ListenerState.EMPTY, mListener));
                        return;
                    }
                }
                MainThreadCommand<T> command = new MainThreadCommand<T>(
                        ListenerState.LOADED, mListener);
                command.setResult(resultT);
                GdxPostRunnable(command);
            } else {
                GdxPostRunnable(new MainThreadCommand<T>(ListenerState.EMPTY, mListener));
            }
        }

        /**
         * Copies in 1024-byte chunks and checks the stop flag before each read, so a stop ends the
         * copy early; neither stream is closed here.
         */
        private void in2out(InputStream ins, OutputStream os) throws Exception {
            byte[] buff = new byte[1024];
            int len = 0;
            while (!mRequest.isStoped()
                    && (len = ins.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
        }

        /**
         * Decodes the bytes as UTF-8, applies HttpUtils.decodeResponse when the reply is encoded,
         * then lets Gson build the listener's type.
         */
        private T processContent(byte[] buffers, boolean epncypt) throws Exception {
            T result;
            try {
                String content = new String(buffers, "UTF-8");
                if (epncypt) {
                    content = HttpUtils.decodeResponse(content);
                }
                Gson gson = new Gson();
                Type type = getType();
                result = gson.fromJson(content, type);
            } catch (Exception e) {
                // Every failure, including a bad UTF-8 name or a decode error, becomes
                // ParseDataException, which run maps to code -9998.
                throw new ParseDataException(e);
            }
            return result;
        }

        /**
         * Finds the target type from the listener's class: the first type argument of its first
         * generic interface, e.g. an anonymous DaoListener<Page> gives Page. If that cast or index
         * fails, the first type argument of the generic superclass is used instead.
         */
        private Type getType() {
            Type type = null;
            Class<?> clazz = mListener.getClass();
            try {
                Type[] superInterfaces = clazz.getGenericInterfaces();
                ParameterizedType mType = (ParameterizedType) superInterfaces[0];
                Type[] types = mType.getActualTypeArguments();
                type = types[0];
            } catch (Throwable e) {
                Type superClass = clazz.getGenericSuperclass();
                ParameterizedType mType = (ParameterizedType) superClass;
                Type[] types = mType.getActualTypeArguments();
                type = types[0];
            }
            Log.i(TAG, "getType = " + type);
            return type;
        }
    }

    /**
     * Each state maps to exactly one DaoListener callback in MainThreadCommand.run.
     */
    public enum ListenerState {
        PREPARE, LOADED, ERROR, EMPTY, PREPAREREFRESH, NONEUPDATE
    }

    /**
     * Holds one callback's state, listener and payload, built on the pool thread and run later on
     * the libGDX thread.
     */
    private class MainThreadCommand<T> implements Runnable {

        private ListenerState mState;

        private DaoListener<T> mListener;

        /**
         * Set only for ERROR commands, by reportError; mResult is set only for LOADED commands.
         */
        private int mErrorCode;

        private T mResult;

        public MainThreadCommand(ListenerState state, DaoListener<T> listener) {
            this.mState = state;
            this.mListener = listener;
        }

        public void setErrorCode(int errorCode) {
            this.mErrorCode = errorCode;
        }

        public void setResult(T result) {
            this.mResult = result;
        }

        @Override
        public void run() {
            switch (mState) {
                case PREPARE:
                    mListener.onPrepare();
                    break;
                case LOADED:
                    mListener.onLoaded(mResult);
                    break;
                case ERROR:
                    mListener.onError(mErrorCode);
                    break;
                case EMPTY:
                    mListener.onEmpty();
                    break;
                case PREPAREREFRESH:
                    mListener.onPrepareRefresh();
                    break;
                case NONEUPDATE:
                    mListener.onNoneUpdate();
                    break;
            }
        }
    }
}

/*
 * Loads images for the UI, returning a Drawable at once when it is already cached and otherwise
 * downloading it on a pool of 10 threads and handing it back through ImageCallback. Cached images
 * live in imageCache as soft references, which the garbage collector may clear under memory
 * pressure, or as JPEG files under ALBUM_PATH written by saveFile. Each download posts its
 * callback through a Handler created when the loader is constructed, so the loader must be built
 * on a thread with a Looper, and that thread receives the callbacks. A failed download only prints
 * its stack trace, so the callback never fires.
 */
package com.telvilio.nbreport2.UIBase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 異步加載 網絡圖片
 *
 */
public class LoadImgFromUrl {

    /**
     * Ends with a slash, so saveFile and loadDrawableLog append file names directly.
     */
    public static final String ALBUM_PATH
            = Environment
            .getExternalStorageDirectory() + "/nbpassport_img/";
    // 内存缓存: written by the download threads, read on the UI thread
    public Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

    /**
     * At most 10 downloads run at once; further ones wait in the pool's queue.
     */
    private ExecutorService executorService =  Executors.newFixedThreadPool(10);

    private final Handler handler = new Handler();

    public interface ImageCallback {
        // 注意 此方法是用來設置目標對象的圖像資源
        public void imageLoaded(Drawable c);
    }

    /**
     * The cacheMode selects the cache: 0 uses the in-memory soft cache, 1 uses the JPEG file
     * cache, and any other value always downloads without caching. A null return means the image
     * will arrive later through the callback on the main thread.
     */
    public  Drawable loadDrawable(final String imageUrl,
                                       final ImageCallback callback, final int cacheMode) {
        //如果沒有 則傳回null
        if (
                imageUrl.equals("")||
                imageUrl.equals("null")
        ) {
            // Empty text or the literal "null" returns without starting a download, so the
            // callback is never called for it; a null imageUrl throws on equals.
            return null;
        }

        // 如果緩存過就從緩存中取出數據
        if ( imageCache.containsKey(imageUrl) && cacheMode == 0) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            // The referent may have been cleared since it was cached; a cleared entry falls
            // through to a fresh download.
            if (softReference.get() != null) {

                return softReference.get();
            }
        }
        //判斷本地端是否有圖片
        if( cacheMode == 1){
            // The file name hashes the URL together with UserMstr.VersionApk, so when that value
            // changes, older cached files are no longer found.
            String imgpath =  ALBUM_PATH+"/" + ComFun.Md5(imageUrl+ UserMstr.VersionApk,true)+".jpg";//圖片存於本地端的位置
            File file = new File(imgpath);
            if(file.exists()){//若本地端存在這張圖片 直接取得
                // Read on the calling thread, so a file hit returns straight away without using
                // the callback.
                Bitmap bm = BitmapFactory.decodeFile(imgpath);
                return convertBitmap2Drawable(bm);
            }
        }
        // 建立一个新的线程下载图片
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Drawable drawable = Drawable
                            .createFromStream(in, "image.png");
                    in.close();

                    // cacheMode values other than 0 and 1 neither save nor cache the download.
                    if(cacheMode == 1){
                        // The cast assumes the stream decoded to a bitmap image; any other
                        // drawable type throws and, like any failure here, skips the callback.
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        // The file is written before the callback is posted, and a save failure
                        // also skips the callback even though the image was downloaded.
                        saveFile(bitmap, ComFun.Md5(imageUrl+ UserMstr.VersionApk, true)+".jpg");
                    } else if(cacheMode == 0){
                        //將圖片存入暫存
                        imageCache.put(imageUrl, new SoftReference<Drawable>(
                                drawable));
                    }
                    // 更新UI
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(drawable);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        return null;
    }
    //圖片轉換成drawble
    public Drawable convertBitmap2Drawable(Bitmap bitmap) {
        //將Bitmap轉換成drawable
        return new BitmapDrawable(bitmap);
    }

    /**
     * Like loadDrawable with cacheMode 1, but there is no memory-cache check and the download is
     * decoded at 1/6 scale to save memory.
     */
    public  Drawable loadDrawable2(final String imageUrl,
                                       final ImageCallback callback, final int cacheMode) {


        // The file cache is checked whatever cacheMode is; only the saving after a download
        // follows cacheMode.
        String imgpath =  ALBUM_PATH+"/" + ComFun.Md5(imageUrl+ UserMstr.VersionApk,true)+".jpg";//圖片存於本地端的位置
        File file = new File(imgpath);
        if(file.exists()){//若本地端存在這張圖片 直接取得
            Bitmap bm = BitmapFactory.decodeFile(imgpath);
            return convertBitmap2Drawable(bm);
        }
        // 建立一个新的线程下载图片
        executorService.submit(new Runnable() {
            public void run() {
                try {


                    URL url =new URL(imageUrl);
                    InputStream is;
                    is = url.openStream();
                    BitmapFactory.Options options =new BitmapFactory.Options();
                    options.inJustDecodeBounds=false;
                    //压缩比例
                    options.inSampleSize=6;
                    // Decoding straight from the network stream at the reduced size means the
                    // full-size bitmap is never held in memory.
                    Bitmap bm = BitmapFactory.decodeStream(is,null,options);
                    is.close();
                    final Drawable drawable = new BitmapDrawable(bm);

                    // Mode 0 fills imageCache, but this method never reads it back; only
                    // loadDrawable does, under the same URL key.
                    if(cacheMode == 1){
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        saveFile(bitmap, ComFun.Md5(imageUrl+ UserMstr.VersionApk,true)+".jpg");
                    } else if(cacheMode == 0){
                        //將圖片存入暫存
                        imageCache.put(imageUrl, new SoftReference<Drawable>(
                                drawable));
                    }
                    // 更新UI
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(drawable);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        return null;
    }



    /**
     * Caches under the given name only, not the URL or UserMstr.VersionApk, so once a file for
     * that name exists it is returned whatever Default points at. The download is always written
     * to a file, since there is no cacheMode here.
     */
    public Drawable loadDrawableLog(final String Default,
                                            final ImageCallback callback,final String name) {

        //判斷本地端是否有圖片
        String imgpath =  ALBUM_PATH+ ComFun.Md5(name,true)+".jpg";//圖片存於本地端的位置
        File file = new File(imgpath);
        if(file.exists()) {//若本地端存在這張圖片 直接取得
            Bitmap bm = BitmapFactory.decodeFile(imgpath);
            SoftReference<Drawable> softReference = new SoftReference<Drawable>(convertBitmap2Drawable(bm));
            if (softReference.get() != null) {
                return softReference.get();
            }
        }
        // 建立一个新的线程下载图片
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(Default).openStream();
                    final Drawable drawable = Drawable
                            .createFromStream(in, name+".jpg");
                    in.close();
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    saveFile(bitmap,ComFun.Md5(name,true)+".jpg");
                    // 更新UI
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(drawable);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        return null;
    }

    /**
     * Creates the directory if it is missing (mkdir makes only the last level), then writes the
     * bitmap as a JPEG at quality 80 under ALBUM_PATH. An exception from writing still propagates
     * after the cleanup below.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if(!dirFile.exists()){
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // saved becomes true only after compress and flush both return, which lets the finally
        // block detect a failed write.
        boolean saved = false;
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            saved = true;
        } finally {
            bos.close();
            // a partial file would be read back as the cached image
            if (!saved) {
                myCaptureFile.delete();
            }
        }
    }
}

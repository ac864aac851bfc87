/*
 * Manages a directory of image files under a static path. Images are saved from a bitmap, a stream
 * or a byte array, and a save never overwrites an existing file; results are returned as the int
 * codes below. Loading deletes files that fail to decode and touches the modified time of files
 * that load, and that time orders eviction. Only the byte-array save checks space and file count;
 * when a check fails it evicts the oldest fifth of the files through removeLocal.
 */
package com.netease.game.common.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class LocalImageManager
{
    public static final int SUCCESS = 0;
    public static final int ERR_SD_INVALID = -1;
    public static final int ERR_NO_SPACE = -2;
    public static final int ERR_FILE_EXISTS = -3;
    public static final int ERR_CREATE_FILE = -4; 
    public static final int ERR_IO = -5;
    
    /**
     * With 101 files, removeLocal deletes (int)(101 * 0.2 + 0.5) = 20 of them.
     */
    private static final float DEL_ITEM_FACTOR = 0.2f; // 删除旧文件的比例
    /**
     * The byte-array save accepts up to 100 entries in the directory; at 101 or more it evicts
     * instead of writing.
     */
    private static final int MAX_CACHE = 100; // 如果超过100个文件

    /**
     * File names are appended to this string directly, so any path given to setPath must end with
     * a separator.
     */
    @SuppressLint("SdCardPath")
    private static String path = "/mnt/sdcard/";

    public static void setPath(String path)
    {
        LocalImageManager.path = path;
        File f = new File(path);
        if (!f.exists())
            f.mkdirs();
    }

    public static String getPath()
    {
        return path;
    }

    /**
     * Deletes each entry directly under path; a subdirectory that still holds files stays, because
     * File.delete fails on a non-empty directory.
     */
    public static void clean()
    {
        File cache = new File(path);
        if (cache.exists() && cache.isDirectory())
        {
            File[] files = cache.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Never overwrites: an existing file yields ERR_FILE_EXISTS, and a null bitmap or a failed
     * compress yields ERR_IO; a failed compress leaves no partial file.
     * PNG is lossless, so quality 100 has no effect.
     */
    public static int saveBmp(Bitmap b, String filename)
    {
        int retValue = ERR_IO;
        if (b != null)
        {
            try
            {
                File full = new File(path + filename);
                if( full.exists()){
                    retValue = ERR_FILE_EXISTS;
                } else {
                    // createNewFile returns false when the file appeared after the exists check or
                    // cannot be made, giving ERR_CREATE_FILE.
                    if( full.createNewFile()){
                        FileOutputStream outStream = new FileOutputStream(full);
                        boolean written = b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                        retValue = written ? SUCCESS : ERR_IO;
                        if (!written)
                            full.delete();
                    }else
                        retValue = ERR_CREATE_FILE;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                retValue = ERR_IO;
            }
        }
        return retValue;
    }
    
    /**
     * 保存文件到本地
     * 
     * @param filename
     * @param in
     * @return
     */
    public static int saveImage(String filename, InputStream in)
    {
        // The caller's stream is closed in the finally clause on every path, including
        // ERR_FILE_EXISTS and ERR_CREATE_FILE.
        int retValue = SUCCESS;
        FileOutputStream out = null;
        try
        {
            File full = new File(path + filename);
            if( full.exists()){
                retValue = ERR_FILE_EXISTS;
            } else {
                if( full.createNewFile()){
                    out = new FileOutputStream(full);
                    byte[] buf = new byte[512];
                    try
                    {
                        // Copies to the end of the stream. A read or write error yields ERR_IO,
                        // and the partial file is deleted after the file is closed.
                        int count;
                        while ((count = in.read(buf)) != -1)
                        {
                            out.write(buf, 0, count);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        retValue = ERR_IO;
                    }
                    out.flush();
                    out.close();
                    if (retValue == ERR_IO)
                        full.delete();
                }else
                    retValue = ERR_CREATE_FILE;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("finish write:" + filename);
            retValue = ERR_IO;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return retValue;
    }

    /**
     * 获取SDcard剩余空间
     * SDK < 9 不能查询， 返回MAX_INT
     * @return
     */
    public static long getFreeSpace(){
        return  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) ? new File(path).getFreeSpace() : Integer.MAX_VALUE ;
    }
    
    /**
     * 保存文件到本地
     * 
     * @param filename
     * @param img
     */
    public static int saveImage(String filename, byte[] img)
    {
        int retValue = SUCCESS;
        FileOutputStream out = null;
        long freeSpace = getFreeSpace();
        File[] files = new File(path).listFiles();
        
        // Writes only when free space covers the bytes and the directory holds at most 100
        // entries; a null file list counts as empty.
        if( freeSpace >= img.length && (files == null || files.length <= MAX_CACHE)){
            try
            {
                File full = new File(path + filename);
                if( full.exists()){
                    retValue = ERR_FILE_EXISTS;
                } else {
                    if( full.createNewFile()){
                        out = new FileOutputStream(full);
                        try
                        {
                            out.write(img);
                        }
                        finally
                        {
                            out.close();
                        }
                    }else
                        retValue = ERR_CREATE_FILE;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                System.out.println("finish write:" + filename);
                retValue = ERR_IO;
                // Removes a partly written file so a later save is not refused with
                // ERR_FILE_EXISTS.
                delImage(filename);
            }
        }else {
            // Frees room for later calls, but this call still returns ERR_NO_SPACE without writing
            // the image.
            removeLocal();
            retValue = ERR_NO_SPACE;
        }
        return retValue;
    }

    public static Bitmap loadImage(String imagename)
    {
        Bitmap b = null;
        try
        {
            b = BitmapFactory.decodeFile(path + imagename);
        }
        catch (Exception e)
        {
            delImage(imagename);
        }
        catch (OutOfMemoryError e)
        {
            System.gc();
            e.printStackTrace();
            return null;
        }
        // A file that fails to decode leaves b null and is deleted; one cut short by
        // OutOfMemoryError is kept.
        if (b == null)
        {
            delImage(imagename);
        }

        if (b != null)
        {
            // Refreshing the modified time keeps recently loaded images from being evicted first
            // by removeLocal.
            updateFileTime(imagename);
        }
        return b;
    }

    /**
     * 加载图片，并转换成由targetDensity指定的逻辑分辨率
     * 用于适配高清图的情况
     * @param imagename
     * @param density
     * @param targetDensity
     * @return
     */
    public static Bitmap loadImageWithTargetDensity(String imagename, int density, int targetDensity){
        // BitmapFactory scales by targetDensity / density, so a 200-pixel-wide file with density
        // 320 and target 160 loads 100 pixels wide. Unlike loadImage, a null result here does not
        // delete the file.
        Bitmap b = null;
       
        try{
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inDensity = density;
            op.inTargetDensity = targetDensity;
            b = BitmapFactory.decodeFile(path + imagename, op);
        }catch( OutOfMemoryError e){
            System.gc();
            e.printStackTrace();
        }catch( Exception e){
            delImage(imagename);
        }
        if (b != null)
        {
            updateFileTime(imagename);
        }
        return b;
    }
    
    /**
     * 获取图片 size
     * 
     * @param imagename
     * @return
     */
    public static long getFileSize(String imagename)
    {
        // Returns -1 for a missing file, so a caller can tell it apart from an empty file of
        // length 0.
        File file = new File(path + imagename);
        if (file.exists())
            return file.length();
        else
            return -1L;
    }

    /**
     * 删除文件
     * 
     * @param imagename
     *            文件名称
     */
    public static boolean delImage(String imagename)
    {
        // Returns false both when the file is absent and when deletion fails.
        boolean r = false;
        try
        {
            File file = new File(path + imagename);
            if (file.exists())
                r = file.delete();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 更新文件修改时间
     * 
     * @param filename
     */
    public static void updateFileTime(String filename)
    {
        File file = new File(path + filename);
        long newModifiedTime = System.currentTimeMillis();
        // This time is the only key removeLocal sorts on, so it decides which files are evicted.
        file.setLastModified(newModifiedTime);
    }

    /**
     * 按修改时间删除最旧的一部分本地图片
     */
    private static void removeLocal()
    {
        // Evicts by modified time alone, without regard to size.
        File[] files = new File(path).listFiles();

        if (files == null)
            return;

        Arrays.sort(files, new FileLastModifSort());

        // Rounds to the nearest whole file: 5 files give (int)(1.5) = 1 deletion, while 2 files
        // give (int)(0.9) = 0, so nothing is removed.
        int delNum = (int) (files.length * DEL_ITEM_FACTOR + 0.5f);
        for (int i = 0; i < delNum; i++)
        {
            files[i].delete();
        }
    }

    // 排序策略，按最后修改时间从旧到新
    private static class FileLastModifSort implements Comparator<File>
    {
        @Override
        public int compare(File file1, File file2)
        {
            // Sorts oldest first by comparing rather than subtracting, which keeps the long
            // difference from being cut to an int.
            return (file1.lastModified() > file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1));
        }

    }

}

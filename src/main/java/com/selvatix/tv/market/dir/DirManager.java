/*
 * Keeps one shared table of the app's storage folders, built by reflection from the
 * DirTag-annotated static fields of Dir. init must run before getPath: it fills the table, creates
 * each folder on disk and stores its absolute path, and getPath returns null until then or for an
 * unknown key. The tag type of each entry picks its root, either the app's internal files
 * directory or a folder on external storage.
 */
package com.selvatix.tv.market.dir;

import android.content.Context;
import android.text.TextUtils;

import com.selvatix.core.utils.MobileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;

public class DirManager {

    private String mExternalPath;

    private String mInternalPath;

    /**
     * Keyed by the string value of each tagged field; a later field with the same value replaces
     * the earlier entry.
     */
    private HashMap<String, Dir> mDirs;

    private Context mContext;

    private static DirManager INSTANCE = new DirManager();

    private DirManager() {
    }

    public static DirManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据目录名称字符串获取目录绝对路径
     * 
     * @param key
     * @return
     */
    public String getPath(String key) {
        if (mDirs != null) {
            Dir dir = mDirs.get(key);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 根据Dir中带DirTag注解的字段建立目录表，并创建各目录
     * 
     * @param context
     */
    public void init( Context context) {
        mContext = context;
        mExternalPath = MobileUtils.getExternalMemoryPath(context) + "/selvatix/";
        mInternalPath = mContext.getFilesDir().getAbsolutePath();
        
        mDirs = new HashMap<String, Dir>();
        Field[] fields = Dir.class.getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(DirTag.class)) {
                        DirTag annotation = field.getAnnotation(DirTag.class);
                        String path = annotation.path();
                        // Reading with a null receiver only works for static fields; any other
                        // tagged field throws, the exception is caught below, and that field is
                        // left out of the table.
                        String key = (String) field.get(null);
                        int type = annotation.type();
                        // With no path in the tag, the key itself is the relative folder, e.g. key
                        // "rom" with type 0 ends up at <filesDir>/rom.
                        if (TextUtils.isEmpty(path)) {
                            path = key;
                        }
                        Dir dir = new Dir();
                        dir.setName(key);
                        dir.setPath(path);
                        dir.setType(type);
                        mDirs.put(key, dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Collection<Dir> collections = mDirs.values();
        for (Dir dir : collections) {
            String base;
            // 类型0为内部存储，其余为外部存储
            if (dir.getType() == 0) {
                base = mInternalPath;
            } else {
                base = mExternalPath;
            }
            File file = new File(base + "/" + dir.getPath() + "/");
            file.mkdirs();
            dir.setAbsolutePath(file.getAbsolutePath());
        }

    }

}

/*
 * Prepares offline speech model files on local storage. The constructor and setOfflineVoiceType
 * pick the acoustic model from the voice type and make sure the target directory exists. They then
 * copy the text model and that acoustic model out of assets and keep both absolute paths for the
 * getters. A copy is skipped when the file already matches the asset's reported size.
 */
package com.ixvavan.readbook.publics.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 离线合成的模型文件：从 assets/baiduTTS 复制到应用私有目录（已有且大小相同则不再复制），
 * 给出文本模型和所选发音人（M 男声，F 女声）的声学模型的路径。
 */
public class OfflineResource {
    public static final String VOICE_MALE = "M";
    public static final String VOICE_FEMALE = "F";

    private static final String ASSET_DIR = "baiduTTS";
    private static final String TEXT_MODEL = "bd_etts_text.dat";
    private static final String MODEL_MALE = "bd_etts_speech_male.dat";
    private static final String MODEL_FEMALE = "bd_etts_speech_female.dat";

    private AssetManager assets;
    private File destDir;
    private String textFilename;
    private String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        // The application context is used, so no Activity is held by this object.
        context = context.getApplicationContext();
        this.assets = context.getAssets();
        this.destDir = new File(context.getFilesDir(), ASSET_DIR);
        setOfflineVoiceType(voiceType);
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }

    /**
     * Any value other than M or F throws IllegalArgumentException before any copy, which leaves
     * the earlier paths unchanged.
     */
    public void setOfflineVoiceType(String voiceType) throws IOException {
        String model;
        if (VOICE_MALE.equals(voiceType)) {
            model = MODEL_MALE;
        } else if (VOICE_FEMALE.equals(voiceType)) {
            model = MODEL_FEMALE;
        } else {
            throw new IllegalArgumentException("voiceType 只支持 M、F：" + voiceType);
        }
        // If mkdirs fails and the directory still does not exist, the method aborts with
        // IOException.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("无法创建目录 " + destDir);
        }
        // Each path is stored only after its own copy succeeds. If the second copy throws,
        // textFilename is already new while modelFilename keeps its old value.
        textFilename = copyAssetsFile(TEXT_MODEL);
        modelFilename = copyAssetsFile(model);
    }

    private String copyAssetsFile(String name) throws IOException {
        File dest = new File(destDir, name);
        InputStream in = assets.open(ASSET_DIR + "/" + name);
        try {
            // available() is taken as the asset's size. The copy is skipped only for an existing,
            // non-empty file of exactly that length, so an asset and a file that are both 1024
            // bytes return at once.
            int size = in.available();
            if (dest.isFile() && dest.length() == size && size > 0) {
                return dest.getAbsolutePath();
            }
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns 0 or -1. An existing file is
                // overwritten from its start.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Both streams are closed in finally blocks, out before in, even when a read or
                // write fails.
                out.close();
            }
        } finally {
            in.close();
        }
        return dest.getAbsolutePath();
    }
}

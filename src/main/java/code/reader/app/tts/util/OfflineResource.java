/*
 * Copies the offline text model and the voice model for one voice type from assets into a tts
 * folder under the app's private files directory. It keeps the two absolute paths for the engine
 * to use. The copying happens in the constructor, so creating an instance does disk work, and the
 * files are written again each time.
 */
package code.reader.app.tts.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 离线合成所需的文本模型和声学模型：从 assets/tts/ 复制到应用私有目录，返回其绝对路径。
 * 文件名：tts_text.dat 和 tts_speech_{发音人类型}.dat（如 tts_speech_M.dat）。缺少时抛出 IOException。
 */
public class OfflineResource {

    private static final String ASSET_DIR = "tts";

    private String textFilename;
    private String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        // The application context avoids holding on to an Activity that was passed in.
        Context appContext = context.getApplicationContext();
        File dir = new File(appContext.getFilesDir(), ASSET_DIR);
        // mkdirs is tried only when the folder is missing. It fails only if the folder cannot be
        // created and still does not exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录 " + dir);
        }
        AssetManager assets = appContext.getAssets();
        textFilename = copyAsset(assets, dir, "tts_text.dat");
        // For example, voiceType "F" gives the asset tts/tts_speech_F.dat and the file
        // filesDir/tts/tts_speech_F.dat.
        modelFilename = copyAsset(assets, dir, "tts_speech_" + voiceType + ".dat");
    }

    /**
     * FileOutputStream truncates any earlier copy, so the file is rewritten in full. The nested
     * finally blocks close the output stream first, then the input, even if reading or writing
     * throws.
     */
    private static String copyAsset(AssetManager assets, File dir, String name) throws IOException {
        File out = new File(dir, name);
        InputStream in = assets.open(ASSET_DIR + "/" + name);
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in chunks of up to 8192 bytes, so a large model file is never held in
                // memory all at once.
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        return out.getAbsolutePath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}

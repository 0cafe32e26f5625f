// Stand-in for the outside saves-restore code: copies each file of the app's assets/saves into
// its files folder, once, keeping files that are there already.
package com.savegame;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class SavesRestoringPortable {
    public static void DoSmth(Context context) {
        AssetManager assets = context.getAssets();
        try {
            for (String name : assets.list("saves")) {
                File save = new File(context.getFilesDir(), name);
                if (!save.exists()) {
                    try (InputStream in = assets.open("saves/" + name)) {
                        Files.copy(in, save.toPath());
                    }
                }
            }
        } catch (IOException e) {
            Log.w("SavesRestoring", "Cannot restore saves", e);
        }
    }
}

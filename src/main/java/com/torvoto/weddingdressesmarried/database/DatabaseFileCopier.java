/*
 * Streams the bundled database into the app's database file in 8 KB chunks, then closes both
 * streams even if a read or write fails.
 */
package com.torvoto.weddingdressesmarried.database;

import com.torvoto.weddingdressesmarried.MainApplication;
import com.torvoto.weddingdressesmarried.activities.HomeActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled database (HomeActivity.databaseStream) over the file DatabaseHelper made.
 */
public class DatabaseFileCopier {

    public static void copy() throws IOException {
        InputStream in = HomeActivity.databaseStream;
        // Opening the output file empties it before copying. MainApplication.onCreate must have
        // run so that getInstance is set.
        OutputStream out = new FileOutputStream(MainApplication.getInstance().getDatabasePath(DatabaseHelper.DATABASE_NAME));
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

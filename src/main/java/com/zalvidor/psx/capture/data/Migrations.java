/*
 * Builds Room migrations whose steps live in raw SQL resource files rather than in Java code.
 * getAllMigrations makes one Migration per listed MigrationSpec, and getMigration wraps each spec
 * in an anonymous Migration built from the spec's from and to values. When Room calls migrate, the
 * spec's resource is read in full and split into statements. Those statements then run one by one
 * on the database Room passes in.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class Migrations {

    /**
     * The returned array holds four migrations, in the listed order; no resource is opened here,
     * only later inside migrate.
     */
    static Migration[] getAllMigrations(Context context){
        return new Migration[] {
                getMigration(context, MigrationSpec.MIGRATION_12_13),
                getMigration(context, MigrationSpec.MIGRATION_13_14),
                getMigration(context, MigrationSpec.MIGRATION_14_15),
                getMigration(context, MigrationSpec.MIGRATION_15_16)
        };
    }

    /**
     * Create a migration that can be used for {@link androidx.room.RoomDatabase.Builder#addMigrations(Migration...)}
     *
     * @param context application context
     * @param spec migration specification
     * @return concrete {@link Migration}
     */
    static Migration getMigration(Context context, MigrationSpec spec) {
        // The anonymous class captures context and spec, so the Context must still be usable
        // whenever Room decides to run this migration.
        return new Migration(spec.from, spec.to) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                executeMigrationFile(context, database, spec.migrationQueryFile);
            }
        };
    }

    private static void executeMigrationFile(Context context, SupportSQLiteDatabase db, @RawRes int fileResource) {
        // Statements execute in file order; if execSQL throws, the statements after it in the same
        // file do not run.
        for (String query: readMigrationQuery(context, fileResource)) {
            db.execSQL(query);
        }
    }

    private static List<String> readMigrationQuery(final Context context, @RawRes int fileResource) {
        try (InputStream is = context.getResources().openRawResource(fileResource)) {
            final String contents;
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                // Copies the stream in 1024-byte chunks until read returns -1, so the file size is
                // not limited by the buffer.
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }

                // Converts the bytes with the platform default charset.
                contents = outputStream.toString();
            }

            List<String> queries = new ArrayList<>();
            // Every ';' counts as a statement end, so a file must use ';' only as a separator; for
            // example "A; ;\n B;" trims to ["A", "B"], and blank pieces are dropped.
            for (String str: contents.split(";")) {
                str = str.trim();
                if (!str.isEmpty()) {
                    queries.add(str);
                }
            }

            return queries;
        } catch (IOException e) {
            // A read failure becomes unchecked, so it escapes migrate and the database open fails.
            throw new IllegalStateException("FAILED to read database migration.", e);
        }
    }
}

/*
 * Lists the database schema migrations, each pairing a from and a to version with the raw resource
 * that holds its migration queries, stepping one version at a time.
 */
package com.zalvidor.psx.capture.data;

import com.zalvidor.psx.capture.R;

enum MigrationSpec {
    MIGRATION_12_13(12, 13, R.raw.migration_12_13),
    MIGRATION_13_14(13, 14, R.raw.migration_13_14),
    MIGRATION_14_15(14, 15, R.raw.migration_14_15),
    MIGRATION_15_16(15, 16, R.raw.migration_15_16);

    final int from;
    final int to;
    final int migrationQueryFile;

    MigrationSpec(int from, int to, int migrationQueryFile) {
        this.from = from;
        this.to = to;
        this.migrationQueryFile = migrationQueryFile;
    }
}

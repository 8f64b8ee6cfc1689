/*
 * Room database holding the ScanData table. It exposes its DAO and one shared instance, stored as
 * "scan_database".
 */
package com.torladex.ksaeinvoice.roomdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torladex.ksaeinvoice.ScanData

@Database(entities = [ScanData::class], version = 1)
abstract class ScanDatabase:RoomDatabase() {
    abstract fun scanDao():ScanDataDao

    companion object {
        private var INSTANCE: ScanDatabase? = null
        fun getDatabase(context: Context): ScanDatabase {

            if (INSTANCE == null) {
                synchronized(this) {
                    // The database is built only on the first call. Later calls return that same
                    // instance and ignore the context they pass in.
                    INSTANCE = Room.databaseBuilder(
                        context, ScanDatabase::class.java, "scan_database"
                    ).build()
                }
            }
            return INSTANCE!!
        }
    }
}

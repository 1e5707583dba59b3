package com.company.makmak.util

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File
import java.util.Locale

/**
 * Size and clearing of Glide's image disk cache.
 */
class GlideCacheUtil {

    fun getInstance(): GlideCacheUtil? {
        return instance
    }

    /**
     * Empties the disk cache; it is done by the time this returns.
     */
    fun clearImageDiskCache(context: Context) {
        val glide = Glide.get(context)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Glide refuses to clear its disk cache on the main thread.
            val thread = Thread { glide.clearDiskCache() }
            thread.start()
            thread.join()
        } else {
            glide.clearDiskCache()
        }
    }

    /**
     * The disk cache's size as text, e.g. "0.00B", "12.50KB", "3.20MB".
     */
    fun getCacheSize(context: Context): String {
        val dir = Glide.getPhotoCacheDir(context)
        return formatSize(if (dir == null) 0L else folderSize(dir))
    }

    private fun folderSize(file: File): Long {
        if (!file.isDirectory) return file.length()
        var size = 0L
        file.listFiles()?.forEach { size += folderSize(it) }
        return size
    }

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            kb < 1 -> String.format(Locale.US, "%.2fB", size.toDouble())
            mb < 1 -> String.format(Locale.US, "%.2fKB", kb)
            gb < 1 -> String.format(Locale.US, "%.2fMB", mb)
            else -> String.format(Locale.US, "%.2fGB", gb)
        }
    }

    companion object {
        private val instance = GlideCacheUtil()
    }
}

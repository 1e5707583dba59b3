/*
 * Turns a file or content Uri into a File by reading the image's path from MediaStore. For a file
 * Uri it decodes the path and searches the external images table for rows whose DATA equals it;
 * for a content Uri it reads DATA from the Uri's first row. Any other scheme, or no path found,
 * gives null.
 */
package com.company.makmak.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileUtil {
    fun getFileByUri( uri:Uri,context:Context): File? {
        var path: String? = null
        if( "file" == uri.scheme ) {
            path = uri.encodedPath
            if( path != null ) {
                path = Uri.decode(path)
                val cr = context.contentResolver
                val buff = StringBuffer()
                // Builds the selection "(DATA=?)", bound below to the decoded path.
                buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA).append("=")
                    .append("?")
                    .append(")")
                val cur = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA
                    ),
                    buff.toString(),
                    arrayOf(path),
                    null
                )
                // Stays 0 when no row matches, and the path then stays the decoded input path.
                var index = 0
                cur!!.moveToFirst()
                // Each matching row overwrites id and path, so the last row wins.
                while (!cur.isAfterLast) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                    cur.moveToNext()
                }
                cur.close()
                // A nonzero id is turned into a content Uri only for printing; the File still
                // comes from the path.
                if( index != 0 ) {
                    val u = Uri.parse("content://media/external/images/media/$index")
                    println("temp uri is :$u")
                }
            }
            // Even with no MediaStore match, the decoded file path still yields a File.
            if( path != null ) {
                return File(path)
            }
        } else if( "content" == uri.scheme ) {
            // Takes the DATA column of the first row; no row or no path gives null.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = context.contentResolver.query(uri,proj,null,null,null);
            var path: String?=null
            if(cursor!!.moveToFirst()){
               path =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }

            cursor.close();

            if( path != null ) {
                return File(path)
            }
        }
        return null;
    }
}

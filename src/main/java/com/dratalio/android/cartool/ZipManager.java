/*
 * Packs a list of files into one zip archive, with one entry per file named by its last path
 * segment. Each file is streamed through one shared buffer. Every input stream and the archive are
 * closed even when copying fails.
 */
package com.dratalio.android.cartool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {
	/**
	 * 6 KiB is both the read chunk size and the buffer size of each BufferedInputStream.
	 */
	private static int BUFFER_SIZE = 6*1024;

	public static void zip(String[] files, String zipFile) throws IOException {	         
        ZipOutputStream 
                out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
       
        try{
           // One buffer is reused for all files, since each copy loop writes only the count bytes
           // just read.
           byte[] data = new byte[BUFFER_SIZE];           
           
           for (int i = 0; i < files.length; i++) {                    
                FileInputStream fi = new FileInputStream(files[i]);
                BufferedInputStream 
                        origin = new BufferedInputStream(fi, BUFFER_SIZE);
                
                try{
	                // entry name is the bare file name, without the directory path
	                String entryName = files[i].substring( files[i].lastIndexOf("/") + 1 );
	                // Two input paths with the same file name in different directories give a
	                // duplicate entry name, which ZipOutputStream rejects with a ZipException.
	                out.putNextEntry( new ZipEntry( entryName ) );
	                
	                int count;
	                           
	                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
	                    out.write(data, 0, count);
	                }
                }finally{
	                // Closing each input here, before moving to the next file, keeps only one
	                // source open at a time.
	                origin.close();
                }
           }     
        }finally{
        	// Closing the zip stream writes the archive's central directory, so a file left
        	// unclosed would not be a valid zip.
        	out.close();
        }
    }
}

/*
 * File helpers: splitting a path into title and extension at its last dot, and locating or
 * creating app directories on internal and external storage. They also create directories and
 * empty files, read and write whole text files, and copy one file to another through FileChannels.
 * Each method stands alone and keeps no state between calls. Failures come back as null or false
 * rather than exceptions.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;

public class Lanvivel2File {
	private String TAG = "Deowave2File";
	
	public Lanvivel2File() {
		
	}

	public String getFileTitle(String filePathName) {
		String fileTitle = "";
		// The whole string is searched, and position > 0 leaves a name that starts with a dot
		// whole. Example: "archive.tar.gz" gives title "archive.tar"; ".nomedia" gives ".nomedia".
		int position = filePathName.lastIndexOf(".");
		if( position > 0 ) {
			fileTitle = filePathName.substring(0, position);
		} else {
			fileTitle = filePathName;
		}
		return fileTitle;
	}
	
	public String getFileExt(String filePathName) {
		String fileExt = "";
		// Same split as getFileTitle: "archive.tar.gz" gives "gz", and a name with no dot, or only
		// a leading one, gives "".
		int position = filePathName.lastIndexOf(".");
		if( position > 0 ) {
			fileExt = filePathName.substring(position+1);
		}
		return fileExt;
	}
	
	// 내부 디렉토리 
	public File getIntDir(Context context) {
		return context.getFilesDir();
	}
	
	// 외부 디렉토리 (old version)
	public File getOldExtDir(Context context) {
		File externalStorage, intDir;
		externalStorage = Environment.getExternalStorageDirectory();
		// third part of the package name
		String filePath = "SampleVendor/" + context.getPackageName().split("\\.")[2];
		
		// For package com.lanvivel.missedcallalert this is SampleVendor/missedcallalert under
		// external storage.
		intDir = new File(externalStorage, filePath);

		if( intDir.exists() ) {
			return intDir;
		} else { // make directory
			intDir.mkdirs();
			return intDir;
		}
	}
	
	// 외부 디렉토리 (new version: xxx/Android/Data)
	public File getExtDir(Context context, String type) {
		File extDir; // e.g. extDir=/sdcard/Android/data/<package>/files
		// Per-app directory on external storage; a null type gives its root, and the method
		// returns a "Display" subfolder below it.
		extDir = context.getExternalFilesDir(type);
		
		File intDir = new File(extDir, "Display");

		if( intDir.exists() ) {
			return intDir;
		} else { // make directory
			intDir.mkdirs();
			return intDir;
		}
	}
	

	public File createDir(File where, String direName) {
		File dir = where;
		// A null name makes where itself the directory to check or create.
		if( direName != null ) {
			dir = new File(dir, direName);
		}
		if( dir.exists() ) {
			return dir;
		} else { // making dir
			if( dir.mkdirs() ) {
				return dir;
			}
		}
		// Reached only when the directory did not exist and mkdirs failed.
		return null;
	}

	public File createFile(File dir, String fileName) {
		File file = new File(dir, fileName);
		// An existing file is returned untouched, not emptied.
		if( file.exists() ) {
			return file;
		}
		try {
			file.createNewFile();
			return file;
		} catch (IOException e) {
			return null;
		}
	}
	
	public boolean writeTextFile( String filePathName, String contents ) {
		File file = new File(filePathName);
		// FileOutputStream without append truncates any existing file. Text is encoded as UTF-8,
		// and both streams close when the block ends.
		try( FileOutputStream fos = new FileOutputStream( file );
			Writer out = new OutputStreamWriter(fos, "UTF-8") ) {
			out.write(contents);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

    public String readTextFile( String filePathName ) {
        File file = new File( filePathName );

        String contents = null;
        try {
			FileInputStream fis = new FileInputStream( file );
			// With no charset given, the reader decodes with the platform default, unlike the
			// UTF-8 used by writeTextFile.
			InputStreamReader isr = new InputStreamReader( fis );
			BufferedReader br = new BufferedReader( isr );
			StringBuffer sb = new StringBuffer();
			String line = null;
			// readLine drops line terminators and none are added back, so a file holding "a\nb"
			// reads as "ab".
			while( ( line = br.readLine() ) != null ) {
			    sb.append( line );
			}

			contents = sb.toString();
			
			br.close();
			isr.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Null when the file cannot be opened or read.
        return contents;
    }
    
    /**
     * Returns false if either file cannot be opened. The input stream is closed when only the
     * output fails to open. Copies from offset 0 for the source's size, and returns false if fewer
     * bytes were copied.
     */
    public boolean copyFile( String sourcePathName, String targetPathName ) {
    	FileInputStream inputStream = null;
    	FileOutputStream outputStream = null;

    	try {
			inputStream = new FileInputStream( sourcePathName );
			// Opening the target creates it or truncates it to zero length.
			outputStream = new FileOutputStream( targetPathName );
		} catch (FileNotFoundException e1) {
		}
		
    	if( inputStream == null ) {
			return false;
		}
    	if( outputStream == null ) {
    		try {
    			inputStream.close();
    		} catch (IOException e) {
    		}
    		return false;
    	}

		FileChannel fcin = inputStream.getChannel();
		FileChannel fcout = outputStream.getChannel();

		try {
			// One transfer may move fewer bytes than asked, so it repeats until all are copied or
			// nothing moves.
			long size = fcin.size();
			long position = 0;
			// Seeded at 1 so the count > 0 test passes on entry. An empty source never enters the
			// loop and returns true, because position and size are both 0.
			long count = 1;
			while( position < size && count > 0 ) {
				// Example: a 10-byte source copied as 6 then 4 bytes ends with position 10 and
				// returns true; a transfer of 0 before then ends the loop and returns false.
				count = fcin.transferTo(position, size - position, fcout);
				position += count;
			}
			fcout.close();
			fcin.close();
			outputStream.close();
			inputStream.close();
			return position == size;
		} catch (IOException e) {
			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e2) {
			}
			return false;
		}
    }
    
}

/*
 * A File that also carries a cached length set by callers and can read its whole contents into
 * memory.
 */
package com.draberen.common.sync.account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CachedFile extends File {
	private long timestamp = 0;
	/**
	 * Only changed through setCachedLength. It is separate from getFileLength, which asks the file
	 * system.
	 */
	private long cachedLength = 0;
	private String mimeType = "";
	private String tag = "";

	public CachedFile(String pathname) {
		super(pathname);
	}

	public long getCachedLength() {
		return cachedLength;
	}

	public void setCachedLength(long cachedLength) {
		this.cachedLength = cachedLength;
	}

	public long getFileLength() {
		return this.length();
	}
	
	  public byte[] readBytes() {
		    FileInputStream istream = null;
		    try {
		      istream = new FileInputStream(this);
		      ByteArrayOutputStream ostream = new ByteArrayOutputStream(4096);
		      byte[] buffer = new byte[4096];
		      int length = 0;
		      // Copies in 4096-byte chunks until read returns -1 at end of file.
		      while((length = istream.read(buffer)) != -1) {
		        ostream.write(buffer, 0, length);
		      }
		      istream.close();
		      ostream.close();
		      return ostream.toByteArray();
		    }
		    catch(IOException e0) {
		      e0.printStackTrace();
		    }
		    finally {
		      if(istream != null) {
		        try {
		          istream.close();
		        }
		        catch(IOException e1) {
		          e1.printStackTrace();
		        }
		      }
		    }
		    // Reached only after an IOException, including a missing file, so callers get null
		    // rather than an empty array.
		    return null;
		  }
}

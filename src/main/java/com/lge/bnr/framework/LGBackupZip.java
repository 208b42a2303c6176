/*
 * Packs backup files into ZIP data and unpacks such data during restore, reporting progress to an
 * IBNRFrameworkAPI callback as it goes. Three zip methods stream each source file in 2 KiB reads
 * into stored-level ZIP entries: one appends an archive to a named file, one appends to "zip.dat",
 * and zipAIDL buffers in memory and hands each chunk to the callback. All three first call
 * calculateProgressRatio to split the caller's progress range across the files by size, then step
 * the progress every few writes. unzip reads an archive starting at a byte offset inside a file,
 * writes each entry under a target directory, and returns the written paths. The static
 * LGBackupAgent.isCancle flag is polled during zipping and cleared when each zip call ends.
 */
package com.lge.bnr.framework;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LGBackupZip {
	public static final String INTERNAL_STORAGE = "/internal@";
	public static final String EXTERNAL_STORAGE = "/external@";
	public static final String ONLYEXTERNAL_STORAGE = "/onlyExternal@";
	private static final String LOG_TAG = "[BNRZip]";

	private static final int COMPRESSION_LEVEL = 0; // no compress
	/**
	 * Read and write chunk size; calculateProgressRatio also divides file lengths by it to
	 * estimate how many writes each file needs.
	 */
	private static final int BUFFER_SIZE = 2 * 1024;
	/**
	 * Joins the unzip target directory and the entry name in unzip.
	 */
	private static final char FS = File.separatorChar;

	// Progress share and write steps per file, based on file size
	public class ProgressRate {
		/**
		 * Number of progress points given to each file; these shares sum to at most the progress
		 * range.
		 */
		private int[] maxProgress;  // index is the same as pSrcFileList of zip()
		/**
		 * Number of 2 KiB writes of a file that make up one progress point; zero means the point
		 * advances on every write.
		 */
		private int[] stepPerOneProgress;
		
		ProgressRate(int size) {
			maxProgress = new int[size];
			stepPerOneProgress = new int[size];
		}
	}

	/**
	 * Sums File.length() over the list; a missing file counts as zero because length() returns 0
	 * for it.
	 */
	private long getTotalFileSize(List<File> pSrcFileList) {
		long lTotalFileSize = 0;
		
		for (File srcFile : pSrcFileList)
			lTotalFileSize += srcFile.length();
		
		return lTotalFileSize;
	}

	/**
	 * Splits progressRange among the files in proportion to size, giving every file at least one
	 * point. Example with range 100 and sizes 100, 100 and 99800 bytes (total 100000): shares come
	 * out 0, 0 and 99, the two zeros are raised to 1 (belowOneCnt 2), the total 101 exceeds 100,
	 * so the largest share drops to 97. A 409600-byte file with a share of 50 needs 409600/2048 =
	 * 200 writes, giving 4 writes per point.
	 */
	private ProgressRate calculateProgressRatio(List<File> pSrcFileList, int progressRange) throws LGBackupException{
		ProgressRate progress = new ProgressRate(pSrcFileList.size());
		long lTotalFileSize = getTotalFileSize(pSrcFileList);
		int total_Progress = 0;
		int max = 0;
		int max_index = 0;
		byte belowOneCnt = 0;
		
		// An empty list, or a list whose files are all empty or missing, has no size to divide, so
		// it is reported as a missing file.
		if (lTotalFileSize <= 0)
			throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND);
				
		for (int i = 0; i < pSrcFileList.size(); i++) {
			long filesize = pSrcFileList.get(i).length();
			// The product is computed in long because filesize is long, so large files do not
			// overflow before the division truncates.
			progress.maxProgress[i] = (int)(progressRange * filesize / lTotalFileSize);
			if (progress.maxProgress[i] < 1) {
				progress.maxProgress[i] = 1;
				belowOneCnt += 1;
			}
			total_Progress += progress.maxProgress[i]; 
		}

		// if the total exceeds the range, take belowOneCnt from the largest share
		if (total_Progress > progressRange) {						
			// Finds the first file holding the largest share; only that one share absorbs the
			// extra points added by the minimum of one.
			for (int i = 0; i < pSrcFileList.size(); i++) {
				if (progress.maxProgress[i] > max) {
					max = progress.maxProgress[i];
					max_index = i;
				}
			}
			progress.maxProgress[max_index] = progress.maxProgress[max_index] - belowOneCnt;
		}
		
		for (int i = 0; i < pSrcFileList.size(); i++) {
			// Integer division, so a file smaller than 2 KiB gives zero steps.
			int step = (int)(pSrcFileList.get(i).length() / BUFFER_SIZE);
			progress.stepPerOneProgress[i] = step / progress.maxProgress[i];
		}
		
		return progress;
	}

	private int getIncludeFileCntInZipFile(String pZipFileName, long offset)
	{
		int iEntryCnt = 0;
		
		ZipEntry zipEntry = null;
		
		RandomAccessFile fp = null;

		FileInputStream zipCompressed = null;
	    ZipInputStream  zipPackage = null;
		
		try {

			Log.e("JGZIP", "1");
			fp = new RandomAccessFile(pZipFileName, "r");
			Log.e("JGZIP", "2");
			fp.seek(offset);
			Log.e("JGZIP", "3");
			zipCompressed = new FileInputStream(fp.getFD());
			Log.e("JGZIP", "4");
			zipPackage    = new ZipInputStream(zipCompressed);
		    
			while (true) {

				Log.e("JGZIP", "getIncludeFileCntInZipFile while");
			    
				zipEntry = zipPackage.getNextEntry();
				
				if ( null == zipEntry) {
					break;
				}
				
				iEntryCnt++;
			}
			Log.e("JGZIP", "getIncludeFileCntInZipFile = " + iEntryCnt);
			
	
		} catch (FileNotFoundException e) {
			iEntryCnt = 0;
			e.printStackTrace();
		} catch (IOException e) {
			iEntryCnt = 0;
			e.printStackTrace();
		} finally {
			closeStreamSilently(zipPackage);
			closeStreamSilently(zipCompressed);
			try {
				if(fp != null)
					fp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		return iEntryCnt;
	}
	
	/**
	 * Appends a new ZIP archive to the end of pZipFileName, one entry per existing source file
	 * named by its full path. Missing files are skipped. Progress runs from startProgress up to
	 * endProgress, and endProgress is posted once the last file in the list is read.
	 */
	public void zip(String pZipFileName, List<File> pSrcFileList, IBNRFrameworkAPI bnr, String packageName, int startProgress, int endProgress) throws LGBackupException {
		ZipOutputStream zipOutputStream		= null;
		BufferedOutputStream outputStream	= null;
		BufferedInputStream inputStream		= null;
		int iEntryCount						= 0;
		int fileIndex = 0;
		int numWriteCnt = 0;
		FileOutputStream fOutputStream = null;
		
		int completeProgress = endProgress - startProgress;
		
		// An empty or reversed range falls back to 0..100, and the shares are computed on that
		// range.
		if (completeProgress < 1) {
			startProgress = 0;
			endProgress = 100;
			completeProgress = endProgress - startProgress;
		}
		ProgressRate progress = calculateProgressRatio(pSrcFileList, completeProgress);
		int accumulateProgress = startProgress;		
		try {
			// append to the existing file
			fOutputStream = new FileOutputStream(pZipFileName, true);
			// Opened in append mode, so any earlier bytes in the file stay in front of this
			// archive; unzip's offset argument lets a reader seek past such leading bytes.
			outputStream  = new BufferedOutputStream(fOutputStream);
			zipOutputStream  = new ZipOutputStream(outputStream);
			zipOutputStream.setLevel(COMPRESSION_LEVEL);
			ZipEntry zentry = null;
			for (File srcfile : pSrcFileList) {
				if (srcfile.exists() == false) {
					continue;
				}
				inputStream = new BufferedInputStream(new FileInputStream(srcfile));
				// The entry name is the source path exactly as given, with no root stripped.
				zentry = new ZipEntry(srcfile.getPath());

				zentry.setSize(pSrcFileList.size());
				zentry.setCompressedSize(pSrcFileList.size());
				zentry.setComment("file count = " + pSrcFileList.size());
				zipOutputStream.putNextEntry(zentry);

				byte[] buffer = new byte[BUFFER_SIZE];
				while (true)
				{
					int iCount = inputStream.read(buffer, 0, buffer.length);
					// End of the current file: fileIndex moves on to the next file's progress
					// share, and after the final file the progress is set to endProgress unless it
					// is already there.
					if (iCount == -1) {
						fileIndex += 1;
						Log.e("JGZIP", "filindex " + accumulateProgress + " " + fileIndex + " " + pSrcFileList.size());
						if (fileIndex == pSrcFileList.size()) {
							if (accumulateProgress != endProgress)
								bnr.setBackupProgress(packageName, endProgress);
						}
						break;
					}

					try
					{
						// Cancellation is checked before every chunk, so a cancel stops the zip at
						// a chunk boundary.
						if ( LGBackupAgent.isCancle )
						{
							throw new LGBackupException(LGBackupErrorCode.ETC_CANCEL_ALL, "cancle");
						}

						Log.i("JGZIP",
								"lbf1 in zip length " + buffer.length);

						zipOutputStream.write(buffer, 0, iCount);

					} catch (IOException e) {
						Log.e("JGZIP", "removed sd card or no space");
						throw new LGBackupException(
								LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE, e
								.getMessage());
					}

					// advance the progress once per stepPerOneProgress writes of the current file
					++numWriteCnt;
					// The comparison uses the current file's step count; when that count is zero
					// the point advances after each write.
					if (numWriteCnt >= progress.stepPerOneProgress[fileIndex]) {
						accumulateProgress += 1;
						numWriteCnt = 0;
						// Intermediate updates stay strictly below endProgress; reaching
						// endProgress is left to the end-of-last-file branch.
						if (accumulateProgress < endProgress)
							bnr.setBackupProgress( packageName , accumulateProgress );
					}
				}

				inputStream.close();
				zipOutputStream.closeEntry();
				
				iEntryCount++;
				
			}
		} catch (FileNotFoundException e) {
			Log.e("JGZIP", "Zipfile = FileNotFoundException");
			throw new LGBackupException(
					LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, e.getMessage());
		} catch (IOException e) {
			Log.e("JGZIP", "Zipfile = IOException");
			throw new LGBackupException(
					LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, e.getMessage());
		} finally {
			// Clears the shared cancel flag on every exit path, so the next operation starts
			// uncancelled.
			LGBackupAgent.isCancle = false;
			Log.e("JGZIP", "Zipfile = finally");
			// The ZIP stream is finished, which writes the archive's central directory, only when
			// at least one entry was completed; otherwise only the underlying streams are closed.
			if (zipOutputStream != null && iEntryCount > 0) {
				try {
					zipOutputStream.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "file_close exception");
				} finally {
					closeStreamSilently(outputStream);
					closeStreamSilently(fOutputStream);
					closeStreamSilently(inputStream);
				}
			} else {
				closeStreamSilently(outputStream);
				closeStreamSilently(fOutputStream);
				closeStreamSilently(inputStream);
			}
		}

	}
	
	/**
	 * Sends whatever ZIP bytes have built up in baos to the callback under the archive name, then
	 * empties baos so the same bytes are not sent twice. Nothing is sent when baos is empty.
	 */
	private void writeByteStreamToAIDL(String packageName, String pZipFileName, ByteArrayOutputStream baos, IBNRFrameworkAPI bnr) throws IOException
	{
		byte[] zipOutput = null;
		zipOutput = baos.toByteArray();
		if(zipOutput.length > 0)
		{
			bnr.transferByteArray(packageName, pZipFileName, zipOutput, zipOutput.length);
			baos.reset();
		}
	}
	
	/**
	 * Builds the same ZIP data as zip but keeps none of it on disk here: after every entry header,
	 * chunk, entry end and the final close, the new bytes are passed to bnr.transferByteArray. The
	 * memory used stays at about one chunk plus entry headers, whatever the file size.
	 */
	public void zipAIDL(String pZipFileName, List<File> pSrcFileList, String rootPath, IBNRFrameworkAPI bnr, String packageName, int startProgress, int endProgress) throws LGBackupException 
	{
		ZipOutputStream zipOutputStream		         = null;
		BufferedInputStream inputStream		         = null;
		ByteArrayOutputStream baos                   = null;
		int iEntryCount						         = 0;
		int fileIndex = 0;
		int numWriteCnt = 0;
		
		int completeProgress = endProgress - startProgress;
		if (completeProgress < 1) {
			startProgress = 0;
			endProgress = 100;
			completeProgress = endProgress - startProgress;
		}
		ProgressRate progress = calculateProgressRatio(pSrcFileList, completeProgress);
		int accumulateProgress = startProgress;
		
		try {
			baos = new ByteArrayOutputStream();
			// The ZIP stream writes into baos, and writeByteStreamToAIDL drains baos after each
			// step.
			zipOutputStream = new ZipOutputStream(baos);
			zipOutputStream.setLevel(COMPRESSION_LEVEL);

			for (File srcfile : pSrcFileList) {
				if (srcfile.exists() == false) {
					continue;
				}
				String zipEntyPath = null;
				Log.i("JGZIP", "File " + srcfile.getName() + " Size " + srcfile.length());
				inputStream = new BufferedInputStream(new FileInputStream(srcfile));
				
				if (rootPath == null) {
					zipEntyPath = srcfile.getPath();
				}
				else {
					// Strips the first rootPath.length() characters, so rootPath "/data/app/" and
					// file "/data/app/db/a.db" give entry "db/a.db"; this expects every path to
					// begin with rootPath.
					zipEntyPath = srcfile.getPath().substring(rootPath.length());
				}
				Log.i("JGZIP", "zipEntyPath " + zipEntyPath);

				ZipEntry zentry = new ZipEntry(zipEntyPath);

				zentry.setSize(pSrcFileList.size());
				zentry.setCompressedSize(pSrcFileList.size());
				zentry.setComment("file count = " + pSrcFileList.size());
				zipOutputStream.putNextEntry(zentry);

				byte[] buffer = new byte[BUFFER_SIZE];
				while (true)
				{
					int iCount = inputStream.read(buffer, 0, buffer.length);
					if (iCount == -1) {
						fileIndex += 1;
						Log.e("JGZIP", "filindex " + accumulateProgress + " " + fileIndex + " " + pSrcFileList.size());
						if (fileIndex == pSrcFileList.size()) {
							if (accumulateProgress != endProgress)
								bnr.setBackupProgress(packageName, endProgress);
						}
						inputStream.close();
						zipOutputStream.closeEntry();
						// Closing the entry writes its trailing data into baos, which must be sent
						// before the next entry header is added.
						writeByteStreamToAIDL( packageName, pZipFileName, baos, bnr);
						iEntryCount++;
						break;
					}

					try
					{
						if ( LGBackupAgent.isCancle )
						{
							throw new LGBackupException(LGBackupErrorCode.ETC_CANCEL_ALL, "cancle");
						}
						zipOutputStream.write(buffer, 0, iCount);
						// Sends each written chunk at once, so the receiver gets the archive bytes
						// in order.
						writeByteStreamToAIDL(packageName, pZipFileName, baos, bnr);

					} catch (IOException e) {
						Log.e("JGZIP", "removed sd card or no space");
						throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE,	e.getMessage());
					}

					// advance the progress once per stepPerOneProgress writes of the current file
					++numWriteCnt;
					if (numWriteCnt >= progress.stepPerOneProgress[fileIndex]) {
						accumulateProgress += 1;
						numWriteCnt = 0;
						if (accumulateProgress < endProgress)
							bnr.setBackupProgress( packageName , accumulateProgress );
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("JGZIP", "Zipfile = FileNotFoundException");
			throw new LGBackupException(
					LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, e.getMessage());
		} catch (IOException e) {
			Log.e("JGZIP", "Zipfile = IOException");
			throw new LGBackupException(
					LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, e.getMessage());
		} finally {
			LGBackupAgent.isCancle = false;
			Log.e("JGZIP", "Zipfile = finally");
			if (zipOutputStream != null && iEntryCount > 0) {
				try {
					zipOutputStream.close();
					// close() appends the central directory to baos, and this final send completes
					// the archive on the receiving side.
					writeByteStreamToAIDL(packageName, pZipFileName, baos, bnr);
				} catch (IOException e) {
					Log.w(LOG_TAG, "file_close exception");
				} finally {
					closeStreamSilently(inputStream);
					closeStreamSilently(baos);
				}
			} else {
				closeStreamSilently(inputStream);
				closeStreamSilently(baos); 
			}
		}
	}
	
	/**
	 * Same flow as the first zip, but the archive is appended to "zip.dat", resolved against the
	 * process's working directory. Each entry is closed and counted inside the end-of-file branch.
	 */
	public void zip(List<File> pSrcFileList, IBNRFrameworkAPI bnr, String packageName, int startProgress, int endProgress) throws LGBackupException {
		ZipOutputStream zipOutputStream		= null;
		BufferedOutputStream outputStream	= null;
		BufferedInputStream inputStream		= null;
		ByteArrayOutputStream baos          = null;
		int iEntryCount						= 0;
		int fileIndex = 0;
		int numWriteCnt = 0;
		// Fixed output name; nothing in the signature lets the caller choose it.
		String pZipFileName = "zip.dat";
		FileOutputStream fOutputStream = null;
		
		int completeProgress = endProgress - startProgress;
		
		if (completeProgress < 1) {
			startProgress = 0;
			endProgress = 100;
			completeProgress = endProgress - startProgress;
		}
		ProgressRate progress = calculateProgressRatio(pSrcFileList, completeProgress);
		int accumulateProgress = startProgress;		
		try {
			// append to the existing file
			fOutputStream = new FileOutputStream(pZipFileName, true);
			outputStream  = new BufferedOutputStream(fOutputStream);
			zipOutputStream  = new ZipOutputStream(outputStream);
			zipOutputStream.setLevel(COMPRESSION_LEVEL);
			
			ZipEntry zentry = null;
			for (File srcfile : pSrcFileList) {
				if (srcfile.exists() == false) {
					continue;
				}

				inputStream = new BufferedInputStream(new FileInputStream(srcfile));
				zentry = new ZipEntry(srcfile.getPath());

				zentry.setSize(pSrcFileList.size());
				zentry.setCompressedSize(pSrcFileList.size());
				zentry.setComment("file count = " + pSrcFileList.size());
				zipOutputStream.putNextEntry(zentry);

				byte[] buffer = new byte[BUFFER_SIZE];
				while (true)
				{
					int iCount = inputStream.read(buffer, 0, buffer.length);
					if (iCount == -1) {
						fileIndex += 1;
						Log.e("JGZIP", "filindex " + accumulateProgress + " " + fileIndex + " " + pSrcFileList.size());
						if (fileIndex == pSrcFileList.size()) {
							if (accumulateProgress != endProgress)
								bnr.setBackupProgress(packageName, endProgress);
						}
						inputStream.close();
						zipOutputStream.closeEntry();
						iEntryCount++;
						break;
					}

					try
					{
						if ( LGBackupAgent.isCancle )
						{
							throw new LGBackupException(LGBackupErrorCode.ETC_CANCEL_ALL, "cancle");
						}

						Log.i("JGZIP",
								"in zip length " + buffer.length);

						zipOutputStream.write(buffer, 0, iCount);

					} catch (IOException e) {
						Log.e("JGZIP", "removed sd card or no space");
						throw new LGBackupException(
								LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE, e
								.getMessage());
					}

					// advance the progress once per stepPerOneProgress writes of the current file
					++numWriteCnt;
					if (numWriteCnt >= progress.stepPerOneProgress[fileIndex]) {
						accumulateProgress += 1;
						numWriteCnt = 0;
						if (accumulateProgress < endProgress)
							bnr.setBackupProgress( packageName , accumulateProgress );
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("JGZIP", "Zipfile = FileNotFoundException");
			throw new LGBackupException(
					LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, e.getMessage());
		} catch (IOException e) {
			Log.e("JGZIP", "Zipfile = IOException");
			throw new LGBackupException(
					LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, e.getMessage());
		} finally {
			LGBackupAgent.isCancle = false;
			Log.e("JGZIP", "Zipfile = finally");
			if (zipOutputStream != null && iEntryCount > 0) {
				try {
					zipOutputStream.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "file_close exception");
				} finally {
					closeStreamSilently(outputStream);
					closeStreamSilently(baos);
					closeStreamSilently(inputStream);
				}
			} else {
				closeStreamSilently(outputStream);
				closeStreamSilently(baos);
				closeStreamSilently(inputStream);
			}
		}
	}

	/**
	 * Opens pZipFileName, skips offset bytes, reads the ZIP archive from there, and writes each
	 * entry to pUnZipDirPath/entryName, or to entryName itself when the directory is null. Returns
	 * the paths written, in archive order. zipSrcLength is only used to pace restore progress.
	 */
	public ArrayList<String> unzip(String pZipFileName, String pUnZipDirPath , IBNRFrameworkAPI bnr, String packageName, long offset, long zipSrcLength, int startProgress, int endProgress)
	throws LGBackupException
	{
		ArrayList<String> sUnzipFileList = new ArrayList<String>();
		ZipEntry zipEntry = null;
		RandomAccessFile fp = null;

		FileInputStream zipCompressed = null;
	    ZipInputStream  zipPackage = null;
	    FileOutputStream fos = null;
	     
		long writeCnt = 0;
		int accumulateProgress = startProgress;
		// The output size is estimated as equal to the input size, which fits stored-level
		// archives like the ones the zip methods write.
		long estimateZipOutLength = (long)(1 * zipSrcLength);  // output length estimated with ratio 1
		int completeProgress = endProgress - startProgress;
		
		if (completeProgress < 1) {
			startProgress = 0;
			endProgress = 100;
			completeProgress = endProgress - startProgress;
		}
		// Number of writes per progress point. For example, a zipSrcLength of 10240000 over a
		// range of 100 gives 10240000/512/100 = 200 writes.
		long stepPerOneProgress = (long)(estimateZipOutLength / 512 / completeProgress);
		try
		{
			fp = new RandomAccessFile(pZipFileName, "r");
			fp.seek(offset);
			// The FileInputStream shares the descriptor with fp, so it starts reading at the
			// seeked offset.
			zipCompressed = new FileInputStream(fp.getFD());
			zipPackage    = new ZipInputStream(zipCompressed);

			while (true)
			{
				zipEntry = zipPackage.getNextEntry();
				if ( null == zipEntry)
				{
					Log.e("JGZIP", "no more Zip file entry");
					// When no entries remain, restore progress is set to endProgress.
					bnr.setRestoreProgress( packageName , endProgress );
					break;
				}

				String sCurrentEntry = zipEntry.getName();
				File aFile = null;
				Log.i("JGZIP", "sCurrentEntry " + sCurrentEntry);

				if (pUnZipDirPath == null) {
					aFile = new File(sCurrentEntry);
				}
				else {
					aFile = new File(pUnZipDirPath + FS + sCurrentEntry);
					// Rejects entries whose canonical path falls outside the target directory,
					// such as names containing "../", before any file is created.
					if (!isInsideDir(new File(pUnZipDirPath + FS), aFile)) {
						throw new IOException("Zip entry outside of target directory: " + sCurrentEntry);
					}
				}
				// Mkdir for new backup path
				File tmpFile = new File(aFile.getParent());
				if (tmpFile.exists() == false)
					tmpFile.mkdirs();

				 // An existing file at this path is overwritten.
				 fos = new FileOutputStream(aFile);

				int iCount = 0;
				byte[] buffer = new byte[BUFFER_SIZE];
				while( (iCount = zipPackage.read(buffer, 0 , buffer.length) ) != -1)
				{
					try {
						fos.write(buffer, 0, iCount);
					} catch (IOException e) {
						Log.e("JGZIP", "removed sd card or no space");
						throw new LGBackupException(
								LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE, e.getMessage());
					}
					
					// advance the progress once per stepPerOneProgress writes
					writeCnt ++;
					// The counter resets after each match, so progress advances once every
					// stepPerOneProgress writes across all entries.
					if (writeCnt == stepPerOneProgress) {						
						if (accumulateProgress <endProgress) {
			    			// Reports the current value, then increments it, and never goes past
			    			// endProgress.
			    			bnr.setRestoreProgress( packageName , accumulateProgress++ );
							Log.e("JGZIP",
									"bnr.setRestoreProgress(packageName, accumulateProgress) " + accumulateProgress);
						}
						
						writeCnt = 0;
					}
				}

				fos.close();
				// A path is recorded only after its file was fully written and closed.
				sUnzipFileList.add(aFile.getPath());

			}
		}
		catch (FileNotFoundException e)
		{
			Log.e("JGZIP", "unZipfile = FileNotFoundException");
			throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FILE_NOT_FOUND, e.getMessage());
		}
		catch (IOException e)
		{
			Log.e("JGZIP", "unZipfile = IOException");
			throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ, e.getMessage());
		} finally {
			Log.e("JGZIP", "unZipfile = finally");
			// Cleanup runs only when the RandomAccessFile was opened; it closes that, then the ZIP
			// stream, the shared input stream and the last entry's output stream, logging close
			// failures instead of throwing them.
			if (fp != null)
			{
				try {
					fp.close();
					if(zipPackage !=null)
					{
						try {
							zipPackage.close();
						} catch (IOException e1) {
							Log.d("JGZIP", "zipInputStream close exception");
						}
					}
				} catch (IOException e) {
					Log.d("JGZIP", e.getMessage());
				} finally {
					closeStreamSilently(zipCompressed);
					closeStreamSilently(fos);
				}
				
			}
		}
		return sUnzipFileList;
	}

	/**
	 * Returns true only when the canonical path of file lies under the canonical path of dir.
	 * Symbolic links and ".." parts are resolved first.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/appx/f" from matching base
		// "/data/app".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Closes the stream if it is not null. A close failure only prints a stack trace, so these
	 * overloads can be called freely in finally blocks.
	 */
	public void closeStreamSilently(OutputStream pOutStreamObj)
	{
		try
		{
			if (pOutStreamObj != null)
			{
				pOutStreamObj.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void closeStreamSilently(InputStream pInStreamObj)
	{
		try
		{
			if (pInStreamObj != null)
			{
				pInStreamObj.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}

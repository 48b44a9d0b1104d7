/*
 * Static helpers for local files and directories. They build usable file names from arbitrary text
 * or URLs, split names into prefix and extension, find an unused name, read and write whole text
 * files, and copy, move or delete files and directory trees. Failures are mostly reported as false
 * or null plus a log entry rather than as exceptions. Copy and move choose a path based on whether
 * source and target are files or directories, and they recurse through trees.
 */
package it.jrc.osint.util.io;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;


public class FileUtil {

	private static final Logger log = LogManager.getLogger(FileUtil.class.getName());

	/**
	 * Reserved characters become spaces and any run of whitespace collapses to one space. A result
	 * of 255 or more characters keeps its first 247 characters and, if it had an extension, gets
	 * "." plus that extension appended. For example, 300 x's followed by ".pdf" becomes 247 x's
	 * followed by ".pdf".
	 */
	public static String createValidFilename(String filename) {
		StringBuilder sb = new StringBuilder();
		char[] chars = filename.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			sb.append(replaceReservedChar(chars[i]));
		}
		String validName = sb.toString();
		validName = validName.replaceAll("\\s+", " ");
		if (validName.length() >= 255) {
			String fileExtension = getFileExtension(validName);
			if ("".equals(fileExtension)) {
				validName = validName.substring(0, 247);
			} else {
				validName = validName.substring(0, 247);
				validName = validName + "." + fileExtension;
			}
		}
		return validName;
	}

	private static char replaceReservedChar(char input) {
		switch (input) {
		case Character.MIN_VALUE:
			return ' ';
		case '\\':
			return ' ';
		case '/':
			return ' ';
		case '*':
			return ' ';
		case '?':
			return ' ';
		case '|':
			return ' ';
		case ':':
			return ' ';
		case '>':
			return ' ';
		case '<':
			return ' ';
		case '"':
			return ' ';
		default:
			return input;
		}
	}
	
	public static String createFilenameFromURL(String url) {
		StringBuilder sb = new StringBuilder();
		String raw = null;
		String urlLowerCase = url.toLowerCase();
		if (urlLowerCase.startsWith("http://")) {
			raw = url.substring(7);
		} else if (urlLowerCase.startsWith("https://")) {
			raw = url.substring(8);
		} else {
			raw = url;
		}
		char[] chars = raw.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				if(sb.length() == 0) {
					sb.append("_");
				} else {
					sb.append(".");
				}
			}
		}
		int i = sb.length() - 1;
		while (i >= 0 && sb.charAt(i) == '.') {
			i--;
		}
		return sb.substring(0, i+1);
	}

	/**
	 * suffices is either one suffix or a comma-separated list such as ".txt,.xml". Entries are
	 * compared exactly as written, with no trimming or case folding. A null or empty argument
	 * gives false.
	 */
	public static boolean hasSuffix(String fileName, String suffices) {
		if (fileName == null || "".equals(fileName)) {
			return false;
		}
		if (suffices == null || "".equals(suffices)) {
			return false;
		}
		if (!suffices.contains(",")) {
			return fileName.endsWith(suffices);
		} else {
			String[] allowedSuffices = suffices.split(",");
			for (String aSuffix : allowedSuffices) {
				if (fileName.endsWith(aSuffix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
	 * character. So "a.tar.gz" gives "gz" and ".profile" gives "".
	 */
	public static String getFileExtension(String fileName) {
		int suffixSeparatorIndex = fileName.lastIndexOf(".");
		if (suffixSeparatorIndex > 0 && suffixSeparatorIndex < fileName.length()) {
			return fileName.substring(suffixSeparatorIndex + 1);
		} else {
			return "";
		}
	}

	/**
	 * Returns the text before the last dot. A name with no dot gives "", not the name itself:
	 * "a.tar.gz" gives "a.tar", but "README" gives "".
	 */
	public static String getPrefix(String fileName) {
		int suffixSeparatorIndex = fileName.lastIndexOf(".");
		if (suffixSeparatorIndex > 0 && suffixSeparatorIndex < fileName.length()) {
			return fileName.substring(0, suffixSeparatorIndex);
		} else {
			return "";
		}
	}

	public static boolean exists(String path) {
		boolean result = false;
		File fileOrDir = new File(path);
		result = fileOrDir.exists();
		return result;
	}

	public static boolean exists(String dirPath, String fileName) {
		return exists(dirPath + File.separator + fileName);
	}

	/**
	 * Tries fileName first, then inserts _1, _2 and so on before the extension until the name is
	 * free in parentFolder. If "report.txt" and "report_1.txt" exist, the result is
	 * "report_2.txt"; "README" becomes "README_1". A null or missing folder returns fileName
	 * unchanged.
	 */
	public static String getNextAvailableName(File parentFolder, String fileName) {
		return getNextAvailableName(parentFolder, fileName, 0);
	}

	private static String getNextAvailableName(File parentFolder, String fileName, int uniqueId) {
		if (parentFolder == null || (!parentFolder.exists())) {
			return fileName;
		}
		String testFileName = fileName;
		if (uniqueId > 0) {
			if ("".equals(getFileExtension(fileName))) {
				testFileName = fileName + "_" + Integer.toString(uniqueId);
			} else {
				testFileName = getPrefix(fileName) + "_" + Integer.toString(uniqueId) + "." + getFileExtension(fileName);
			}
		}
		if (exists(parentFolder.getPath(), testFileName)) {
			uniqueId++;
			return getNextAvailableName(parentFolder, fileName, uniqueId);
		} else {
			return testFileName;
		}
	}

	/**
	 * A directory is emptied depth-first before it is removed, because a non-empty directory
	 * cannot be deleted. Only the final deletion decides the result, so a child that could not be
	 * deleted makes it false.
	 */
	public static boolean delete(String fileOrDirPath) {
		if (fileOrDirPath == null || "".equals(fileOrDirPath)) {
			return false;
		}
		File dirOrFile = new File(fileOrDirPath);
		if (dirOrFile.exists()) {
			if (dirOrFile.isDirectory()) {
				deleteChildsOfDirectory(fileOrDirPath);
				return deleteFile(fileOrDirPath);
			} else {
				return deleteFile(fileOrDirPath);
			}
		}
		return false;
	}

	/**
	 * The results of deleting individual children are ignored. A failure shows up only when the
	 * parent directory cannot be removed afterwards.
	 */
	private static void deleteChildsOfDirectory(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			return;
		}
		File[] childs = dir.listFiles();
		for (File child : childs) {
			if (child.isDirectory()) {
				deleteChildsOfDirectory(child.getPath());
				child.delete();
			} else {
				child.delete();
			}
		}
	}

	private static boolean deleteFile(String filePath) {
		if (filePath == null || "".equals(filePath)) {
			return false;
		}
		try {
			File f = new File(filePath);
			if (f.exists()) {
				return f.delete();
			} else {
				return false;
			}
		} catch (Exception e) {
			log.error("Failed to delete file " + filePath, e);
		}
		return false;
	}

	public static boolean setReadOnly(String filePath) {
		File aFile = new File(filePath);
		if (aFile.exists()) {
			return aFile.setReadOnly();
		} else {
			return false;
		}
	}

	/**
	 * Creates or overwrites the file using the platform default charset. The result is false only
	 * if opening or writing throws; a failure while closing is logged and the method still returns
	 * true.
	 */
	public static boolean writeFile(String filePath, String content) {
		FileOutputStream fileOut = null;
		OutputStreamWriter streamWriter = null;
		try {
			fileOut = new FileOutputStream(filePath);
			streamWriter = new OutputStreamWriter(fileOut, Charset.defaultCharset());
			streamWriter.write(content);
			streamWriter.flush();
		} catch (IOException e) {
			log.error("Failed to write file " + filePath, e);
			return false;
		} finally {
			try {
				if (streamWriter != null) {
					streamWriter.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				log.error("Failed to close output stream properly", e);
			}
		}
		return true;
	}

	public static boolean writeUTF8File(String filePath, String content) {
		FileOutputStream fileOut = null;
		OutputStreamWriter streamWriter = null;
		try {
			fileOut = new FileOutputStream(filePath);
			streamWriter = new OutputStreamWriter(fileOut, "utf-8");
			streamWriter.write(content);
			streamWriter.flush();
		} catch (IOException e) {
			log.error("Failed to write file " + filePath, e);
			return false;
		} finally {
			try {
				if (streamWriter != null) {
					streamWriter.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				log.error("Failed to close output stream properly", e);
			}
		}
		return true;
	}

	/**
	 * Guesses the charset from the file's contents and falls back to the platform default if
	 * guessing throws. A missing path or a failed read gives null.
	 */
	public static String readFile(String filePath) {
		File inFile = new File(filePath);
		if (!inFile.exists()) {
			return null;
		}
		Charset charset = Charset.defaultCharset();
		try {
			charset = CharsetUtil.guessEncoding(inFile, 4096);
		} catch (Exception e) {
			log.error("Failed to guess charset of file:"+filePath, e);
			charset = Charset.defaultCharset();
		}
		return readFile(filePath, charset.name());
	}

	public static String readUTF8File(String filePath) {
		return readFile(filePath, "utf-8");
	}

	/**
	 * Decodes the stream one character at a time and closes both the buffer and the caller's
	 * stream in every case. If decoding fails, for example on an unknown charset name, the error
	 * is logged and the result is null.
	 */
	public static String readFile(InputStream in, String charset) {
		BufferedInputStream bin = null;
		try {
			bin = new BufferedInputStream(in);
			InputStreamReader inReader = new InputStreamReader(bin, charset);
			StringWriter outWriter = new StringWriter();
			int ch = 0;
			while ((ch = inReader.read()) != -1) {
				outWriter.write(ch);
			}
			outWriter.flush();
			return outWriter.toString();
		} catch (Exception e) {
			log.error("Read of text from input stream failed", e);
		} finally {
			close(bin);
			close(in);
		}
		return null;
	}

	public static String readFile(String filePath, String charset) {
		try {
			InputStream in = new FileInputStream(filePath);
			return readFile(in, charset);
		} catch (Throwable t) {
			log.error("Failed to read file from path " + filePath);
		}
		return null;
	}

	/**
	 * Checks the file system first and uses the class loader only when no such file exists. A file
	 * that exists but cannot be opened gives null without trying the class loader.
	 */
	public static InputStream getResourceAsStream(String fileName, ClassLoader classLoader) {
		log.debug("[getResourceAsStream] Loading resource from " + fileName);
		File inputFile = new File(fileName);
		if (inputFile.exists()) {
			log.debug("[getResourceAsStream] loading from file ");
			try {
				return new FileInputStream(inputFile);
			} catch (FileNotFoundException e) {
				log.error("Could not open file resource for input", e);
			}
		} else {
			log.debug("[getResourceAsStream] loading from ClassLoader ");
			return classLoader.getResourceAsStream(fileName);
		}
		return null;
	}

	/**
	 * Creates or truncates the file and writes a single zero byte, leaving a file of length 1.
	 * Errors are logged, not thrown.
	 */
	public static void touch(String dirPath, String fileName) {
		File signalFile = new File(dirPath + File.separator + fileName);
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(signalFile);
			fileOut.write(0);
			fileOut.flush();
		} catch (FileNotFoundException e) {
			log.error("Could not create signal file: " + signalFile.getPath(), e);
		} catch (IOException e) {
			log.error("Could not write null byte to signal file", e);
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
					log.error("Could not close file output stream properly", e);
				}
			}
		}
	}

	/**
	 * Each entry is created with mkdir, which makes one level only, so "a/b" fails unless "a"
	 * already exists. An entry that already exists counts as success. The result is false for a
	 * missing base directory, a null or empty list, or at the first entry still absent afterwards;
	 * entries created before that are left in place.
	 */
	public static boolean mkdirs(String baseDirPath, String[] subDirPaths) {
		File baseDir = new File(baseDirPath);
		if (!baseDir.exists()) {
			return false;
		}
		if (subDirPaths == null || subDirPaths.length == 0) {
			return false;
		}
		for (String aSubDirPath : subDirPaths) {
			String newSubDirPath = baseDirPath + File.separator + aSubDirPath;
			File subDir = new File(newSubDirPath);
			subDir.mkdir();
			if (!exists(newSubDirPath)) {
				return false;
			}
		}
		return true;
	}

	public static boolean copy(String sourcePath, String targetPath) {
		return copy(new File(sourcePath), new File(targetPath));
	}

	public static boolean copy(String sourcePath, String targetPath, boolean recursive) {
		return copy(new File(sourcePath), new File(targetPath), recursive);
	}

	public static boolean copy(File sourceFile, File targetFile) {
		return copy(sourceFile, targetFile, true);
	}

	/**
	 * A file source goes to copyFile; any other existing source is treated as a directory. The
	 * two-argument forms always copy recursively.
	 */
	public static boolean copy(File sourceFile, File targetFile, boolean recursive) {
		if (!sourceFile.exists()) {
			log.error("Source " + sourceFile.getPath() + " does not exist");
			return false;
		}
		if (sourceFile.isFile()) {
			return copyFile(sourceFile, targetFile);
		} else {
			return copyDir(sourceFile, targetFile, recursive);
		}
	}

	/**
	 * If the target is a directory, the file is written inside it under its own name. Any other
	 * target path is written, or overwritten, directly.
	 */
	private static boolean copyFile(File sourceFile, File targetFile) {
		if (targetFile.isDirectory()) {
			String targetFilePath = targetFile.getPath() + File.separator + sourceFile.getName();
			return copyFile2File(sourceFile.getPath(), targetFilePath);
		} else {
			return copyFile2File(sourceFile.getPath(), targetFile.getPath());
		}
	}

	/**
	 * A missing target is created with mkdirs, and a target that is an existing file is refused.
	 * Without recursion only top-level files are copied. With recursion, each subdirectory is
	 * created under the target and copied into. The first failed child ends the loop with false
	 * and leaves the copies already made.
	 */
	private static boolean copyDir(File sourceFile, File targetFile, boolean recursive) {
		if (targetFile.exists()) {
			if (targetFile.isFile()) {
				log.error("Could not copy dir " + sourceFile.getPath() + " to target file " + targetFile.getPath());
				return false;
			}
		} else {
			boolean createTarget = targetFile.mkdirs();
			if (!createTarget) {
				log.error("Could not create target dir " + targetFile.getPath());
				return false;
			}
		}

		File[] children = sourceFile.listFiles();
		if (children == null) {
			return true;
		}
		boolean childOperationResult = true;
		for (int i = 0; (i < children.length) && childOperationResult; i++) {
			if (recursive) {
				if (children[i].isDirectory()) {
					String targetSubDirPath = targetFile.getPath() + File.separator + children[i].getName();
					File targetSubDir = new File(targetSubDirPath);
					boolean createSubDirResult = targetSubDir.isDirectory() || targetSubDir.mkdirs();
					if (!createSubDirResult) {
						childOperationResult = false;
						break;
					}
					boolean result = copy(children[i], targetSubDir, true);
					if (!result) {
						childOperationResult = false;
						break;
					}
				} else {
					boolean result = copy(children[i], targetFile);
					if (!result) {
						childOperationResult = false;
						break;
					}
				}
			} else {
				if (children[i].isFile()) {
					boolean result = copy(children[i], targetFile);
					if (!result) {
						childOperationResult = false;
						break;
					}
				}
			}
		}
		return childOperationResult;
	}

	public static boolean move(String sourcePath, String targetPath) {
		File sourceFile = new File(sourcePath);
		File targetFile = new File(targetPath);
		if (!sourceFile.exists()) {
			return false;
		}
		return move(sourceFile, targetFile);
	}

	/**
	 * The choice depends on what exists at call time. A file onto an existing file replaces it. A
	 * file onto anything else treats the target as a directory, so moving "a.txt" to a nonexistent
	 * "b.txt" creates a directory b.txt containing a.txt. A directory onto a file gives false.
	 */
	private static boolean move(File sourceFile, File targetFile) {
		if (sourceFile.isFile()) {
			if (targetFile.isFile()) {
				return moveFile2File(sourceFile, targetFile);
			} else {
				return moveFile2Dir(sourceFile, targetFile);
			}
		} else {
			if (targetFile.isFile()) {
				return false;
			} else {
				return moveDir2Dir(sourceFile, targetFile);
			}
		}
	}

	private static boolean moveFile2Dir(File sourceFile, File targetDir) {
		if (!targetDir.exists()) {
			if (!targetDir.mkdirs()) {
				return false;
			}
		}
		String targetFilePath = targetDir + File.separator + sourceFile.getName();
		File targetFile = new File(targetFilePath);
		return moveFile2File(sourceFile, targetFile);
	}

	/**
	 * A target that does not exist is reached with a single rename. An existing target is merged
	 * into: each child is moved one at a time and the emptied source is then deleted. The first
	 * child that fails stops this with false, and the remaining children stay in the source.
	 */
	private static boolean moveDir2Dir(File sourceDir, File targetDir) {
		boolean result = true;
		if (targetDir.exists()) {
			File[] children = sourceDir.listFiles();
			for (File aChild : children) {
				String targetFilePath = targetDir.getPath() + File.separator + aChild.getName();
				File targetFile = new File(targetFilePath);
				result = move(aChild, targetFile);
				if (!result) {
					return false;
				}
			}

			result = sourceDir.delete();
			return result;
		} else {
			result = sourceDir.renameTo(targetDir);
			return result;
		}
	}

	/**
	 * An existing target is deleted first, since renameTo's behaviour when the target exists
	 * depends on the platform. The result is false if either step fails.
	 */
	private static boolean moveFile2File(File sourceFile, File targetFile) {
		boolean result = true;
		if (targetFile.exists()) {
			result = targetFile.delete();
			if (!result) {
				return false;
			}
		}
		result = sourceFile.renameTo(targetFile);
		return result;
	}
	
	/**
	 * Copies byte by byte through buffered streams, creating or overwriting the target. Any
	 * exception is logged and gives false, and the finally block closes both streams even if the
	 * early closes were skipped.
	 */
	private static boolean copyFile2File(String sourceFilePath, String targetFilePath) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(sourceFilePath));
			out = new BufferedOutputStream(new FileOutputStream(targetFilePath));
			int ch = 0;
			while ((ch = in.read()) != -1) {
				out.write(ch);
			}
			in.close();
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			log.error("Copy of file " + sourceFilePath + " to " + targetFilePath + " failed.", e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * All four close helpers accept null and log an IOException instead of throwing. This lets
	 * them sit in finally blocks without hiding an earlier exception.
	 */
	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				IOUtil.log.error("Failed to close input stream properly", e);
			}
		}
	}

	public static void close(Reader in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				IOUtil.log.error("Failed to close reader properly", e);
			}
		}
	}

	public static void close(Writer out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				IOUtil.log.error("Failed to close writer properly", e);
			}
		}
	}

	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				IOUtil.log.error("Failed to close output stream properly", e);
			}
		}
	}
}

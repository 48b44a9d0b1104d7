/*
 * Exercises FileUtil's copy, move and hasSuffix against a fixture tree in the "fileutil" test
 * directory. The copy tests add files and directories to that tree. The move tests remove their
 * sources (dir1/dir1.3/a1.3.txt, dir1/dir1.4/a.txt, dir4/dir4.1 and dir6), so a second run on an
 * unrestored tree finds those sources missing. Several tests also write into the shared dir2: one
 * copies a.txt there and another moves dir6's content there.
 */
package test.util.io;

import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.test.TestUtil;

import java.io.File;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class TestFileUtil {

	private String baseDir = TestUtil.getTestBaseDir("fileutil");

	@Before
	public void setup() {
	}

	@Test
	public void testCopyFile2File() {
		String sourceFilePath = baseDir + File.separator + "a.txt";
		String targetFilePath = baseDir + File.separator + "a-copied.txt";

		// When the target path names a file, the source is copied to that exact path.
		boolean result = FileUtil.copy(sourceFilePath, targetFilePath);
		Assert.assertTrue(result);

		File targetFile = new File(targetFilePath);
		Assert.assertTrue(targetFile.exists());
	}

	@Test
	public void testCopyFile2Dir() {
		String sourceFilePath = baseDir + File.separator + "a.txt";
		String targetFilePath = baseDir + File.separator + "dir2";

		// When the target is an existing directory, the file is placed inside it under its own
		// name, giving dir2/a.txt.
		boolean result = FileUtil.copy(sourceFilePath, targetFilePath);
		Assert.assertTrue(result);

		File targetFile = new File(targetFilePath + File.separator + "a.txt");
		Assert.assertTrue(targetFile.exists());
	}	
	
	@Test
	public void testCopyDirNotRecursive() {
		String sourcePath = baseDir + File.separator + "dir1";
		String targetPath = baseDir + File.separator + "dir1-copied";

		// With the recursive flag false, the copy is expected to hold exactly one entry; that
		// count depends on how the dir1 fixture is laid out.
		boolean result = FileUtil.copy(sourcePath, targetPath, false);
		Assert.assertTrue(result);

		File copiedDir = new File(targetPath);
		Assert.assertTrue(copiedDir.exists());
		String[] children = copiedDir.list();
		Assert.assertEquals(1, children.length);
	}

	@Test
	public void testCopyDirRecursive() {
		String sourcePath = baseDir + File.separator + "dir1";
		String targetPath = baseDir + File.separator + "dir1-copied-recursive";

		boolean result = FileUtil.copy(sourcePath, targetPath, true);
		Assert.assertTrue(result);

		File sourceDir = new File(sourcePath);
		// The source's entries are counted after copying, so the expectation follows whatever dir1
		// holds. For example, 4 direct entries in dir1 require 4 in the copy. Nested entries are
		// not compared.
		File[] children = sourceDir.listFiles();
		
		File copiedDir = new File(targetPath);
		Assert.assertTrue(copiedDir.exists());
		String[] copiedChildren = copiedDir.list();
		Assert.assertEquals(children.length, copiedChildren.length);
	}

	@Test
	public void testErrorCopyDirTargetFile(){
		String sourcePath = baseDir + File.separator + "dir1";
		String targetPath = baseDir + File.separator + "a.txt";
		// Copying a directory onto an existing file path must return false rather than throw.
		boolean result = FileUtil.copy(sourcePath, targetPath);
		Assert.assertFalse(result);		
	}
	
	@Test
	public void testErrorCopyFileNotExisting(){
		String sourcePath = baseDir + File.separator + "not-existing.txt";
		String targetPath = baseDir + File.separator + "copied-not-existing.txt";
		// A missing source must make copy return false.
		boolean result = FileUtil.copy(sourcePath, targetPath);
		Assert.assertFalse(result);		
	}
	
	@Test
	public void testMoveFile2Dir(){
		String sourcePath = baseDir + File.separator + "dir1" + File.separator +
		"dir1.3"+File.separator+"a1.3.txt";
		String targetPath = baseDir + File.separator + "dir2";
		
		// After this call the source file must be gone, so the test only passes while
		// dir1/dir1.3/a1.3.txt is still present.
		boolean result = FileUtil.move(sourcePath, targetPath);
		Assert.assertTrue(result);
		
		File sourceFile = new File(sourcePath);
		Assert.assertTrue(!sourceFile.exists());
		
		File targetFile = new File(targetPath+File.separator+"a1.3.txt");
		Assert.assertTrue(targetFile.exists());
	}
	
	
	@Test
	public void testMoveFile2NotExistingDir(){
		String sourcePath = baseDir + File.separator + "dir1" + File.separator +
		"dir1.4"+File.separator+"a.txt";
		String targetPath = baseDir + File.separator + "dir3";
		
		// dir3 is expected to be created by move if absent, with a.txt placed inside it.
		boolean result = FileUtil.move(sourcePath, targetPath);
		Assert.assertTrue(result);
		
		File sourceFile = new File(sourcePath);
		Assert.assertTrue(!sourceFile.exists());
		
		File targetFile = new File(targetPath+File.separator+"a.txt");
		Assert.assertTrue(targetFile.exists());
	}

	
	@Test
	public void testMoveDir2NewDir(){
		String sourcePath = baseDir + File.separator + "dir4" + File.separator +
		"dir4.1";
		String targetPath = baseDir + File.separator + "dir5";
		
		// When the target does not exist, the moved directory becomes dir5 itself, so its a.txt is
		// checked at dir5/a.txt and not dir5/dir4.1/a.txt.
		boolean result = FileUtil.move(sourcePath, targetPath);
		Assert.assertTrue(result);
		
		File sourceFile = new File(sourcePath);
		Assert.assertTrue(!sourceFile.exists());
		
		File targetFile = new File(targetPath+File.separator+"a.txt");
		Assert.assertTrue(targetFile.exists());
	}
	
	@Test
	public void testMoveDir2ExistingDir(){
		String sourcePath = baseDir + File.separator + "dir6";
		String targetPath = baseDir + File.separator + "dir2";
		
		// With dir2 already existing, the test checks for dir2/dir6.1 and that dir6 no longer
		// exists.
		boolean result = FileUtil.move(sourcePath, targetPath);
		Assert.assertTrue(result);
		
		File sourceFile = new File(sourcePath);
		Assert.assertFalse(sourceFile.exists());
		
		File targetFile = new File(targetPath+File.separator+"dir6.1");
		Assert.assertTrue(targetFile.exists());
	}

	@Test
	public void testMatchFileSuffices(){
		boolean result;
		String fileName = "webpage.htm";
		// The suffix is given without a dot. A null file name yields false rather than an
		// exception.
		result = FileUtil.hasSuffix(fileName, "htm");
		Assert.assertTrue(result);
		
		result = FileUtil.hasSuffix(null, "htm");
		Assert.assertFalse(result);
		
		// "html" must not match "webpage.htm", so a suffix that is merely longer than the real one
		// does not count.
		result = FileUtil.hasSuffix(fileName, "html");
		Assert.assertFalse(result);
		
		// A comma-separated list matches if any entry matches; here "htm" does.
		result = FileUtil.hasSuffix(fileName, "html,htm");
		Assert.assertTrue(result);
		
	}	
}
